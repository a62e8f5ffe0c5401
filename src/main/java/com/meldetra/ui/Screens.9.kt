package com.meldetra.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.DemoLayout
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

/**
 * A settings card that loops a 1600 ms demo of the app's switch turning on. A non-null demoTimeMs
 * sets the frame directly instead of using the running clock.
 */
@Composable
private fun PermissionSettingsCard(modifier: Modifier = Modifier, demoTimeMs: Long? = null) {
    val reducedMotion = LocalReducedMotion.current
    // Position inside the 1600 ms demo loop
    val time = when {
        // Pinning time to the end of the loop gives reduced-motion users one still frame instead
        // of a running animation.
        reducedMotion -> 1600f
        // Kotlin's mod takes the sign of the divisor, so negative times still land in 0..1599; for
        // example, -200 becomes 1400.
        demoTimeMs != null -> demoTimeMs.mod(1600L).toFloat()
        else -> rememberInfiniteTransition(label = "overlay-switch").animateFloat(
            initialValue = 0f,
            targetValue = 1600f,
            animationSpec = infiniteRepeatable(tween(1600, easing = LinearEasing)),
            label = "overlay-switch-time",
        ).value
    }
    // With reduced motion the switch is shown fully on, which is the state the loop ends in.
    val progress = if (reducedMotion) 1f else permissionSwitchProgress(time)
    val fingerProgress = permissionFingerProgress(time)
    val fingerAlpha = if (reducedMotion) 0f else permissionFingerAlpha(time)
    val shape = RoundedCornerShape(Radius.md)
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .cardBorder(shape),
        shape = shape,
        color = raised,
        shadowElevation = Elevation.card,
    ) {
        Column(Modifier.padding(CardPadding.content)) {
            Text(stringResource(R.string.overlay_what_you_see), style = TypeRamp.label, color = textSecondary)
            Text(
                stringResource(R.string.overlay_display_over_apps),
                style = TypeRamp.bodyStrong,
                color = textPrimary,
                modifier = Modifier.padding(top = Space.sm, bottom = Space.md),
            )
            // The Box lets the finger sit on top of the first row rather than below it.
            Box(Modifier.fillMaxWidth()) {
                PermissionRow(
                    stringResource(R.string.app_name),
                    stringResource(R.string.overlay_allowed),
                    progress,
                )
                // A zero alpha means the finger is not composed at all, so reduced motion never
                // draws it.
                if (fingerAlpha > 0f) {
                    Box(
                        Modifier
                            .align(Alignment.CenterEnd)
                            .offset(x = -DemoLayout.settingFingerStartOffset + DemoLayout.settingFingerTravel * fingerProgress)
                            .size(IllustrationSize.demoFinger)
                            .graphicsLayer(alpha = fingerAlpha)
                            .clip(CircleShape)
                            .background(textPrimary.copy(alpha = 0.25f))
                            .border(Space.xs * 0.375f, textPrimary.copy(alpha = 0.5f), CircleShape),
                    )
                }
            }
            Canvas(Modifier.fillMaxWidth().height(IllustrationSize.hairline)) {
                drawLine(hairline, Offset.Zero, Offset(size.width, 0f), IllustrationSize.hairline.toPx())
            }
            // This row has no status text and its switch stays at 0, so it always shows the off
            // state.
            PermissionRow(stringResource(R.string.overlay_any_other_app), "", 0f)
        }
    }
}
