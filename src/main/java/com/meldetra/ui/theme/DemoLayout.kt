package com.meldetra.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Geometry for the specimen-phone demo, given in fixed design Dp.
 */
object DemoLayout {
    /** Gap between the specimen phone's top edge and the mini phone's top edge. */
    val phoneTop = 16.dp
    val hideTargetBottom = 25.dp
    val bubblePanelGap = 34.dp // bubble → just above the panel
    val bubbleHideBottom = 78.dp
    /**
     * The bubble sits 104dp down; the finger starts 30dp lower, at 134dp.
     */
    val bubbleTop = 104.dp
    val bubbleRightInset = 63.dp
    val fingerStartXInset = 47.dp
    val fingerStartY = 134.dp
    // Offset from the finger drawable's top-left to its fingertip.
    val fingerCenterOffset = 16.dp
    /** y of the "toggle off" tap on the hide label. */
    val fingerTapOffset = 22.dp
    /**
     * Offset for the hide gesture: 10dp more than the 22dp tap offset.
     */
    val fingerHideOffset = 32.dp
    /** The finger's x once the swipe settles onto the bubble. */
    val fingerTravelStartX = 48.dp
    /** Start offset and travel distance for the settings drag. */
    val settingFingerStartOffset = 42.dp
    /**
     * The settings drag runs from 42dp to 42 + 37 = 79dp.
     */
    val settingFingerTravel = 37.dp
    val panelRowIcon = 20.dp
    /** The static mini phone. */
    val miniPanelTop = 34.dp
    val miniPanelRadius = 8.dp
    val miniPanelInner = 5.dp
    val miniPanelTrack = 9.dp
    /**
     * 1dp more than miniBubbleBottom (3dp), keeping the two offsets distinct.
     */
    val miniHideBottom = 4.dp
    /** The bubble sits a touch lower than the panel. */
    val miniBubbleBottom = 3.dp
    /** The gap between the two mini phones and the caption between them. */
    val miniCaptionTop = 8.dp
}
