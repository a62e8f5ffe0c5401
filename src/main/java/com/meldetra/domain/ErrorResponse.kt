/*
 * Serializable wrapper holding one error string, encoded by kotlinx.serialization.
 */
package com.meldetra.domain

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(val error: String)
