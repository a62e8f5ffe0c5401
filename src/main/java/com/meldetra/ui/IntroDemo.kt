/*
 * Renders an animated intro illustration: a miniature phone where a floating bubble slides in,
 * opens a panel, is flung to the left edge, is dragged into a hide target and then leaves, with a
 * caption below that changes with each stage. BubbleDemo picks one time on a 7,000 ms loop and
 * passes it down. That time comes from an infinite transition, a pinned timeMs or a fixed value.
 * AnimatedDemoPhone, panelProgress, fingerPosition and the hide-target ramp each turn that single
 * time into positions, scales and alphas, so all moving parts stay in step. When reduced motion is
 * on, or there is neither a pinned time nor an animated scope, a static card of three frames is
 * drawn instead. The sample Watched feeds the panel row, the track and the bubble through
 * sampleBubbleUi and levelColor.
 */
package com.meldetra.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldetra.R
import com.meldetra.domain.Level
import com.meldetra.domain.Watched
import com.meldetra.domain.distanceText
import com.meldetra.ui.components.Bubble
import com.meldetra.ui.components.CoinLogo
import com.meldetra.ui.components.StatusChip
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.DemoLayout
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.caution
import com.meldetra.ui.theme.danger
import com.meldetra.ui.theme.ground
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.safe
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary
import kotlin.ranges.coerceIn

// Bubble caption demo: cycles through the intro captions over a looping timeline while the
// mini phone animates. A non-null timeMs pins the timeline to that moment.
@Composable
fun BubbleDemo(
  sample: Watched,
  timeMs: Long?,
  modifier: Modifier = Modifier,
) {
  val reducedMotion = LocalReducedMotion.current
  // Only whether the scope exists is checked; with no scope and no pinned time there is no clock
  // to drive the loop.
  val hasDemoScene = LocalAnimatedScope.current != null
  // Length of one pass of the looping demo timeline.
  val loopMs = 7_000
  // Order matters: reduced motion is checked first, then a pinned time, then the no-scene case.
  // Only otherwise does an infinite transition run linearly from 0 to 7,000 and restart.
  val elapsedMs =
    when {
      reducedMotion -> 2_100f
      // A positive modulo keeps any pinned time in 0..6,999. For example, -500 gives ((-500 %
      // 7000) + 7000) % 7000 = 6,500, and 15,200 gives 1,200.
      timeMs != null -> (((timeMs % loopMs) + loopMs) % loopMs).toFloat()
      !hasDemoScene -> 0f
      else ->
        rememberInfiniteTransition(label = "bubble-demo")
          .animateFloat(
            0f,
            loopMs.toFloat(),
            infiniteRepeatable(tween(loopMs, easing = LinearEasing)),
            label = "bubble-demo-time",
          )
          .value
    }
  // Stage boundaries match the phases in AnimatedDemoPhone. During the exit at 6,400..6,999 the
  // caption index returns to 0, so the caption already matches when the loop restarts. For
  // example, 2,100 ms gives stage 1.
  val stage =
    when {
      elapsedMs < 1_200f -> 0
      elapsedMs < 2_800f -> 1
      elapsedMs < 4_600f -> 2
      elapsedMs < 6_400f -> 3
      else -> 0
    }
  // The order must follow stage indices 0..3, because the caption is looked up as labels[stage].
  val labels =
    listOf(
      R.string.intro_demo_caption_overlay,
      R.string.intro_demo_caption_tap,
      R.string.intro_demo_caption_drag,
      R.string.intro_demo_caption_hide,
    )

  // These are the same conditions as the reduced-motion and no-scene branches of elapsedMs. In
  // these cases the static three-frame card replaces the animation and the computed time goes
  // unused.
  if (reducedMotion || (timeMs == null && !hasDemoScene)) {
    ReducedMotionDemo(sample, modifier)
    return
  }

  Surface(
    modifier = modifier.cardBorder(RoundedCornerShape(Radius.lg)),
    shape = RoundedCornerShape(Radius.lg),
    color = raised,
    shadowElevation = Elevation.card,
  ) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
      // The phone takes the card height minus Space.xxxl, which leaves room below for the caption,
      // but it never shrinks below miniPhoneHeight.
      val phoneHeight = (maxHeight - Space.xxxl).coerceAtLeast(IllustrationSize.miniPhoneHeight)
      // Captions crossfade over 250 ms each time stage changes. The caption is bottom-aligned
      // while the phone is top-aligned in the same box.
      AnimatedContent(
        targetState = stage,
        modifier =
          Modifier.align(Alignment.BottomCenter)
            .fillMaxWidth()
            .padding(
              start = CardPadding.content,
              end = CardPadding.content,
              bottom = CardPadding.content,
            ),
        transitionSpec = { fadeIn(tween(250)) togetherWith fadeOut(tween(250)) },
        label = "bubble-demo-caption",
      ) { index ->
        Text(
          text = stringResource(labels[index]),
          style = TypeRamp.caption,
          color = textSecondary,
          textAlign = TextAlign.Center,
        )
      }
      Box(modifier = Modifier.align(Alignment.TopCenter).padding(top = DemoLayout.phoneTop)) {
        // The phone gets the raw elapsed time rather than the stage, so motion within a stage
        // stays continuous.
        AnimatedDemoPhone(sample, elapsedMs, Modifier.height(phoneHeight))
      }
    }
  }
}

