/*
 * Builds the overlay-permission step of onboarding, which walks the user toward turning on display
 * over other apps. OverlayPermissionScreen fills a FormTemplate with a title, a numbered steps
 * card, an animated settings demo and a restricted-settings tip, and overlays a PermissionSheet.
 * Its stillOff flag swaps the copy and hides the demo. The demo card works from one time value
 * inside a 1600 ms loop, and three keyframe functions turn that time into switch position, finger
 * travel and finger opacity, each eased by smoothStep. PermissionSwitchTrack draws the switch from
 * a clamped 0 to 1 progress.
 */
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.ui.components.BrandMark
import com.meldetra.ui.components.FormTemplate
import com.meldetra.ui.components.PermissionSheet
import com.meldetra.ui.components.TextAction
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.components.rememberPermissionSheetState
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
import kotlin.collections.listOf
import kotlin.ranges.coerceIn

/**
 * The form's primary button and the sheet's primary action both call onOpenSettings.
 * sheetReopenKey goes to the sheet state together with sheetInitiallyOpen. The sheet's text and
 * glyph never depend on stillOff.
 */
@Composable
fun OverlayPermissionScreen(
    onOpenSettings: () -> Unit,
    onOpenAppInfo: () -> Unit = {},
    onNotNow: () -> Unit,
    stillOff: Boolean = false,
    demoTimeMs: Long? = null,
    sheetInitiallyOpen: Boolean = true,
    sheetReopenKey: Int = 0,
) {
    val sheet = rememberPermissionSheetState(
        sheetInitiallyOpen = sheetInitiallyOpen,
        reopenKey = sheetReopenKey,
    )
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // With stillOff, the primary button uses the try_again label without the external glyph,
        // and the secondary button uses the continue-without-bubble label. Otherwise the buttons
        // show open_settings with the glyph and not_now. onNotNow is called in both cases.
        FormTemplate(
            stepLabel = stringResource(R.string.step_one_of_two),
            currentStep = 1,
            primaryText = if (stillOff) stringResource(R.string.try_again) else stringResource(R.string.open_settings),
            onPrimary = onOpenSettings,
            primaryGlyph = if (stillOff) null else stringResource(R.string.external_glyph),
            secondaryText = if (stillOff) stringResource(R.string.overlay_continue_without_bubble) else stringResource(R.string.not_now),
            onSecondary = onNotNow,
        ) {
            Text(
                stringResource(if (stillOff) R.string.overlay_still_off_title else R.string.overlay_setup_title),
                style = TypeRamp.title,
                color = textPrimary,
            )
            Spacer(Modifier.height(Space.xl))
            // The explanatory body appears only in the still-off state, with its own Space.xl gap
            // below it.
            if (stillOff) {
                Text(stringResource(R.string.overlay_still_off_body), style = TypeRamp.body, color = textSecondary)
                Spacer(Modifier.height(Space.xl))
            }
            OverlayStepsCard()
            // The settings demo appears only when stillOff is false; in the still-off state the
            // steps card leads straight into the tip.
            if (!stillOff) {
                Spacer(Modifier.height(Space.cardStack))
                // demoTimeMs is passed through so a caller can pin the demo at a fixed moment
                // instead of letting it loop.
                PermissionSettingsCard(Modifier.fillMaxWidth(), demoTimeMs)
            }
            Spacer(Modifier.height(Space.cardStack))
            // Tip about restricted settings, with a shortcut to the app info screen
            Surface(
                modifier = Modifier.fillMaxWidth().cardBorder(RoundedCornerShape(Radius.md)),
                shape = RoundedCornerShape(Radius.md),
                color = raised,
                shadowElevation = Elevation.flat,
            ) {
                Column(Modifier.padding(CardPadding.content)) {
                    Row(verticalAlignment = Alignment.Top) {
                        Text(stringResource(R.string.info_glyph), style = TypeRamp.row, color = textSecondary)
                        Spacer(Modifier.width(Space.sm))
                        Text(
                            stringResource(R.string.overlay_restricted_tip),
                            modifier = Modifier.weight(1f),
                            style = TypeRamp.caption,
                            color = textSecondary,
                        )
                    }
                    Spacer(Modifier.height(Space.xs))
                    // Aligned to the column's end, the action sits under the right edge of the tip
                    // and calls onOpenAppInfo, which by default does nothing.
                    TextAction(
                        text = stringResource(R.string.open_app_info),
                        onClick = onOpenAppInfo,
                        modifier = Modifier.align(Alignment.End),
                    )
                }
            }
        }

        // Declared after the FormTemplate so it draws on top of it; its primary action always
        // shows the open_settings text with the external glyph.
        PermissionSheet(
            visible = sheet.visible,
            icon = ComposableLambdas.Screens.overlaySheetIcon,
            title = stringResource(R.string.overlay_sheet_title),
            body = stringResource(R.string.overlay_sheet_body),
            primaryText = stringResource(R.string.open_settings),
            primaryGlyph = stringResource(R.string.external_glyph),
            onPrimary = onOpenSettings,
            onDismiss = sheet.dismiss,
        )
    }
}

