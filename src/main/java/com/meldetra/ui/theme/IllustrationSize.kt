/*
 * Fixed Dp sizes for illustrations, logos, demo phones, skeleton placeholders and the custom
 * switch, kept as flat constants with no derivation between them.
 */
package com.meldetra.ui.theme

import androidx.compose.ui.unit.dp

/** Hand-illustrated/vector elements — fixed sizes (dp). */
object IllustrationSize {
    val brandMark = 24.dp
    /** The brand mark on the splash. */
    val splashBrandMark = 64.dp
    /**
     * This is a border width in Dp, separate from the cardBorder color in Color.kt even though the
     * two share a name.
     */
    val cardBorder = 1.dp
    val bellArt = 96.dp
    val smallIcon = 20.dp
    val phoneWidth = 220.dp
    val notificationPhoneWidth = 260.dp
    val errorArtFrame = 220.dp
    val unpluggedImageWidth = 220.dp
    val walletImageWidth = 170.dp
    val retryBadge = 56.dp
    val retryGlyph = 24.dp
    val demoPhoneHeight = 300.dp
    val miniPhoneHeight = 136.dp
    val miniPhoneCompactWidth = 96.dp
    val demoMiniPanelWidth = 96.dp
    val demoPanelWidth = 170.dp
    val demoBubble = 56.dp
    /** The logo rendered inside a demo-phone bubble label. */
    val bubbleTagLogo = 12.dp
    val bubble = 56.dp
    /** The bubble sitting in the gauge's center. */
    val bubbleOnGauge = 96.dp
    val hideTarget = 40.dp
    val stockLogo = 34.dp
    val logo = 32.dp
    val venueLogo = 22.dp
    val featureIcon = 32.dp
    val eventAccent = 3.dp
    val stockLogoInset = 5.dp
    val hairline = 1.dp
    val skeletonMain = 6.dp
    val skeletonMedium = 5.dp
    val skeletonSmall = 4.dp
    val skeletonAvatar = 16.dp
    val headerAvatar = 17.dp
    // The demo's animated on/off track + fingertip.
    val demoTrack = 18.dp
    val demoTrackStroke = 3.dp
    val demoFinger = 24.dp
    val eventRadius = 12.dp
    val venueHeightLarge = 96.dp
    val venueHeight = 72.dp
    /**
     * This is the same 136 Dp as miniPhoneHeight, but it is a separate constant, so editing one
     * leaves the other unchanged.
     */
    val miniFrameHeight = 136.dp
    /**
     * This is 96 Dp, like demoMiniPanelWidth and miniPhoneCompactWidth, and each of them has to be
     * changed on its own.
     */
    val miniPanelWidth = 96.dp
    val stepNumber = 20.dp
    val rowLogo = 28.dp
    val stepNumberLarge = 28.dp
    val walletChipHeight = 32.dp
    val notificationBubble = 40.dp
    val readOnlyChipHeight = 40.dp
    val stepRowHeight = 56.dp
    val switchTrackWidth = 34.dp
    val switchTrackHeight = 20.dp
    val switchThumb = 16.dp
    /**
     * This is track width minus thumb minus the vertical margin (20 − 16) / 2 = 2 Dp repeated at
     * both ends: 34 − 16 − 2 × 2 = 14, so it needs recomputing whenever a switch size changes.
     */
    val switchThumbTravel = 14.dp
    val ticketGauge = 42.dp
    val ticketGaugeStroke = 3.dp
    val ticketPerforationSize = 14.dp
}
