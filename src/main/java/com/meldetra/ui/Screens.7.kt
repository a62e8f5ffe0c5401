package com.meldetra.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.ui.components.HeroTemplate
import com.meldetra.ui.theme.Motion

@Composable
fun BubbleOnScreen(onNext: () -> Unit) {
    // The hero mark settles into place once: ring, then check, then halo. With reduced
    // motion, or without an animated scope, the mark is drawn settled from the first frame.
    val reduce = LocalReducedMotion.current
    val settleAnimator = LocalAnimatedScope.current
    val animate = !reduce && settleAnimator != null

    // The start values are fixed at first composition, so later changes rely on the effect's
    // snaps.
    val ring = remember { Animatable(if (animate) 0f else 360f) }
    val check = remember { Animatable(if (animate) 0f else 1f) }
    val halo = remember { Animatable(if (animate) 0f else 1f) }
    // Keyed on animate, so the effect restarts whenever reduced motion or the scope changes.
    LaunchedEffect(animate) {
        if (!animate) {
            ring.snapTo(360f)
            check.snapTo(1f)
            halo.snapTo(1f)
        } else {
            // Snapping back to zero makes a restart, when animate turns true again, replay the
            // whole settle from the start.
            ring.snapTo(0f)
            check.snapTo(0f)
            halo.snapTo(0f)
            // These calls run one after another in one coroutine, so the whole settle takes 500 +
            // 500 + 350 = 1350 ms.
            ring.animateTo(360f, tween(500, easing = Motion.smoothOut))
            check.animateTo(1f, tween(500, easing = Motion.smoothOut))
            halo.animateTo(1f, tween(350, easing = Motion.smoothOut))
        }
    }
    HeroTemplate(
        title = stringResource(R.string.bubble_on_title),
        stepLabel = stringResource(R.string.step_one_of_two),
        body = stringResource(R.string.bubble_on_body),
        step = 1,
        primaryLabel = stringResource(R.string.bubble_on_next),
        onPrimary = onNext,
        canvas = { size ->
            InkStamp(ring.value, check.value, halo.value, size)
        },
    )
}
