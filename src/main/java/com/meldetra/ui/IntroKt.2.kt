package com.meldetra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.ui.components.Bubble
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.ground
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

// Tokens listed in the mock app skeleton of both mini phones.
private val beforeAfterTokenAssets = listOf("SOL", "ETH", "BTC", "JUP", "HYPE", "ZEC")

/**
 * One of the two mock phones. isWithMeldetra picks its content: a dimmed skeleton with the caption
 * and liquidation card, or a full-opacity skeleton with the bubble on top.
 */
@Composable
private fun MiniPhone(
    label: String,
    sample: Watched,
    settled: Boolean,
    isWithMeldetra: Boolean,
    bubbleScale: Float,
    bubbleAlpha: Float,
    compact: Boolean,
    phoneAspectRatio: Float,
    modifier: Modifier = Modifier,
) {
    // Any font scale above the default counts as large. Even a slight user increase switches to
    // the wrapping layout.
    val largeFont = LocalDensity.current.fontScale > 1.0f
    // The caption is drawn only when not compact, so in practice the 3-line limit comes from
    // largeFont alone.
    val phoneCaptionMaxLines = if (compact || largeFont) 3 else 1
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = label,
            color = textSecondary,
            maxLines = if (compact) 2 else 1,
            style = if (compact) TypeRamp.micro else TypeRamp.label,
        )
        // The mock phone screen: the token skeleton and, without Meldetra, a caption and the liquidation event
        // card; with Meldetra, the bubble and its tag on top.
        val phoneShape = RoundedCornerShape(Radius.sm)
        // Height follows width through aspectRatio. For example, 150dp wide at ratio 0.5 gives
        // 300dp tall. Clipping comes before the background so the fill takes the rounded shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Space.xs)
                .aspectRatio(phoneAspectRatio)
                .clip(phoneShape)
                .background(ground)
                .cardBorder(phoneShape),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(if (compact) Space.xs else CardPadding.inner),
                horizontalAlignment = Alignment.Start,
            ) {
                // The weight lets the skeleton take only the height left over. The caption and
                // event card keep their natural size below it.
                MiniAppSkeleton(
                    modifier = Modifier.weight(1f),
                    tokens = beforeAfterTokenAssets,
                    settled = settled,
                    alpha = if (isWithMeldetra) 1f else 0.6f,
                    largeFont = largeFont,
                )
                if (!isWithMeldetra) {
                    if (!compact) {
                        CaptionPill(
                            stringResource(R.string.intro_last_checked_caption),
                            modifier = (if (largeFont) Modifier.fillMaxWidth() else Modifier)
                                .padding(top = Space.sm),
                            emphasized = true,
                            lines = phoneCaptionMaxLines,
                        )
                    }
                    LiquidatedEventCard(
                        modifier = Modifier.padding(top = Space.xs),
                        compact = compact,
                        settled = settled,
                    )
                }
            }
            // Declared after the column, so the bubble draws over the skeleton.
            if (isWithMeldetra) {
                // Gives maxHeight for the bubble's top offset: 36% of the screen height when not
                // compact, none when compact. For example, a 200dp-tall screen puts the bubble
                // 72dp down.
                BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = maxHeight * (if (compact) 0f else 0.36f), end = IllustrationSize.hairline)
                            .graphicsLayer {
                                // A notch smaller than the real bubble (0.8×).
                                val s = bubbleScale * 0.8f
                                // Scaling in the graphics layer leaves the laid-out size at
                                // demoBubble. Neighbours and the tag position are measured against
                                // the unscaled box.
                                scaleX = s
                                scaleY = s
                                // Alpha applies to the bubble and its tag together, so both fade
                                // as one.
                                alpha = bubbleAlpha
                            }
                            .size(IllustrationSize.demoBubble),
                        contentAlignment = Alignment.TopCenter,
                    ) {
                        Bubble(sampleBubbleUi(sample))
                        // A pill tag with the token's logo and its LONG SOL label, overlapped onto the bubble's
                        // bottom edge.
                        Row(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .offset(y = Space.md)
                                .clip(CircleShape)
                                .background(textPrimary)
                                .padding(
                                    start = Space.xs / 2,
                                    top = Space.xs / 2,
                                    end = Space.sm / 2,
                                    bottom = Space.xs / 2,
                                ),
                            horizontalArrangement = Arrangement.spacedBy(Space.xs / 2),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            MiniAppAvatar(
                                label = "SOL",
                                size = IllustrationSize.bubbleTagLogo,
                                index = beforeAfterTokenAssets.size + 1,
                                settled = settled,
                            )
                            Text(
                                stringResource(R.string.bubble_tag_long, "SOL"),
                                color = raised,
                                maxLines = 1,
                                textAlign = TextAlign.Center,
                                style = TypeRamp.label,
                            )
                        }
                    }
                }
            }
        }
    }
}
