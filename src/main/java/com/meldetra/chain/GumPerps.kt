package com.meldetra.chain

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

internal fun JsonElement.requiredString(label: String): String {
    val value = this as? JsonPrimitive ?: error("$label is missing")
    check(value.isString) { "$label is invalid" }
    return value.content
}

internal fun JsonElement.requiredBoolean(label: String): Boolean {
    val value = this as? JsonPrimitive ?: error("$label is missing")
    // Booleans must be bare JSON literals; a quoted "true" is rejected.
    check(!value.isString) { "$label is invalid" }
    return when (value.content) {
        "true" -> true
        "false" -> false
        else -> error("$label is invalid")
    }
}

internal fun JsonElement.requiredNumber(label: String): Double {
    val value = this as? JsonPrimitive ?: error("$label is missing")
    // A blank string counts as missing; numeric strings like "1.5" still parse.
    if (value.isString && value.content.isBlank()) error("$label is missing")
    // NaN and infinities are rejected; unparsable text gets the same message.
    return value.content.toDoubleOrNull()?.takeIf { it.isFinite() }
        ?: error("$label is not finite")
}

internal fun JsonElement.contentEquals(expected: String): Boolean =
    (this as? JsonPrimitive)?.content == expected