/**
 * Draws one frame of the looping bubble demo at [time] milliseconds: the bubble slides in,
 * flings to the left edge, is dragged down into the hide target and returns off the right edge.
 */
@Composable
private fun AnimatedDemoPhone(watched: Watched, time: Float, modifier: Modifier = Modifier) {
    // Clipping comes before background and border so the room is rounded. This box's maxWidth and
    // maxHeight are the room size used for every position below.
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
        // This is the x that centres the bubble horizontally, where the hide target sits.
        val halfSpace = (roomWidth - bubbleSize) / 2f

        // Entry: slide in from just off the right edge to the top inset.
        val entryEnd = 1200f
        // Progress is 0 at time 0, reaches 1 at 1,200 ms and holds afterwards. It drives both the
        // slide-in position and the fade-in alpha.
        val entryP = smooth((time / entryEnd).coerceIn(0f, 1f))

        // Exit off the right edge at loop end.
        val exitStart = 6400f
        // Both exit ramps run over the last 600 ms of the loop. Before 6,400 they stay at 0 and 1,
        // so they leave other phases untouched. For example, at 6,700 ms the linear part is 0.5,
        // so fadeOutAlpha is 0.5 and exitP is smooth(0.5) = 0.5.
        val exitP = if (time >= exitStart) smooth(((time - exitStart) / 600f).coerceIn(0f, 1f)) else 0f
        val fadeOutAlpha = if (time >= exitStart) 1f - ((time - exitStart) / 600f).coerceIn(0f, 1f) else 1f

        // Bubble position + scale/alpha, computed for the current segment.
        var bubX = lerp((roomWidth + Space.sm).value, (roomWidth - rightInset).value, entryP)
        // These defaults cover 0..2,800 ms: once entry ends, the bubble rests at the right inset
        // until the fling.
        var bubY = topInset.value
        var bubScale = 1f
        // The bubble fades in with the slide-in, and the exit ramp fades it out again.
        var bubAlpha = entryP * fadeOutAlpha

        // Ranges are inclusive, so at exactly 4,600 ms the fling branch wins, and at exactly 6,400
        // ms the drag branch wins over the exit branch.
        when {
            // Fling from the right inset to the left edge.
            time in 2800f..4600f -> {
                // easeOutBack runs over 1,800 ms. For example, at 3,700 ms the input 0.5 gives 1 +
                // 0.25 × (-0.9 + 0.8) = 0.975.
                val fly = easeOutBack(((time - 2800f) / 1800f).coerceIn(0f, 1f))
                // lerp clamps its amount to 0..1, and the result is bounded again so the bubble's
                // box stays within the room's width.
                bubX = lerp((roomWidth - rightInset).value, Space.xs.value, fly)
                    .coerceIn(0f, (roomWidth - bubbleSize).value)
            }
            // Drag from the left edge down toward the hide target.
            time in 4600f..6400f -> {
                // One smoothed 1,800 ms progress value drives both x and y. The path is therefore
                // a straight line from the left edge to the spot above the hide target.
                val stay = smooth(((time - 4600f) / 1800f).coerceIn(0f, 1f))
                bubX = lerp(Space.xs.value, halfSpace.value, stay)
                bubY = lerp(topInset.value, roomHeight.value - DemoLayout.bubbleHideBottom.value, stay)
                // Shrink and fade as it drops into the target.
                val dimStart = 5700f
                // Dimming starts at 5,700 ms and lasts 500 ms. From 6,200 ms the bubble is at 28%
                // scale and fully transparent.
                val dimP = smooth(((time - dimStart) / 500f).coerceIn(0f, 1f))
                bubScale = lerp(1f, 0.28f, dimP)
                bubAlpha = (1f - dimP) * fadeOutAlpha
            }
            // Return off the right edge at the top inset.
            time >= exitStart -> {
                // x moves from the centre to just off the right edge while y rises from the hide
                // spot back to the top inset. Alpha here comes from entryP × fadeOutAlpha, and
                // scale stays 1.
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
        // The panel is composed only while panelProgress is above 0, that is between 1,450 and
        // 2,800 ms.
        if (panelP > 0f) {
            // The offset lines the panel's right edge up with the bubble's right edge and puts its
            // top one gap below the bubble, so the panel follows bubX and bubY.
            DemoPanel(
                watched = watched,
                modifier = Modifier
                    .offset(
                        bubX.dp + IllustrationSize.demoBubble - IllustrationSize.demoPanelWidth,
                        bubY.dp + IllustrationSize.demoBubble + DemoLayout.bubblePanelGap,
                    )
                    .graphicsLayer {
                        alpha = panelP
                        // Scale grows from 0.6 when closed to 1 when open; panelP 0.5 gives 0.8.
                        // An origin of (1, 0) is the top-right corner, so the panel grows out from
                        // under the bubble.
                        val s = 0.6f + 0.4f * panelP
                        scaleX = s
                        scaleY = s
                        transformOrigin = TransformOrigin(1f, 0f)
                    },
            )
        }

        // Hide target: fades in, then out before the loop ends.
        val targetP = when {
            // The target fades in over 4,800..5,100 ms, stays until 6,200 and fades out by 6,400,
            // so it is gone when the exit starts. smooth clamps its own input.
            time < 4800f -> 0f
            time < 5100f -> smooth((time - 4800f) / 300f)
            time < 6200f -> 1f
            time < 6400f -> 1f - smooth((time - 6200f) / 200f)
            else -> 0f
        }
        // The target is composed before the bubble, so the bubble, a later child of the box, is
        // painted over it.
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
                    // Scale and alpha live in graphicsLayer, so they don't change layout. Scaling
                    // uses the layer's default centre origin.
                    scaleX = bubScale
                    scaleY = bubScale
                    alpha = bubAlpha
                },
        )

        // The fingertip on top of everything.
        val finger = fingerPosition(time, roomWidth.value, roomHeight.value, bubX, bubY)
        // fingerPosition reads the bubble coordinates computed above, so it must run after the
        // when block. The finger is the last child, so it draws above everything.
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

/**
 * DemoPanel is a fixed-width raised card with the same border and shadow as the demo cards; it
 * wraps the panel row and track.
 */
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
        demoPanelContent(watched)
    }
}

