package com.meldetra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.ui.components.Bubble
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.DemoLayout
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.coralBright
import com.meldetra.ui.theme.cream
import com.meldetra.ui.theme.ground
import com.meldetra.ui.theme.raised

/**
 * Draws one frame of the looping bubble demo at [time] milliseconds: the bubble slides in,
 * flings to the left edge, is dragged down into the hide target and returns off the right edge.
 */
@Composable
private fun AnimatedDemoPhone(watched: Watched, time: Float, modifier: Modifier = Modifier) {
    // The clip hides the bubble while it sits past the right edge at roomWidth + Space.sm, at the
    // start of entry and the end of exit.
    BoxWithConstraints(
        modifier = modifier
            .width(IllustrationSize.phoneWidth)
            .clip(RoundedCornerShape(Radius.sm))
            .background(ground)
            .cardBorder(RoundedCornerShape(Radius.sm)),
    ) {
        val roomWidth = maxWidth
        val roomHeight = maxHeight
        val bubbleSize = IllustrationSize.demoBubble
        val rightInset = DemoLayout.bubbleRightInset
        val topInset = DemoLayout.bubbleTop
        // This x centres the bubble horizontally. For example, a 200dp room and a 56dp bubble give
        // 72dp.
        val halfSpace = (roomWidth - bubbleSize) / 2f

        // Entry: slide in from just off the right edge to the top inset.
        val entryEnd = 1200f
        // Clamping holds entryP at 1 after 1200ms. Because bubAlpha starts as entryP, the bubble
        // also fades in while it slides.
        val entryP = smooth((time / entryEnd).coerceIn(0f, 1f))

        // Exit off the right edge at loop end.
        val exitStart = 6400f
        val exitP = if (time >= exitStart) smooth(((time - exitStart) / 600f).coerceIn(0f, 1f)) else 0f
        // Exit position and fade share one 600ms window, so at 7000ms the bubble is fully off and
        // transparent.
        val fadeOutAlpha = if (time >= exitStart) 1f - ((time - exitStart) / 600f).coerceIn(0f, 1f) else 1f

        // Bubble position + scale/alpha, computed for the current segment.
        var bubX = lerp((roomWidth + Space.sm).value, (roomWidth - rightInset).value, entryP)
        var bubY = topInset.value
        var bubScale = 1f
        var bubAlpha = entryP * fadeOutAlpha

        // The first matching branch wins, and the ranges share their end points. At 4600 and 6400
        // both neighbouring segments give the same position, so the hand-over is seamless. Before
        // 2800 the entry position stands.
        when {
            // Fling from the right inset to the left edge.
            time in 2800f..4600f -> {
                // The coerce after lerp keeps x between 0 and roomWidth - bubbleSize, so any
                // overshoot of the fling stays inside the room.
                val fly = easeOutBack(((time - 2800f) / 1800f).coerceIn(0f, 1f))
                bubX = lerp((roomWidth - rightInset).value, Space.xs.value, fly)
                    .coerceIn(0f, (roomWidth - bubbleSize).value)
            }
            // Drag from the left edge down toward the hide target.
            time in 4600f..6400f -> {
                val stay = smooth(((time - 4600f) / 1800f).coerceIn(0f, 1f))
                bubX = lerp(Space.xs.value, halfSpace.value, stay)
                bubY = lerp(topInset.value, roomHeight.value - DemoLayout.bubbleHideBottom.value, stay)
                // Shrink and fade as it drops into the target.
                val dimStart = 5700f
                // Dimming runs 5700–6200ms, ending before the drag does. For the last 200ms the
                // bubble stays at scale 0.28 with zero alpha.
                val dimP = smooth(((time - dimStart) / 500f).coerceIn(0f, 1f))
                bubScale = lerp(1f, 0.28f, dimP)
                bubAlpha = (1f - dimP) * fadeOutAlpha
            }
            // Return off the right edge at the top inset.
            time >= exitStart -> {
                // The exit starts where the drag ended, so there is no jump in position. Alpha
                // here comes only from fadeOutAlpha.
                bubX = lerp(halfSpace.value, (roomWidth + Space.sm).value, exitP)
                bubY = lerp(roomHeight.value - DemoLayout.bubbleHideBottom.value, topInset.value, exitP)
            }
        }

        // Dimmed app skeleton underneath everything.
        MiniAppSkeleton(
            modifier = Modifier
                .fillMaxSize()
                .padding(CardPadding.inner)
                .graphicsLayer(alpha = 0.65f),
        )

        // Panel: follows the bubble and scales from its top-trailing corner.
        val panelP = panelProgress(time)
        if (panelP > 0f) {
            // The offset puts the panel's right edge under the bubble's right edge, one gap below
            // it.
            DemoPanel(
                watched = watched,
                modifier = Modifier
                    .offset(
                        bubX.dp + IllustrationSize.demoBubble - IllustrationSize.demoPanelWidth,
                        bubY.dp + IllustrationSize.demoBubble + DemoLayout.bubblePanelGap,
                    )
                    .graphicsLayer {
                        alpha = panelP
                        // Scale grows from 0.6 to 1 with progress. For example, panelP 0.5 gives
                        // 0.8.
                        val s = 0.6f + 0.4f * panelP
                        scaleX = s
                        scaleY = s
                        // Scaling from the top-right corner keeps that corner pinned below the
                        // bubble.
                        transformOrigin = TransformOrigin(1f, 0f)
                    },
            )
        }

        // Hide target: fades in, then out before the loop ends.
        val targetP = when {
            // Each branch keeps the smooth argument within 0..1, so no clamp is needed. The target
            // is fully gone exactly at exitStart.
            time < 4800f -> 0f
            time < 5100f -> smooth((time - 4800f) / 300f)
            time < 6200f -> 1f
            time < 6400f -> 1f - smooth((time - 6200f) / 200f)
            else -> 0f
        }
        if (targetP > 0f) {
            HideTarget(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = DemoLayout.hideTargetBottom)
                    .graphicsLayer(alpha = targetP),
            )
        }

        // The bubble itself.
        Bubble(
            sampleBubbleUi(watched),
            Modifier
                .offset(bubX.dp, bubY.dp)
                .graphicsLayer {
                    scaleX = bubScale
                    scaleY = bubScale
                    alpha = bubAlpha
                },
        )

        // The fingertip on top of everything.
        val finger = fingerPosition(time, roomWidth.value, roomHeight.value, bubX, bubY)
        if (finger.alpha > 0f) {
            Finger(
                modifier = Modifier
                    .offset(finger.x.dp, finger.y.dp)
                    .graphicsLayer {
                        scaleX = finger.scale
                        scaleY = finger.scale
                        alpha = finger.alpha
                    },
            )
        }
    }
}

