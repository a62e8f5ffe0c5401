package com.meldetra.ui.theme

/**
 * Aliases of the base colors, so the hero card follows Color.kt changes.
 */
object HeroCardPalette {
    val background = Raised
    val border = CardBorder
    val wave = Ground
    val progressFill = TextPrimary
    val progressTrack = Hairline
}