// Demo panel row with its progress track, and the reduced-motion demo card.

@Composable
private fun demoPanelContent(watched: Watched) {
    Column(modifier = Modifier.padding(CardPadding.inner)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CoinLogo(asset = watched.position.asset, size = DemoLayout.panelRowIcon)
            // weight(1f) lets the name take the leftover width and end at one line, so a long name
            // does not push the chip out of the row.
            Text(
                text =
                    stringResource(
                        R.string.intro_demo_position_name,
                        watched.position.asset,
                        watched.position.side,
                    ),
                style = TypeRamp.row,
                color = textPrimary,
                maxLines = 1,
                modifier =
                    Modifier
                        .weight(1f)
                        .padding(start = Space.xs),
            )
            // The chip label is the distance text with a percent sign appended, and the sample's
            // level is passed along.
            StatusChip(level = watched.level, label = "${distanceText(watched.distance)}%")
        }
        // Track from the start point (left) to the danger point (right); the mark sits at the travelled fraction.
        val drawTrack: DrawScope.() -> Unit =
            remember(watched) {
                {
                    // The draw lambda is remembered per watched, so it is rebuilt only when the
                    // sample changes. The track spans the middle 80% of the width at 60% of the
                    // height. For example, at a width of 200 px, left is 20 and right is 180, and
                    // travelled 0.5 puts the mark at 100; values above 1 clamp to 180.
                    val left = size.width * 0.1f
                    val right = size.width * 0.90f
                    val y = size.height * 0.6f
                    val mark = left + (right - left) * watched.travelled.toFloat().coerceIn(0f, 1f)
                    drawLine(
                        color = hairline,
                        start = Offset(left, y),
                        end = Offset(right, y),
                        strokeWidth = IllustrationSize.demoTrackStroke.toPx(),
                    )
                    // A level-coloured segment is drawn over the grey track from the start up to
                    // the mark.
                    drawLine(
                        color = levelColor(watched.level),
                        start = Offset(left, y),
                        end = Offset(mark, y),
                        strokeWidth = IllustrationSize.demoTrackStroke.toPx(),
                    )
                    // Three dots follow: a small neutral dot at the start, a larger level-coloured
                    // dot at the mark (radius 0.625 × xs against 0.5 × xs), and a danger dot at
                    // the end, drawn last so it sits on top.
                    drawCircle(textSecondary, Space.xs.toPx() / 2, Offset(left, y))
                    drawCircle(
                        color = levelColor(watched.level),
                        radius = Space.xs.toPx() * 0.625f,
                        center = Offset(mark, y),
                    )
                    drawCircle(danger, Space.xs.toPx() / 2, Offset(right, y))
                }
            }
        // Height is set before padding, so the drawing area is demoTrack minus Space.xs tall, and
        // size inside the lambda refers to that area.
        Canvas(
            modifier = Modifier.fillMaxWidth().height(IllustrationSize.demoTrack).padding(top = Space.xs),
            onDraw = drawTrack,
        )
    }
}

