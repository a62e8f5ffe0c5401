package com.meldetra.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.domain.Reading
import com.meldetra.ui.components.HeroTemplate
import com.meldetra.ui.components.ScreenHeader
import com.meldetra.ui.components.TicketCard
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.ground
import com.meldetra.ui.theme.textSecondary

@Composable
fun PositionsFoundScreen(
    state: Reading.Live,
    onTurnOnBubble: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    val pageText = stringResource(R.string.positions_found_headline, state.watched.size)
    // state.watched must not be empty, because the visual card calls first(), which throws
    // NoSuchElementException on an empty list. That first entry is labelled as closest to
    // liquidation, so the label relies on the list's order.
    HeroTemplate(
        tag = pageText,
        headline = if (state.watched.size == 1) {
            // Exactly one position gets its own wording. Every other count uses the formatted
            // plural string.
            stringResource(R.string.positions_found_body_one)
        } else {
            stringResource(R.string.positions_found_body_many, state.watched.size)
        },
        anchor = false,
        visual = {
            TicketCard(
                state.watched.first(),
                stringResource(R.string.ticket_closest_to_liquidation),
                emphasized = true,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        primary = stringResource(R.string.turn_on_bubble),
        onPrimary = onTurnOnBubble,
        walletSection = { WalletAddressChip(state.accountLabel) },
        // Only the first two positions are listed; the full count is passed for the summary.
        listSection = { PositionListSection(state.watched.take(2), state.watched.size) },
        secondary = stringResource(R.string.check_again),
        onSecondary = onOpenSettings,
    )
}

@Composable
fun NoPositionsScreen(
    onTurnOnBubble: () -> Unit,
) {
    val noPositionsPageText = stringResource(R.string.no_positions_headline)
    val noPositionsTurnOnBubble = stringResource(R.string.turn_on_bubble)
    HeroTemplate(
        tag = noPositionsPageText,
        headline = stringResource(R.string.no_positions_body),
        anchor = true,
        primary = noPositionsTurnOnBubble,
        onPrimary = onTurnOnBubble,
        visual = { size -> NoPositionsAccentStackIllustration(size = size) },
    )
}

@Composable
fun LoadingScreen() {
    // The background comes before the insets padding, so the ground colour also fills the system
    // bar areas. The fixed spacing is then added inside the safe area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ground)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(
                start = Space.screenHorizontal,
                top = Space.screenTop,
                end = Space.screenHorizontal,
                bottom = Space.screenBottom,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenHeader()
        // weight(1f) gives this box all the height left under the header, so the text centres in
        // that space rather than on the whole screen.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.looking_for_positions),
                modifier = Modifier.stagger(1),
                style = TypeRamp.body,
                color = textSecondary,
            )
        }
    }
}

@Composable
fun CouldNotCheckScreen(
    walletFailed: Boolean = false,
    onTryAgain: () -> Unit,
) {
    val reducedMotion = LocalReducedMotion.current
    // Animate only when motion is allowed and an animated scope is available.
    val canAnimate = !reducedMotion && LocalAnimatedScope.current != null
    // This starts fully transparent. remember keeps the same Animatable across recompositions, so
    // its value resets only when the screen leaves composition.
    val alpha = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // The try-again handler is rebuilt only when canAnimate, scope, alpha or onTryAgain changes,
    // so a new callback or motion setting takes effect on the next tap.
    HeroTemplate(
        tag = stringResource(
            if (walletFailed) R.string.wallet_failed_headline
            else R.string.could_not_check_headline,
        ),
        headline = stringResource(
            if (walletFailed) R.string.wallet_failed_body
            else R.string.could_not_check_body,
        ),
        primary = stringResource(R.string.try_again),
        onPrimary = remember(canAnimate, scope, alpha, onTryAgain) {
            { couldNotCheckTryAgain(canAnimate, scope, onTryAgain, alpha) }
        },
        visual = { size -> couldNotCheckScreenContent(walletFailed, alpha, this, size) },
    )
}
