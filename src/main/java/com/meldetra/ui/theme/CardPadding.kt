package com.meldetra.ui.theme

import androidx.compose.ui.unit.dp

/** Card internal padding values. */
object CardPadding {
    /**
     * Padding steps down 4dp from hero (20) to content (16) to inner (12).
     */
    val hero = 20.dp
    val content = 16.dp
    val inner = 12.dp
    val rowVertical = 12.dp
}