/**
 * ReducedMotionDemo uses the same shape, colour, border and shadow as the animated card, so
 * switching modes keeps the same frame.
 */
@Composable
private fun ReducedMotionDemo(watched: Watched, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.cardBorder(RoundedCornerShape(Radius.lg)),
        shape = RoundedCornerShape(Radius.lg),
        color = raised,
        shadowElevation = Elevation.card,
    ) {
        ReducedMotionDemoContent(watched)
    }
}

// Content of the reduced-motion demo: a full-size box that centres a row of three
// static demo frames, each sharing the row equally.
@Composable
private fun ReducedMotionDemoContent(watched: Watched) {
    Box(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = Space.sm),
            horizontalArrangement = Arrangement.spacedBy(Space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Weight 1 each gives equal thirds of the width left after the two Space.sm gaps.
            // Types 0, 1 and 2 map to the tap, drag and hide captions; the overlay caption is not
            // shown here.
            StaticDemoFrame(watched, type = 0, modifier = Modifier.weight(1f))
            StaticDemoFrame(watched, type = 1, modifier = Modifier.weight(1f))
            StaticDemoFrame(watched, type = 2, modifier = Modifier.weight(1f))
        }
    }
}

// The static demo frame lays out a miniature card, a caption and a bubble for the chosen demo type.
@Composable
private fun StaticDemoFrame(
    sample: Watched,
    type: Int,
    modifier: Modifier = Modifier,
) {
    // Any type other than 0 or 1 gets the hide caption and the hide scene.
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
        // The frame has a fixed height and uses the same clip, background and border order as the
        // animated room, so its content is cut to the rounded shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(IllustrationSize.miniFrameHeight)
                .clip(RoundedCornerShape(Radius.sm))
                .background(ground)
                .cardBorder(RoundedCornerShape(Radius.sm)),
        ) {
            MiniAppSkeleton(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(Space.xs)
                    .graphicsLayer(alpha = 0.65f),
            )
            when (type) {
                0 -> {
                    // Type 0 shows the tapped state: a mini panel open near the top and the bubble
                    // shrunk in the bottom-right corner.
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
                                // This dot sits at a fixed 55% of the width, not at the sample's
                                // travelled fraction; only its colour comes from the sample.
                                drawCircle(
                                    color = levelColor(sample.level),
                                    radius = Space.xs.toPx() * 0.425f,
                                    center = Offset(size.width * 0.55f, center),
                                )
                            }
                        }
                    }
                    // graphicsLayer scaling leaves the layout size unchanged. An origin of (1, 1)
                    // keeps the visible 48% bubble tucked into the bottom-right corner it is
                    // aligned to.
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
                    // Type 1 puts the bubble at the left edge, as after the fling. It scales about
                    // its left middle so it stays against the edge.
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
                    // Type 2 gives the target and the bubble the same alignment and padding. The
                    // bubble, composed second, shrinks to 42% about its bottom centre so it sits
                    // over the target's lower part.
                    HideTarget(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = Space.xs),
                        size = IllustrationSize.hideTarget,
                    )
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
        // The caption goes below the frame, centred, full width and limited to two lines.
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

