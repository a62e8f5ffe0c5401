/*
 * Holds one trading account's pubkey, isolation flag, isolated market and data.
 */
package com.meldetra.chain

import kotlinx.serialization.json.JsonObject

internal data class GumAccount(
    val pubkey: String,
    val isolated: Boolean,
    val market: String?,
    val data: JsonObject?,
)
