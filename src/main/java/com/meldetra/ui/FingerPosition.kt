package com.meldetra.ui

/**
 * Position and visual state of the animated finger. [scale] and [alpha]
 * default to 1.
 */
internal data class FingerPosition(
    val x: Float,
    val y: Float,
    val scale: Float = 1f,
    val alpha: Float = 1f,
)
