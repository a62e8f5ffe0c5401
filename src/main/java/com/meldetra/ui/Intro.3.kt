package com.meldetra.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import com.meldetra.domain.Watched
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.Motion
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.raised

/**
 * The before/after illustration for [watched], drawn on a raised card.
 *
 * When [settled] is true the wipe sweeps across, a light haptic tick follows and the bubbles are revealed.
 * When it is false, the wipe and the bubble reveal are reset to the start.
 *
 * Reduced motion (or no animated scope): the full wipe + reveal is skipped - the after-state is drawn straight away.
 */
@Composable
private fun BeforeAfterIllustration(watched: Watched, settled: Boolean, modifier: Modifier) {
    val reducedMotion = LocalReducedMotion.current
    val animatedScope = LocalAnimatedScope.current
    val haptic = LocalHapticFeedback.current
    val canAnimate = !reducedMotion && animatedScope != null
    // wipe = 0 -> 1: the wipe line sweeping across. bubbleReveal = 0 -> 1: the bubbles being revealed.
    val wipe = remember { Animatable(if (canAnimate) 0f else 1f) }
    // Starting at 1 when animation is off means the very first frame already shows the
    // after-state, before the effect has run.
    val bubbleReveal = remember { Animatable(if (canAnimate) 0f else 1f) }
    // Settling plays the full wipe + reveal; unsettling resets both to the start.
    LaunchedEffect(settled, canAnimate) {
        when {
            // Checked before settled, so with animation off the after-state is shown even while
            // unsettled.
            !canAnimate -> {
                wipe.snapTo(1f)
                bubbleReveal.snapTo(1f)
            }
            // A change of settled or canAnimate cancels this run, so a wipe cut short never
            // reaches the haptic tick. A full run takes 400 ms + 350 ms = 750 ms.
            settled -> {
                // Snapping to 0 first restarts the sweep from the beginning, for example when
                // canAnimate turns true after both were held at 1.
                wipe.snapTo(0f)
                bubbleReveal.snapTo(0f)
                // The wipe
                wipe.animateTo(1f, tween(400, easing = Motion.smoothOut))
                // Right after the wipe, a light haptic tick
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                // Then the bubbles are revealed
                bubbleReveal.animateTo(1f, tween(350, easing = Motion.smoothOut))
            }
            else -> {
                wipe.snapTo(0f)
                bubbleReveal.snapTo(0f)
            }
        }
    }

    Surface(
        modifier = modifier.cardBorder(RoundedCornerShape(Radius.lg)),
        shape = RoundedCornerShape(Radius.lg),
        color = raised,
        shadowElevation = Elevation.card,
    ) {
        BeforeAfterIllustrationContent(watched, settled, bubbleReveal, wipe)
    }
}
