/*
 * Shows a bottom sheet that asks for a permission, along with a remembered visibility flag that
 * drives it. rememberPermissionSheetState keeps the flag, opens it from its two inputs and hands
 * back a state built from the current value plus a lambda that clears it. PermissionSheet takes
 * the visible flag from the caller. From one transition it animates a dimming scrim and a sheet
 * sliding up from the bottom. The scrim tap, the back gesture and the "not now" button all route
 * to onDismiss.
 */
package com.meldetra.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.meldetra.R
import com.meldetra.ui.LocalAnimatedScope
import com.meldetra.ui.LocalReducedMotion
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Motion
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.cardBorder
import com.meldetra.ui.theme.ground
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

/**
 * Remembers whether a permission sheet is visible. The sheet starts in [sheetInitiallyOpen], is shown
 * again whenever [reopenKey] changes to a positive value, and is hidden once dismissed.
 */
@Composable
fun rememberPermissionSheetState(
    sheetInitiallyOpen: Boolean = false,
    reopenKey: Int = 0,
): PermissionSheetState {
    // The flag survives recomposition, and sheetInitiallyOpen only seeds it on first composition;
    // later changes reach it through the effects below.
    var visible by remember { mutableStateOf(sheetInitiallyOpen) }
    // Restarts whenever sheetInitiallyOpen changes but only ever sets the flag true, so switching
    // the argument to false does not close an open sheet.
    LaunchedEffect(sheetInitiallyOpen) {
        if (sheetInitiallyOpen) visible = true
    }
    // Runs on first composition and on each change of reopenKey; for example 0→1 or 1→2 reopens a
    // dismissed sheet, while 2→0 or a repeated 2 does nothing.
    LaunchedEffect(reopenKey) {
        if (reopenKey > 0) visible = true
    }
    // Because the flag is read here, every change to it recomposes the caller and yields a fresh
    // state holding the new value.
    return PermissionSheetState(
        visible,
        { visible = false },
    )
}

/**
 * Visibility belongs to the caller: the sheet never hides itself, and onPrimary does not dismiss,
 * so the caller must clear visible after either callback.
 */
@Composable
fun PermissionSheet(
    visible: Boolean,
    icon: @Composable BoxScope.() -> Unit,
    title: String,
    body: String,
    primaryText: String,
    primaryGlyph: String? = null,
    onPrimary: () -> Unit,
    onDismiss: () -> Unit,
) {
    val reduceMotion = LocalReducedMotion.current
    // Motion runs only when reduced motion is off and an animated scope is provided; otherwise
    // both durations below are 0 and the values jump straight to their targets.
    val animated = !reduceMotion && LocalAnimatedScope.current != null
    // One transition keyed on visible drives both the scrim and the slide, so they start together
    // when visible flips.
    val transition = updateTransition(visible, label = "permission-sheet")
    // Scrim alpha moves between 0 (hidden) and 0.4 (shown) over 250 ms.
    val scrimAlpha by transition.animateFloat(
        transitionSpec = {
            tween(
                durationMillis = if (animated) 250 else 0,
                easing = Motion.smoothOut,
            )
        },
        label = "permission-sheet-scrim",
    ) { visible -> if (visible) 0.4f else 0f }
    // A value of 0 means fully in place and 1 means pushed down by the sheet's full height; at 350
    // ms the slide finishes after the scrim.
    val slideFraction by transition.animateFloat(
        transitionSpec = {
            tween(
                durationMillis = if (animated) 350 else 0,
                easing = Motion.smoothOut,
            )
        },
        label = "permission-sheet-slide",
    ) { visible -> if (visible) 0f else 1f }
    // Back is intercepted only while the sheet is meant to be shown.
    BackHandler(enabled = visible, onBack = onDismiss)
    // Nothing is composed once both the current and target states are false, that is after the
    // hide animation has settled. While hiding, currentState stays true, so the slide-out still
    // plays.
    if (!transition.currentState && !transition.targetState) return

    Box(Modifier.fillMaxSize()) {
        // A full-screen scrim that tints with textPrimary at the animated alpha and consumes taps
        // as a dismissal.
        Box(
            Modifier
                .fillMaxSize()
                .background(textPrimary.copy(alpha = scrimAlpha))
                .clickable(
                    onClick = onDismiss,
                ),
        )
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .graphicsLayer { translationY = size.height * slideFraction }
                .drawWithContent {
                    drawContent()
                    // Top edge line, inset by the corner radius on both sides.
                    val radius = Radius.lg.toPx()
                    // Placing the line at stroke/2 centres the stroke on that y, so its top edge
                    // meets the sheet's top at y = 0.
                    val stroke = IllustrationSize.cardBorder.toPx()
                    drawLine(
                        color = cardBorder,
                        start = Offset(radius, stroke / 2f),
                        end = Offset(size.width - radius, stroke / 2f),
                        strokeWidth = stroke,
                    )
                },
            shape = RoundedCornerShape(topStart = Radius.lg, topEnd = Radius.lg),
            color = raised,
            shadowElevation = Elevation.card,
        ) {
                // Only the bottom and horizontal insets are applied because the sheet is anchored
                // to the bottom edge and never reaches the top.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .windowInsetsPadding(
                            WindowInsets.safeDrawing.only(
                                WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal,
                            ),
                        )
                        .padding(
                            horizontal = Space.screenHorizontal,
                            vertical = Space.xl,
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A purely visual handle: no drag gesture is attached, so the sheet closes
                    // only through the dismiss paths.
                    Box(
                        Modifier
                            .width(36.dp)
                            .height(4.dp)
                            .clip(CircleShape)
                            .background(hairline),
                    )
                    Spacer(Modifier.height(Space.xl))
                    // A fixed 56 dp circle gives the icon slot a BoxScope whose content is
                    // centred.
                    Box(
                        Modifier
                            .size(56.dp)
                            .clip(CircleShape)
                            .background(ground),
                        contentAlignment = Alignment.Center,
                    ) { icon() }
                    Spacer(Modifier.height(Space.lg))
                    Text(
                        text = title,
                        color = textPrimary,
                        textAlign = TextAlign.Center,
                        style = TypeRamp.title.copy(fontSize = 22.sp),
                    )
                    Spacer(Modifier.height(Space.xs))
                    // The body wraps onto as many lines as it needs.
                    Text(
                        text = body,
                        modifier = Modifier.fillMaxWidth(),
                        color = textSecondary,
                        textAlign = TextAlign.Center,
                        style = TypeRamp.body,
                    )
                    Spacer(Modifier.height(Space.xl))
                    // Calls onPrimary only and leaves visibility to the caller.
                    PillButton(
                        text = primaryText,
                        onClick = onPrimary,
                        leadingGlyph = primaryGlyph,
                    )
                    Spacer(Modifier.height(Space.sm))
                    // Shares onDismiss with the scrim tap and back, so all three dismiss paths
                    // behave identically.
                    SecondaryPillButton(
                        text = stringResource(R.string.not_now),
                        onClick = onDismiss,
                        height = 56.dp,
                    )
                }
            }
    }
}
