package com.meldetra.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Density
import com.meldetra.R
import com.meldetra.domain.Level
import com.meldetra.ui.theme.Space

/**
 * With no else branch, a new Level won't compile until it gets a string.
 */
private fun Level.stringId(): Int = when (this) {
    Level.Safe -> R.string.level_safe
    Level.Caution -> R.string.level_caution
    Level.Danger -> R.string.level_danger
}

// Drops the preview in from above by the remaining animation fraction while fading it in.
private fun GraphicsLayerScope.notificationPreviewLayer(
    density: Density,
    animatable: Animatable<Float, AnimationVector1D>,
) {
    // At value 0 the preview sits a full notificationDrop higher, at 0.5 half that, and at 1 in
    // place.
    translationY = with(density) { (Space.notificationDrop * -(1f - animatable.value)).toPx() }
    alpha = animatable.value
}
