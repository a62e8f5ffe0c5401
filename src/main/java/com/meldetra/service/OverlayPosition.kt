package com.meldetra.service

/**
 * Window coordinates of an overlay view, in pixels from the top-left of the screen.
 */
data class OverlayPosition(val x: Int, val y: Int)
