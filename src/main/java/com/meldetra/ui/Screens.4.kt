package com.meldetra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.domain.Reading
import com.meldetra.domain.Watched
import com.meldetra.ui.components.FormTemplate
import com.meldetra.ui.components.PermissionSheet
import com.meldetra.ui.components.TicketCard
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

@Composable
fun HomeScreen(
    reading: Reading,
    wallet: String,            // 0x… of the connected wallet
    bubbleOn: Boolean,
    onBubbleChange: (Boolean) -> Unit,
    onRetry: () -> Unit,
    onDisconnect: () -> Unit,
    overlaySheetVisible: Boolean = false,
    onOpenOverlaySettings: () -> Unit = {},
    onDismissOverlaySheet: () -> Unit = {},
) {
    val live = reading as? Reading.Live
    // follow is null whenever the reading is not Live, which routes to the text fallback below.
    val follow = live?.let { closestPosition(it) }
    // Retry is offered only for failure readings; NoPositions is a valid result, so it gets no
    // retry action.
    val showTryAgain = reading !is Reading.Live && reading != Reading.NoPositions

    // The sheet is a later Box child, so it draws over the form.
    Box(Modifier.fillMaxSize()) {
        // Full content column with TopBar + Status Card + Position List
        FormTemplate(
            userAddress = @Composable { WalletAddressChip(wallet) },
            rightAction = if (showTryAgain) stringResource(R.string.try_again) else null,
            onRightAction = if (showTryAgain) onRetry else null,
            leftAction = stringResource(R.string.disconnect),
            onLeftAction = onDisconnect,
            footerEnabled = true,
        ) {
            if (follow != null) {
                // In-app hero: the full shared ticket card.
                TicketCard(w = follow, header = stringResource(R.string.ticket_closest_to_liquidation), modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(Space.cardStack))
                // live is non-null here because follow is only derived from it. The second
                // argument is the total watched count; the list itself is a distance-sorted copy.
                PositionListSection(live!!.orEmptyByDistance(), live.watched.size)
                Spacer(Modifier.height(Space.cardStack))
            } else {
                // A Live reading with no closest position also lands here and shows the
                // could-not-check headline.
                Text(
                    stringResource(
                        if (reading == Reading.NoPositions) R.string.panel_no_positions
                        else R.string.could_not_check_headline
                    ),
                    color = textSecondary, style = TypeRamp.body,
                )
                Spacer(Modifier.height(Space.cardStack))
            }
            // The bubble toggle appears in both branches, so it stays usable when checks fail.
            BubbleStatusCard(bubbleOn, onBubbleChange)
        }

        // ── Bubble-on info bottom sheet ──
        PermissionSheet(
            visible = overlaySheetVisible,
            illustration = { },
            title = stringResource(R.string.overlay_sheet_title),
            body = stringResource(R.string.overlay_sheet_body),
            primaryTap = stringResource(R.string.open_settings),
            helpTap = stringResource(R.string.external_glyph),
            onPrimary = onOpenOverlaySettings,
            onDismiss = onDismissOverlaySheet,
        )
    }
}

// Watched positions ordered from nearest to farthest from liquidation.
private fun Reading.Live.orEmptyByDistance(): List<Watched> =
    watched.sortedBy { it.distance }

@Composable
private fun WalletAddressChip(wallet: String) {
    // Clip comes before background so the fill takes the pill shape.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(raised)
            .height(IllustrationSize.walletChipHeight)
            .padding(horizontal = Space.md),
        contentAlignment = Alignment.Center,
    ) {
        // The address is shown exactly as passed, with no shortening.
        Text(wallet, color = textPrimary, style = TypeRamp.label)
    }
}
