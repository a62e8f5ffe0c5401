package com.meldetra.ui.components

/**
 * Marker for the hero text layer slot.
 */
internal object HeroTextSlot
