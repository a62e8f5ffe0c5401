/*
 * Plays one full linear spin of a refresh rotation, then runs the retry callback once the
 * animation completes.
 */
package com.meldetra.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import com.meldetra.ui.theme.Motion

internal suspend fun refreshThenTryAgain(
    refreshRotation: Animatable<Float, AnimationVector1D>,
    onTryAgain: () -> Unit,
) {
    // Resetting to 0 makes repeated taps spin again instead of staying at 360.
    refreshRotation.snapTo(0f)
    refreshRotation.animateTo(
        targetValue = 360f,
        animationSpec = tween(durationMillis = Motion.RetrySpin, easing = LinearEasing),
    )
    onTryAgain()
}
