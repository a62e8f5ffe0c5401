/*
 * Holds an optional asset, label text and colour for a tag.
 */
package com.meldetra.ui.components

import androidx.compose.ui.graphics.Color

internal data class BubbleTag(
    val asset: String?,
    val text: String,
    val color: Color,
)