/**
 * sampleBubbleUi builds the bubble model used by both the animated and static frames. Arguments
 * are positional; the third is the remaining fraction 1 − travelled, so travelled 0.3 gives 0.7.
 */
fun sampleBubbleUi(sample: Watched): BubbleUi =
    BubbleUi(
        distanceText(sample.distance),
        BubbleState.Sample,
        1f - sample.travelled.toFloat(),
        false,
        sample.position.asset,
        sample.position.side
    )

/**
 * This when is an expression with no else, so it compiles only while it covers every Level value;
 * a new level needs a branch here.
 */
private fun levelColor(level: Level): Color =
    when (level) {
        Level.Safe -> safe
        Level.Caution -> caution
        Level.Danger -> danger
    }

/** 시연에서 숨기기 대상을 나타내는 원형 표식입니다. */
@Composable
private fun HideTarget(modifier: Modifier = Modifier, size: Dp = IllustrationSize.hideTarget) {
    // Clipping to a circle before the background makes the fill round. The glyph is drawn in the
    // card colour over a fill of 80% textPrimary.
    Box(
        modifier =
            modifier
                .size(size)
                .clip(CircleShape)
                .background(textPrimary.copy(alpha = 0.8f)),
        contentAlignment = Alignment.Center
    ) {
        // The text style overrides the font size and line height so the glyph fits the fixed
        // circle.
        Text(
            stringResource(R.string.hide_glyph),
            color = raised,
            style = TypeRamp.bodyStrong.copy(fontSize = 20.sp, lineHeight = 24.sp)
        )
    }
}

/** 시연에서 보여 주는 손가락 표식입니다. */
@Composable
private fun Finger(modifier: Modifier = Modifier) {
    // The finger is an empty translucent disk at 25% textPrimary, with a ring at 50% that is 0.375
    // × Space.xs wide.
    Box(
        modifier =
            modifier
                .size(IllustrationSize.demoFinger)
                .clip(CircleShape)
                .background(textPrimary.copy(alpha = 0.25f))
                .border(Space.xs * 0.375f, textPrimary.copy(alpha = 0.5f), CircleShape)
    )
}

