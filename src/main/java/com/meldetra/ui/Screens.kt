package com.meldetra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.domain.Reading
import com.meldetra.domain.Watched
import com.meldetra.ui.components.BrandMark
import com.meldetra.ui.components.HeroTemplate
import com.meldetra.ui.components.TicketCard
import com.meldetra.ui.components.WaveBands
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.WaveBandsSize
import com.meldetra.ui.theme.ground
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary

// Splash: the brand wave on the ground colour with the brand lockup centred
// inside the safe drawing area.
@Composable
fun SplashScreen() {
    // Box stacks children in order, so the wave is drawn first and the lockup sits on top of it.
    Box(
        // Ground with the brand wave; the lockup is a horizontal row.
        modifier = Modifier
            .fillMaxSize()
            .background(ground),
        contentAlignment = Alignment.TopStart,
    ) {
        // Brand wave pattern in Raised, filling the whole screen.
        WaveBands(
            color = raised,
            segments = 5,
            intensity = 0.42f,
            thickness = WaveBandsSize.SplashThickness,
            gap = WaveBandsSize.SplashGap,
            bulge = WaveBandsSize.SplashBulge,
            modifier = Modifier.fillMaxSize(),
        )
        // Only this inner box takes the safe-drawing insets, so the lockup stays clear of system
        // bars and cutouts while the wave behind it still fills the whole screen.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The brand mark leads the app name, spaced by Space.md.
                BrandMark(size = IllustrationSize.SplashBrandMark)
                // The start padding sits inside the text's own bounds, giving the Space.md gap
                // after the mark.
                Text(
                    text = stringResource(R.string.app_name),
                    modifier = Modifier.padding(start = Space.md),
                    color = textPrimary,
                    style = TypeRamp.title,
                )
            }
        }
    }
}

// First-launch: hero with a sample ticket as its inset and a full-width
// connect-wallet action.
@Composable
fun FirstLaunchScreen(sample: Watched, onConnect: () -> Unit) {
    // The ticket in the inset shows the caller's sample, not a live reading.
    HeroTemplate(
        header = stringResource(R.string.first_launch_headline),
        body = stringResource(R.string.first_launch_body),
        withBleed = true,
        primaryLabel = stringResource(R.string.connect_wallet),
        onPrimary = onConnect,
        primaryLeadingImage = stringResource(R.string.wallet_glyph),
        inset = {
            TicketCard(
                watched = sample,
                gaugeLabel = stringResource(R.string.ticket_distance_to_liquidation),
                companionOn = true,
                modifier = Modifier.fillMaxWidth(),
            )
        },
    )
}

// Positions-found: hero built around the watched position closest to
// liquidation; nothing is shown when the reading has no watched positions.
@Composable
fun PositionsFoundScreen(
    reading: Reading.Live,
    onTurnOnBubble: () -> Unit,
    wallet: String,
) {
    // minByOrNull gives null for an empty watched list, so the screen returns early and composes
    // nothing; on equal distances the first such position is used.
    val watched = reading.watched.minByOrNull { it.distance } ?: return
    // The header is null because the title comes from actionRow, built from the wallet string.
    HeroTemplate(
        header = null,
        actionRow = { PositionsFoundTitle(wallet) },
        primaryLabel = stringResource(R.string.turn_on_bubble),
        onPrimary = onTurnOnBubble,
        inset = { dp -> PositionsFoundInset(watched, dp) },
        list = { PositionsFoundList(reading) },
    )
}
