package com.meldetra.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Band geometry tokens for the splash and hero wave shells.
 */
object WaveBandsSize {
    /**
     * Splash bands exceed the hero set on thickness, gap and bulge.
     */
    val splashThickness = 36.dp
    val splashGap = 90.dp
    val splashBulge = 24.dp

    val heroThickness = 28.dp
    val heroGap = 56.dp
    val heroBulge = 16.dp
}
