package com.meldetra.ui.components

/**
 * Marker for the hero visual layer slot.
 */
internal object HeroVisualSlot
