package com.meldetra.ui.theme

import androidx.compose.ui.unit.dp

/** Spacing scale. Use these tokens instead of literal `.dp` in composables. */
object Space {

    // ── Base scale ──
    val none = 0.dp
    /** Hairline/INT vertical padding inside bands. */
    val xs = 4.dp
    /** Label stacks, icon rings, chip padding. */
    val sm = 8.dp
    /** Dense rows, menu item padding. */
    val md = 12.dp
    /** Cards, standard insets. */
    val lg = 16.dp
    /** Section separation, ticket panels. */
    val xl = 24.dp
    /** Primary screen gutters. */
    val xxl = 32.dp
    /** Large splash gaps. */
    val xxxl = 48.dp

    // ── Screen and shell layout ──
    /** Horizontal padding for full-screen layouts. */
    val screenHorizontal = 24.dp
    /** Top inset below status bar on key screens. */
    val screenTop = 8.dp
    /** Bottom padding above navigation bar on primary screens. */
    val screenBottom = 16.dp

    /** Horizontal inset when the hero card does not bleed to screen edges. */
    val heroCardHorizontal = 12.dp
    /** Gap between hero illustration band and title block. */
    val heroTextTop = 28.dp
    /** Space between hero copy and the progress footer. */
    val heroTextFooter = 40.dp
    /** Max height for the splash hero illustration band. */
    val heroIllustrationMax = 356.dp

    /** Notification drop from the top of the hero. */
    val notificationDrop = 16.dp
    /** Bell center inset — outward from the illustration’s right/top edge. */
    val notificationBellOutX = 20.dp
    /**
     * Paired with notificationBellOutX. The offset is not symmetric: 20.dp out from the right edge
     * and 36.dp out from the top.
     */
    val notificationBellOutY = 36.dp

    /** Segmented progress rail above the Ready chip on the splash hero. */
    val heroProgressHeader = 16.dp
    /**
     * Same value as sm, but written as a literal, so changing sm does not move the hero footer.
     */
    val heroFooterButtonGap = 8.dp

    // ── Feature screen atomic sections (stable outer containers) ──
    /** Inset between fixed header block and scrolling step content. */
    val headerContent = 24.dp
    /** Inset between supervised row and scrolling step content. */
    val stepContent = 17.dp
    /** Vertical rhythm between cards in an inner content stack. */
    val cardStack = 12.dp
    /** Label to value inset in a header title block. */
    val labelTitle = 8.dp
    /** Gap between insight row and the guided title card. */
    val titleRows = 12.dp
    /** Gap between the footer dots and the primary button. */
    val footerDotsButton = 24.dp
    /** Gap between the primary and secondary footer buttons. */
    val footerButtonSecondary = 4.dp
    /** Stable fade band top clearance below the scroll viewport. */
    val footerFade = 8.dp

    // ── Guided stories ──
    /** Segmented progress gap and between segment and beat namecard below. */
    val storySegmentGap = 4.dp

    // ── Ticket illustration geometry ──
    val ticketPercentStart = 2.dp
    val ticketPercentBottom = 7.dp
    /**
     * Gauge and row tops share the 2.dp used for ticketPercentStart. These ticket values sit off
     * the 4.dp base scale and stand alone.
     */
    val ticketGaugeTop = 2.dp
    val ticketRowTop = 2.dp
    /**
     * The dash inset of 14.dp and dash size of 3.dp are plain literals, not derived from other
     * tokens, so each can change independently.
     */
    val ticketDashInset = 14.dp
    val ticketDashSize = 3.dp

    // ── Ledger dots (below glass hairline) ──
    val dotGap = 6.dp

    // ── Chips ──
    val chipVertical = 5.dp

    // ── Rows & navigation ──
    val rowVertical = 12.dp
    /** Internal padding inside settings rows. */
    val rowContent = 8.dp

    // ── Hero shell sizing ──
    /** Minimum height used when computing hero height from diagonal %. */
    val heroMin = 240.dp
}
