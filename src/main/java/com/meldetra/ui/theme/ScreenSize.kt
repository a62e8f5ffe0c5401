/*
 * Fixed Dp sizes for the header, the progress bar, the buttons and the inactive and active dot
 * indicators.
 */
package com.meldetra.ui.theme

import androidx.compose.ui.unit.dp

/** Element/component sizes. */
object ScreenSize {
    val headerHeight = 48.dp
    val progressHeight = 3.dp
    val primaryButtonHeight = 56.dp
    val secondaryHeight = 48.dp
    val heroSecondaryHeight = 56.dp
    val dot = 6.dp
    val activeDot = 20.dp
}
