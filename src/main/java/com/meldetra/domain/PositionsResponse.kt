package com.meldetra.domain

import kotlinx.serialization.Serializable

/**
 * A positions response: the slot, the server time, the code version and the
 * positions themselves.
 */
@Serializable
data class PositionsResponse(
    val slot: Long,
    val serverTime: String,
    val codeVersion: String,
    val positions: List<PositionDto>,
)
