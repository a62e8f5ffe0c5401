/*
 * Shows the first of two setup steps, saying the bubble is on, with a hero mark made of a gauge
 * ring, a tick and a fading halo. BubbleOnScreen owns three Animatables and drives them from a
 * LaunchedEffect. bubbleOnScreenContent only reads their values while drawing, so each animation
 * frame redraws its two canvases. LocalReducedMotion and LocalAnimatedScope together decide
 * whether any of it moves.
 */
package com.meldetra.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.ui.components.HeroTemplate
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Motion
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.safe
import kotlin.ranges.coerceIn

@Composable
fun BubbleOnScreen(onNext: () -> Unit) {
    // The hero mark settles into place once: ring, then check, then halo. With reduced
    // motion, or without an animated scope, the mark is drawn settled from the first frame.
    val reduce = LocalReducedMotion.current
    val settleAnimator = LocalAnimatedScope.current
    // animate is the effect's key, so if it flips, for example when reduced motion comes on
    // mid-settle, the running effect is cancelled and restarted on the other branch.
    val animate = !reduce && settleAnimator != null

    // Starting at the end values when not animating means the frames before the effect first runs
    // are already settled. ring is the arc's sweep in degrees (0..360); check and halo run 0..1.
    val ring = remember { Animatable(if (animate) 0f else 360f) }
    val check = remember { Animatable(if (animate) 0f else 1f) }
    val halo = remember { Animatable(if (animate) 0f else 1f) }
    // The three animateTo calls run in sequence in one coroutine, so the whole settle takes 500 +
    // Motion.BubbleCheckDraw + 350 ms.
    LaunchedEffect(animate) {
        if (!animate) {
            ring.snapTo(360f)
            check.snapTo(1f)
            halo.snapTo(1f)
        } else {
            // Snapping to 0 first makes a rerun with animate true start again from empty, even if
            // an earlier run left the values settled.
            ring.snapTo(0f)
            check.snapTo(0f)
            halo.snapTo(0f)
            ring.animateTo(360f, tween(500, easing = Motion.smoothOut))
            check.animateTo(1f, tween(Motion.BubbleCheckDraw, easing = Motion.smoothOut))
            halo.animateTo(1f, tween(350, easing = Motion.smoothOut))
        }
    }
    HeroTemplate(
        title = stringResource(R.string.bubble_on_title),
        stepLabel = stringResource(R.string.step_one_of_two),
        body = stringResource(R.string.bubble_on_body),
        currentStep = 1,
        primaryText = stringResource(R.string.bubble_on_next),
        onPrimary = onNext,
        illustration = {
            bubbleOnScreenContent(check, halo, ring)
        },
    )
}

/**
 * Reads the three values only while drawing and never changes them, so whoever owns the
 * Animatables controls the timing.
 */
@Composable
fun bubbleOnScreenContent(
    check: Animatable<Float, AnimationVector1D>,
    halo: Animatable<Float, AnimationVector1D>,
    ring: Animatable<Float, AnimationVector1D>,
) {
    Box(Modifier.size(IllustrationSize.bubbleOnGauge), contentAlignment = Alignment.Center) {
        // Fills the gauge box and holds the halo and the arc. The arc starts at -90°, which is
        // twelve o'clock, and grows clockwise by ring.value degrees to a full circle at 360.
        Canvas(Modifier.fillMaxSize()) {
            // Expanding, fading ring once the checkmark is fully drawn
            val pulseWindow = check.value >= 1f && halo.value < 1f
            // The ring shows only after the tick completes and stops once halo reaches 1. Halo 0
            // gives alpha 0.3 at radius 0.43·min; halo 1 gives alpha 0 at about 0.495·min.
            if (pulseWindow) {
                val localP = halo.value
                // The halo's stroke is half of Space.xs wide, thinner than the arc's.
                drawCircle(
                    color = safe.copy(alpha = (1f - localP) * 0.3f),
                    radius = size.minDimension * 0.43f * (localP * 0.15f + 1f),
                    center = Offset(size.width / 2f, size.height / 2f),
                    style = Stroke(width = Space.xs.toPx() / 2f),
                )
            }
            // Gauge arc starting at the top
            drawArc(
                color = safe,
                startAngle = -90f,
                sweepAngle = ring.value,
                useCenter = false,
                topLeft = Offset(Space.xs.toPx(), Space.xs.toPx()),
                size = Size(size.width - Space.sm.toPx(), size.height - Space.sm.toPx()),
                style = Stroke(
                    width = Space.xs.toPx() + Space.xs.toPx() / 4f,
                    cap = StrokeCap.Round,
                ),
            )
        }
        // Sized to featureIcon and centred in the gauge box by the Box's contentAlignment, so the
        // tick sits inside the ring.
        Canvas(Modifier.size(IllustrationSize.featureIcon)) {
            // Checkmark drawn progressively along its two segments
            val start = Offset(size.width * 0.16f, size.height * 0.52f)
            // The points are fractions of the canvas, so the tick scales with
            // IllustrationSize.featureIcon.
            val corner = Offset(size.width * 0.42f, size.height * 0.76f)
            val end = Offset(size.width * 0.84f, size.height * 0.24f)
            // Progress is split across the two segments in proportion to their pixel lengths, so
            // the pen moves at an even speed around the corner.
            val firstLength = (corner - start).getDistance()
            val secondLength = (end - corner).getDistance()
            // Clamped so an animation overshooting 1 never extends the tick past its end. In a 1×1
            // box the segments measure about 0.354 and 0.668, so the tick turns the corner at
            // check ≈ 0.346.
            val drawn = (firstLength + secondLength) * check.value.coerceIn(0f, 1f)
            val path = Path()
            path.moveTo(start.x, start.y)
            // In a 1×1 box, check 0.2 gives drawn ≈ 0.204, which is under 0.354, so t ≈ 0.577
            // along the first segment.
            if (drawn <= firstLength) {
                val t = (drawn / firstLength).coerceIn(0f, 1f)
                val point = start + (corner - start) * t
                path.lineTo(point.x, point.y)
            } else {
                // With check 0.7, drawn ≈ 0.715, and 0.715 − 0.354 = 0.361 gives t ≈ 0.541 along
                // the second segment.
                path.lineTo(corner.x, corner.y)
                val t = ((drawn - firstLength) / secondLength).coerceIn(0f, 1f)
                val point = corner + (end - corner) * t
                path.lineTo(point.x, point.y)
            }
            // The stroke is 1.25 × Space.xs, the same width as the gauge arc.
            drawPath(
                path = path,
                color = safe,
                style = Stroke(
                    width = Space.xs.toPx() / 4f + Space.xs.toPx(),
                    cap = StrokeCap.Round,
                ),
            )
        }
    }
}
