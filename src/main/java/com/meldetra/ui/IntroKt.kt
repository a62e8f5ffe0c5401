package com.meldetra.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import kotlin.comparisons.minOf

// Lays out two mini phones side by side: one without the app and one with it.
@Composable
private fun BeforeAfterIllustration(
    watched: Watched?,
    fullAndInToWatchlist: Boolean,
    fadeAnim: Animatable<Float, AnimationVector1D>,
    wipeAnim: Animatable<Float, AnimationVector1D>,
) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Each phone gets half the row width left after the start and end padding and the Space.sm
        // gap between the phones.
        val widthBased = (maxWidth - CardPadding.content * 2f - Space.sm) / 2f
        // Height left for a phone after the row's top and bottom padding and one label line plus
        // Space.xs.
        val heightBased = maxHeight - Space.xxxl - CardPadding.content - with(LocalDensity.current) { TypeRamp.label.lineHeight.toDp() } - Space.xs
        // Caps the width so the phone's height (width / 0.5294118) still fits; 340dp of height
        // allows at most 180dp of width.
        val phoneWidth = minOf(widthBased, heightBased * 0.5294118f)
        val compactIllustration = phoneWidth < IllustrationSize.miniPhoneCompactWidth
        val compactHeightSurplus = with(LocalDensity.current) { TypeRamp.micro.lineHeight.toDp() * 2f }
        // Compact phones use a wider aspect, so they come out shorter for the same width.
        val aspect = if (compactIllustration) 0.6666667f else 0.5294118f
        val effectivePhoneWidth = if (compactIllustration) {
            // Recomputes the cap with the compact aspect, reserving two micro lines instead of the
            // label line.
            minOf(widthBased, (maxHeight - Space.xxxl - CardPadding.content - compactHeightSurplus - Space.xs) * aspect)
        } else {
            phoneWidth
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = CardPadding.content,
                    top = Space.xxxl,
                    end = CardPadding.content,
                    bottom = CardPadding.content
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            MiniPhone(
                label = stringResource(R.string.intro_without_meldetra),
                watched = watched,
                fullAndInToWatchlist = fullAndInToWatchlist,
                showLogo = false,
                appArrivalAlpha = 1f,
                logoStampScale = 1f,
                compactIllustration = compactIllustration,
                aspect = aspect,
                modifier = Modifier.width(effectivePhoneWidth)
            )
            // This gap is also subtracted in widthBased, so change both together.
            Spacer(Modifier.width(Space.sm))
            MiniPhone(
                label = stringResource(R.string.intro_with_meldetra),
                watched = watched,
                fullAndInToWatchlist = fullAndInToWatchlist,
                showLogo = true,
                appArrivalAlpha = fadeAnim.value * 0.1f + 0.9f,
                logoStampScale = fadeAnim.value,
                compactIllustration = compactIllustration,
                aspect = aspect,
                modifier = Modifier
                    .width(effectivePhoneWidth)
                    .drawWithContent {
                        // Reveal the phone from the left as wipeAnim advances.
                        clipRect(right = size.width * wipeAnim.value, bottom = size.height) {
                            // The label is required because clipRect's block is a plain DrawScope
                            // without drawContent.
                            this@drawWithContent.drawContent()
                        }
                    }
            )
        }
    }
}
