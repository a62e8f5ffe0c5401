package com.meldetra.service

import org.junit.Assert.assertEquals
import org.junit.Test

class OverlayBoundsTest {
    // 1080 x 2400 with a 60 px status bar and 120 px navigation bar; margin 16, shadow padding 8,
    // a 56 px circle 8 px in from the view's left, content 80 px high.
    private val bounds = OverlayBounds.calculate(1080, 2400, 0, 60, 0, 120, 16, 8, 8, 56, 80)

    @Test fun restingPositionsKeepTheMarginInsideTheInsets() {
        assertEquals(OverlayBounds(8, 1000, 68, 2176, -8, 1016, 2336), bounds)
        assertEquals(OverlayPosition(8, 68), bounds.clampResting(-500, -500))
        assertEquals(OverlayPosition(1000, 2176), bounds.clampResting(5_000, 5_000))
    }

    @Test fun draggingReachesTheScreenEdgesButNotAboveTheTopMargin() {
        assertEquals(OverlayPosition(-8, 68), bounds.clampDrag(-500, -500))
        assertEquals(OverlayPosition(1016, 2336), bounds.clampDrag(5_000, 5_000))
    }

    @Test fun screenSmallerThanTheBubbleGivesOnePositionInsteadOfThrowing() {
        val tiny = OverlayBounds.calculate(40, 40, 0, 0, 0, 0, 16, 8, 8, 56, 80)
        assertEquals(OverlayPosition(8, 8), tiny.clampResting(100, 100))
        assertEquals(OverlayPosition(-8, 8), tiny.clampDrag(100, 100))
    }
}
