package com.meldetra.ui

/**
 * Holds a bubble's shown value, state and cushion; rotation nests further BubbleUi entries.
 */
data class BubbleUi(
    val value: String,
    val state: BubbleState,
    val cushion: Float,
    val animateDanger: Boolean = true,
    val asset: String? = null,
    val side: String? = null,
    val rotation: List<BubbleUi> = emptyList()
)
