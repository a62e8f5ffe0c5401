package com.meldetra.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.ui.components.Bubble
import com.meldetra.ui.components.CoinLogo
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.DemoLayout
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.ground
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

// The static demo frame lays out a miniature card, a caption and a bubble for the chosen demo type.
@Composable
private fun StaticDemoFrame(
    sample: Watched,
    type: Int,
    modifier: Modifier = Modifier,
) {
    // Only 0 and 1 are matched. Every other value, negative ones included, gets the hide caption,
    // the same way the when below picks the hide illustration.
    val caption =
        stringResource(
            when (type) {
                0 -> R.string.intro_demo_caption_tap
                1 -> R.string.intro_demo_caption_drag
                else -> R.string.intro_demo_caption_hide
            },
        )
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(IllustrationSize.miniFrameHeight)
                .clip(RoundedCornerShape(Radius.sm))
                .background(ground)
                .cardBorder(RoundedCornerShape(Radius.sm)),
        ) {
            // This is drawn first and at 65% alpha so the demo elements above it stand out.
            MiniAppSkeleton(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(Space.xs)
                    .graphicsLayer(alpha = 0.65f),
            )
            // Children of a Box draw in order, so each overlay below draws over the faded
            // skeleton.
            when (type) {
                0 -> {
                    Surface(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = DemoLayout.miniPanelTop)
                            .width(IllustrationSize.demoMiniPanelWidth)
                            .cardBorder(RoundedCornerShape(DemoLayout.miniPanelRadius)),
                        shape = RoundedCornerShape(DemoLayout.miniPanelRadius),
                        color = raised,
                        shadowElevation = Elevation.card,
                    ) {
                        Column(
                            modifier = Modifier.padding(DemoLayout.miniPanelInner),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                            ) {
                                CoinLogo(sample.position.asset, size = IllustrationSize.venueLogo)
                                Text(
                                    text =
                                        stringResource(
                                            R.string.intro_demo_position_name,
                                            sample.position.asset,
                                            sample.position.side,
                                        ),
                                    modifier = Modifier.padding(start = Space.xs),
                                    color = textPrimary,
                                    maxLines = 1,
                                    style = TypeRamp.micro,
                                )
                            }
                            // The padding comes after the fixed height, so the drawing area is the
                            // track height minus Space.xs.
                            Canvas(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(DemoLayout.miniPanelTrack)
                                    .padding(top = Space.xs),
                            ) {
                                val center = size.height / 2f
                                drawLine(
                                    color = hairline,
                                    start = Offset(0f, center),
                                    end = Offset(size.width, center),
                                    strokeWidth = Space.xs.toPx() / 2f,
                                )
                                // The dot sits at a fixed 55% of the width and only its colour
                                // follows the level. Its radius is 0.425 × Space.xs; for example,
                                // at 8 px the radius is 3.4 px and the line is 4 px.
                                drawCircle(
                                    color = levelColor(sample.level),
                                    radius = Space.xs.toPx() * 0.425f,
                                    center = Offset(size.width * 0.55f, center),
                                )
                            }
                        }
                    }
                    // The scale in graphicsLayer shrinks only the drawing, not the measured size.
                    // Alignment still uses the full-size bubble, so the origin (1, 1) keeps the
                    // shrunk bubble pinned to the bottom-end corner instead of drifting toward the
                    // middle.
                    Bubble(
                        ui = sampleBubbleUi(sample),
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = IllustrationSize.hairline, bottom = Space.xs / 2)
                            .graphicsLayer(
                                scaleX = 0.48f,
                                scaleY = 0.48f,
                                transformOrigin = TransformOrigin(1f, 1f),
                            ),
                    )
                }

                1 -> {
                    // The origin (0, 0.5) holds the left edge and vertical centre in place, so the
                    // 52% bubble stays against the start edge where CenterStart put the full-size
                    // one.
                    Bubble(
                        ui = sampleBubbleUi(sample),
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = IllustrationSize.hairline)
                            .graphicsLayer(
                                scaleX = 0.52f,
                                scaleY = 0.52f,
                                transformOrigin = TransformOrigin(0f, 0.5f),
                            ),
                    )
                }

                else -> {
                    HideTarget(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = Space.xs),
                        size = IllustrationSize.hideTarget,
                    )
                    // This bubble is drawn after HideTarget with the same alignment and bottom
                    // padding, so it lies over the target. The origin (0.5, 1) keeps its
                    // bottom-centre edge fixed while it shrinks to 42%.
                    Bubble(
                        ui = sampleBubbleUi(sample),
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = Space.xs)
                            .graphicsLayer(
                                scaleX = 0.42f,
                                scaleY = 0.42f,
                                transformOrigin = TransformOrigin(0.5f, 1f),
                            ),
                    )
                }
            }
        }
        // At most two lines are shown, so a longer caption is cut off.
        Text(
            text = caption,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = DemoLayout.miniCaptionTop),
            color = textSecondary,
            textAlign = TextAlign.Center,
            maxLines = 2,
            style = TypeRamp.caption,
        )
    }
}