/**
 * Shows a mock settings card whose first row's switch is flipped on and off by a translucent demo
 * finger, all timed from one position in the 1600 ms loop.
 */
@Composable
private fun PermissionSettingsCard(modifier: Modifier = Modifier, demoTimeMs: Long? = null) {
    // When neither reduced motion nor demoTimeMs applies, a linear infinite transition from 0 to
    // 1600 over 1600 ms makes the value equal the milliseconds elapsed in the current loop.
    val reducedMotion = LocalReducedMotion.current
    // Position inside the 1600 ms demo loop
    val time = when {
        // With reduced motion the time is fixed at 1600, where all three keyframe curves return 0.
        // The switch is then forced on and the finger hidden below.
        reducedMotion -> 1600f
        // mod keeps the result between 0 and 1600 even for negative input, so 3500 gives 300 and
        // −100 gives 1500.
        demoTimeMs != null -> demoTimeMs.mod(1600L).toFloat()
        else -> rememberInfiniteTransition(label = "overlay-switch").animateFloat(
            initialValue = 0f,
            targetValue = 1600f,
            animationSpec = infiniteRepeatable(tween(1600, easing = LinearEasing)),
            label = "overlay-switch-time",
        ).value
    }
    // Reduced motion shows the switch fully on. Otherwise, at time 750 the switch is (750 − 600) /
    // 300 = 0.5 of the way into its ease, and smoothStep(0.5) gives progress 0.5.
    val progress = if (reducedMotion) 1f else permissionSwitchProgress(time)
    val fingerProgress = permissionFingerProgress(time)
    // The finger is hidden before 200 ms and from 1100 ms on. Its return travel from 1300 ms and
    // the switch turning off from 1250 ms therefore play with no finger shown.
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
            Box(Modifier.fillMaxWidth()) {
                PermissionRow(
                    stringResource(R.string.app_name),
                    stringResource(R.string.overlay_allowed),
                    progress,
                )
                // When alpha is 0 the finger is left out of the composition rather than drawn
                // fully transparent.
                if (fingerAlpha > 0f) {
                    // Anchored to the row's end, the finger starts settingFingerStartOffset left
                    // of the edge and moves right by settingFingerTravel times its progress. Its
                    // ring is 0.375 of Space.xs wide.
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
            // A canvas one hairline tall draws a full-width line that separates the app's row from
            // the row for other apps.
            Canvas(Modifier.fillMaxWidth().height(IllustrationSize.hairline)) {
                drawLine(hairline, Offset.Zero, Offset(size.width, 0f), IllustrationSize.hairline.toPx())
            }
            // The empty status hides the caption, and progress 0 keeps this switch off for the
            // whole demo.
            PermissionRow(stringResource(R.string.overlay_any_other_app), "", 0f)
        }
    }
}

/**
 * Overlay setup steps card. Renders the three numbered steps inside a
 * bordered, raised Surface.
 */
@Composable
private fun OverlayStepsCard(modifier: Modifier = Modifier) {
    // The list order sets the numbering, and index 1 is the step that gets the helper note.
    val stepStrings = listOf(
        R.string.overlay_step_one,
        R.string.overlay_step_two,
        R.string.overlay_step_three,
    )
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .cardBorder(RoundedCornerShape(Radius.md)),
        shape = RoundedCornerShape(Radius.md),
        color = raised,
        shadowElevation = Elevation.card,
    ) {
        overlayStepsCardContent(stepStrings)
    }
}

/**
 * Content of the overlay onboarding card.
 *
 * Lays out one numbered row per step label resource in [steps], with an inline helper note
 * under the second step and a hairline divider between consecutive steps.
 */