@Composable
private fun DemoPanel(watched: Watched, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier
            .width(IllustrationSize.demoPanelWidth)
            .cardBorder(RoundedCornerShape(Radius.md)),
        shape = RoundedCornerShape(Radius.md),
        color = raised,
        shadowElevation = Elevation.card,
    ) {
        Column(
            modifier = Modifier.padding(CardPadding.inner),
            verticalArrangement = Arrangement.spacedBy(Space.xxs),
        ) {
            Text(watched.name, style = MaterialTheme.typography.titleSmall, color = cream)
            Text(
                text = stringResource(R.string.intro_wk1),
                style = MaterialTheme.typography.labelSmall,
                color = cream.copy(alpha = 0.8f),
            )
            Text(
                text = stringResource(R.string.intro_wk2),
                style = MaterialTheme.typography.labelSmall,
                color = cream.copy(alpha = 0.8f),
            )
            Text(
                text = stringResource(R.string.intro_wb),
                style = MaterialTheme.typography.labelSmall,
                color = coralBright,
            )
            // With spacedBy, this spacer sits between two gaps, so the takeaway lies 3 × Space.xxs
            // below the line above.
            Spacer(Modifier.height(Space.xxs))
            Text(watched.takeawayWeak, style = MaterialTheme.typography.bodySmall, color = cream)
        }
    }
}
