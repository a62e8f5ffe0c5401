package com.meldetra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.lerp
import com.meldetra.ui.components.BrandMark
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

@Composable
private fun PermissionRow(
    name: String,
    status: String,
    switchProgress: Float,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Space.rowVertical),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BrandMark()
        // The weight gives the text column the leftover width, which keeps the switch at the end
        // of the row.
        Column(modifier = Modifier.weight(1f).padding(start = Space.sm)) {
            Text(name, style = TypeRamp.row, color = textPrimary)
            // An empty status leaves the caption out, so the row shows only the name.
            if (status.isNotEmpty()) {
                Text(status, style = TypeRamp.caption, color = textSecondary)
            }
        }
        PermissionSwitchTrack(progress = switchProgress)
    }
}

@Composable
private fun PermissionSwitchTrack(progress: Float) {
    // Clamping keeps the track colour between hairline and textPrimary and keeps the thumb from
    // travelling past either end.
    val clamped = progress.coerceIn(0f, 1f)
    Box(
        modifier = Modifier
            .width(IllustrationSize.switchTrackWidth)
            .height(IllustrationSize.switchTrackHeight)
            .clip(CircleShape)
            .background(lerp(hairline, textPrimary, clamped)),
    ) {
        // Thumb slides from the start inset across the track as progress goes 0 → 1
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset(x = Space.xs / 2f + IllustrationSize.switchThumbTravel * clamped)
                .size(IllustrationSize.switchThumb)
                .clip(CircleShape)
                .background(raised),
        )
    }
}

// Keyframe curves for the permission demo, keyed by elapsed time.

private fun permissionSwitchProgress(time: Float): Float = when {
    // The switch starts flipping at 600 ms, when the finger curve reaches 1, and eases back
    // between 1250 and 1550 ms.
    time < 600f -> 0f
    time < 900f -> smoothStep((time - 600f) / 300f)
    time < 1250f -> 1f
    time < 1550f -> 1f - smoothStep((time - 1250f) / 300f)
    else -> 0f
}

private fun permissionFingerProgress(time: Float): Float = when {
    // Each phase divides by its own length, so (time − 200) / 400 runs 0 → 1 over 200–600 ms.
    time < 200f -> 0f
    time < 600f -> smoothStep((time - 200f) / 400f)
    time < 1300f -> 1f
    time < 1550f -> 1f - smoothStep((time - 1300f) / 250f)
    else -> 0f
}

private fun permissionFingerAlpha(time: Float): Float = when {
    time < 200f -> 0f
    time < 450f -> smoothStep((time - 200f) / 250f)
    time < 900f -> 1f
    time < 1100f -> 1f - smoothStep((time - 900f) / 200f)
    else -> 0f
}

/**
 * Cubic ease 3t² − 2t³, flat at both ends. The input is clamped first, so callers can pass raw
 * phase ratios outside 0..1. For example, 0.25 gives 0.15625 and 0.5 gives 0.5.
 */
private fun smoothStep(value: Float): Float {
    val t = value.coerceIn(0f, 1f)
    return t * t * (3f - 2f * t)
}