@Composable
private fun overlayStepsCardContent(steps: List<Int>) {
    // An empty list yields only the padded column; each entry adds one row, numbered from 1.
    Column(modifier = Modifier.padding(CardPadding.content)) {
        steps.forEachIndexed { index, labelRes ->
            Column {
                // heightIn keeps every row at least stepRowHeight tall but lets the second step
                // grow to fit its helper note.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        // Every step row is at least the step-row height.
                        .heightIn(min = IllustrationSize.stepRowHeight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Numbered circle, sized to the step-number scale.
                    Box(
                        modifier =
                            Modifier
                                .size(IllustrationSize.stepNumberLarge)
                                .clip(CircleShape)
                                .background(textPrimary),
                        contentAlignment = Alignment.Center,
                    ) {
                        // index + 1 turns the 0-based index into the shown number, so the first
                        // step reads 1.
                        Text(
                            text = "${index + 1}",
                            style = TypeRamp.label,
                            color = raised,
                        )
                    }
                    Spacer(modifier = Modifier.width(Space.lg))
                    // weight(1f) gives the label column all the width left after the circle and
                    // the Space.lg spacer, so long labels wrap.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = stringResource(labelRes),
                            style = TypeRamp.row,
                            color = textPrimary,
                        )
                        // The second step carries an inline helper note directly under its label.
                        if (index == 1) {
                            Spacer(modifier = Modifier.height(Space.xs))
                            Text(
                                text = stringResource(R.string.overlay_settings_helper),
                                style = TypeRamp.caption,
                                color = textSecondary,
                            )
                        }
                    }
                }
                // Extra space under the helper note before the divider that follows it.
                if (index == 1) {
                    Spacer(modifier = Modifier.height(Space.md))
                }
                // Dividers go only between steps. With three steps, one follows step 1 and one
                // follows step 2, and none follows step 3.
                if (index < steps.lastIndex) {
                    // Hairline divider between steps.
                    Canvas(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                // Starts at the label column, after the numbered circle and spacer.
                                .padding(start = IllustrationSize.stepNumberLarge + Space.lg)
                                .height(IllustrationSize.hairline),
                    ) {
                        drawLine(
                            color = hairline,
                            start = Offset(0f, 0f),
                            end = Offset(size.width, 0f),
                            strokeWidth = IllustrationSize.hairline.toPx(),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun PermissionRow(
    name: String,
    status: String,
    switchProgress: Float,
) {
    // One mock settings row: the brand mark, the name with an optional status caption, and a
    // switch at switchProgress at the far end.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Space.rowVertical),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BrandMark()
        Column(modifier = Modifier.weight(1f).padding(start = Space.sm)) {
            Text(name, style = TypeRamp.row, color = textPrimary)
            // An empty status skips the caption, so the name alone is centred vertically beside
            // the mark.
            if (status.isNotEmpty()) {
                Text(status, style = TypeRamp.caption, color = textSecondary)
            }
        }
        PermissionSwitchTrack(progress = switchProgress)
    }
}

/**
 * Renders a switch whose track colour and thumb position are both driven by one progress value; it
 * has no click handling of its own.
 */
@Composable
internal fun PermissionSwitchTrack(progress: Float) {
    val clamped = progress.coerceIn(0f, 1f)
    // The track colour blends from hairline at 0 to textPrimary at 1, so progress 0.5 gives the
    // halfway mix.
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
    // The switch is off until 600 ms and eases on over 600–900. It stays on until 1250, eases off
    // over 1250–1550, then stays off for the last 50 ms. At 1400 it is 1 − smoothStep(0.5) = 0.5.
    time < 600f -> 0f
    time < 900f -> smoothStep((time - 600f) / 300f)
    time < 1250f -> 1f
    time < 1550f -> 1f - smoothStep((time - 1250f) / 300f)
    else -> 0f
}

private fun permissionFingerProgress(time: Float): Float = when {
    // The finger waits until 200 ms, then moves in over 200–600 so it arrives just as the switch
    // starts turning on. It holds until 1300 and returns over 1300–1550.
    time < 200f -> 0f
    time < 600f -> smoothStep((time - 200f) / 400f)
    time < 1300f -> 1f
    time < 1550f -> 1f - smoothStep((time - 1300f) / 250f)
    else -> 0f
}

private fun permissionFingerAlpha(time: Float): Float = when {
    // The finger fades in over 200–450 and stays fully visible through 900, when the switch is
    // fully on. It then fades out over 900–1100.
    time < 200f -> 0f
    time < 450f -> smoothStep((time - 200f) / 250f)
    time < 900f -> 1f
    time < 1100f -> 1f - smoothStep((time - 900f) / 200f)
    else -> 0f
}

/**
 * Clamps the input to 0–1 and applies 3t² − 2t³, which starts and ends with zero slope. 0.25 gives
 * 0.15625, 0.5 gives 0.5, and anything at or beyond 1 gives 1.
 */
private fun smoothStep(value: Float): Float {
    val t = value.coerceIn(0f, 1f)
    return t * t * (3f - 2f * t)
}