/** 시연 경과 시간(ms)에 따른 손가락의 위치, 크기, 투명도를 구합니다. */
private fun fingerPosition(
    elapsedMillis: Float,
    roomWidthDp: Float,
    roomHeightDp: Float,
    bubbleX: Float,
    bubbleY: Float
): FingerPosition {
    // Before 1,200 ms the finger is invisible but placed where its travel begins, at 70% of the
    // room height, so it does not jump when it appears.
    if (elapsedMillis < 1200f)
        return FingerPosition(
            DemoLayout.fingerTravelStartX.value,
            roomHeightDp * 0.7f,
            alpha = 0f
        )
    // From 1,200 to 1,550 ms the finger glides to the press point near the bubble's resting spot,
    // using FingerPosition's default scale and alpha.
    if (elapsedMillis < 1550f) {
        val progress = smooth((elapsedMillis - 1200f) / 350f)
        return FingerPosition(
            x = lerp(DemoLayout.fingerTravelStartX.value, roomWidthDp - DemoLayout.fingerStartXInset.value, progress),
            y = lerp(roomHeightDp * 0.7f, DemoLayout.fingerStartY.value, progress)
        )
    }
    if (elapsedMillis < 2800f) {
        // Between 1,550 and 1,650 ms the clamped input keeps the scale at 1. A 150 ms press then
        // shrinks it to 0.85, held until 2,800. For example, at 1,725 ms smooth(0.5) = 0.5 gives a
        // scale of 0.925.
        val pressProgress = smooth(((elapsedMillis - 1650f) / 150f).coerceIn(0f, 1f))
        return FingerPosition(
            x = roomWidthDp - DemoLayout.fingerStartXInset.value,
            y = DemoLayout.fingerStartY.value,
            scale = 1f - pressProgress * 0.15f
        )
    }
    // From 2,800 ms the finger follows the bubble coordinates passed in, at the tap offset, so it
    // rides along with the fling.
    if (elapsedMillis < 4600f) {
        return FingerPosition(
            x = bubbleX + DemoLayout.fingerCenterOffset.value,
            y = bubbleY + DemoLayout.fingerTapOffset.value
        )
    }
    // During the drag the finger stays on the bubble at the hide offset as both move toward the
    // target.
    if (elapsedMillis < 6400f) {
        return FingerPosition(
            x = bubbleX + DemoLayout.fingerCenterOffset.value,
            y = bubbleY + DemoLayout.fingerHideOffset.value
        )
    }
    // After 6,400 ms the finger stays on the bubble and fades over 600 ms. smooth clamps its
    // input, so the finger is fully transparent from 7,000 ms.
    val fadeProgress = smooth((elapsedMillis - 6400f) / 600f)
    return FingerPosition(
        x = bubbleX + DemoLayout.fingerCenterOffset.value,
        y = bubbleY + DemoLayout.fingerHideOffset.value,
        alpha = 1f - fadeProgress
    )
}

/** 시연 경과 시간(ms)에 따라 패널이 열린 정도(0..1)를 구합니다. */
private fun panelProgress(elapsedMillis: Float): Float =
    if (elapsedMillis < 1450f) 0f
    else if (elapsedMillis < 1750f) smooth((elapsedMillis - 1450f) / 300f)
    else if (elapsedMillis < 2350f) 1f
    else if (elapsedMillis < 2800f) 1f - smooth((elapsedMillis - 2350f) / 450f) else 0f

/**
 * smooth is smoothstep 3x² − 2x³ after clamping, with flat slopes at both ends: 0 gives 0, 0.25
 * gives 0.15625, 0.5 gives 0.5 and 1 gives 1. Callers may therefore pass progress outside 0..1.
 */
private fun smooth(value: Float): Float {
    val clamped = value.coerceIn(0f, 1f)
    return clamped * clamped * (3f - 2f * clamped)
}

/**
 * easeOutBack gives 0 at 0 and 1 at 1, but it rises above 1 when shifted lies between -0.444 and
 * 0. For example, 0.8 gives 1 + 0.04 × (-0.36 + 0.8) = 1.0176, and 0.5 gives 0.975.
 */
private fun easeOutBack(value: Float): Float {
    val clamped = value.coerceIn(0f, 1f)
    val shifted = clamped - 1f
    return 1f + shifted * shifted * (1.8f * shifted + 0.8f)
}

/**
 * lerp clamps amount to 0..1, so the result always lies between start and end, and any easeOutBack
 * value above 1 ends at end. For example, lerp(10, 30, 0.25) = 15.
 */
private fun lerp(start: Float, end: Float, amount: Float): Float =
    start + (end - start) * amount.coerceIn(0f, 1f)
