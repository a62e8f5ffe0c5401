/*
 * Assigns the hero card's colors from the shared tokens in Color.kt.
 */
package com.meldetra.ui.theme

object HeroCardPalette {
    val background = raised
    val border = cardBorder
    val wave = ground
    val progressFill = textPrimary
    val progressTrack = hairline
}
