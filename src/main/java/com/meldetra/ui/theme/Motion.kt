package com.meldetra.ui.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.ui.unit.dp

/**
 * Motion tokens: durations in ms, travel and blur distances in Dp.
 */
object Motion {
    // Duration (ms)
    const val Micro = 80
    /**
     * All duration constants here are in milliseconds.
     */
    const val Quick = 150
    const val Fast = 250
    const val Medium = 350
    const val Slow = 400
    const val VerySlow = 500

    /** Arrival stagger step (ms). */
    const val Stagger = 40

    /** Ticket number count-up duration. */
    const val TicketCount = 700

    /** Shared smooth ease-out: cubic-bezier(.22,1,.36,1). */
    val smoothOut = CubicBezierEasing(0.22f, 1f, 0.36f, 1f)

    val iconDriftAmplitude = 2.dp
    /**
     * One full drift cycle of ±2dp takes 2400ms.
     */
    const val IconDriftPeriod = 2400
    /**
     * With a 60ms step, the fifth icon starts 240ms after the first.
     */
    const val IconStagger = 60 // ms

    /** Bubble position change duration. */
    const val BubblePositionChange = 300
    val bubblePositionSlide = 6.dp
    val pageSlide = 8.dp
    val textReveal = 12.dp

    /** Page blur amount. */
    val pageBlur = 3.dp

    /** Reveal blur amount. */
    val revealBlur = 3.dp

    /**
     * One swing (600ms) plus the 4000ms pause gives a 4600ms cycle.
     */
    const val NotificationSwing = 600
    const val NotificationSwingRepeat = 4000 // ms pause between swing rounds

    /** The wallet figure's animation period. */
    const val WalletClock = 6000

    /** Bubble check draw duration. */
    const val BubbleCheckDraw = 500

    /** Automatic bubble rotation interval. */
    const val BubbleRotationInterval = 3000
    /**
     * Same length as Slow (400ms).
     */
    const val RetrySpin = 400
    const val NotificationDrop = 320
    /** Venue highlight pulse period. */
    const val VenueHighlightPeriod = 1200
}
