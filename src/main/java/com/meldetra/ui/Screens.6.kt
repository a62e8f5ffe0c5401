package com.meldetra.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldetra.R
import com.meldetra.ui.components.FormTemplate
import com.meldetra.ui.components.PermissionSheet
import com.meldetra.ui.components.TextAction
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.components.rememberPermissionSheetState
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

/**
 * stillOff switches the screen from the first prompt to a retry: the primary label becomes "try
 * again" but still calls onOpenSettings, the secondary label is dropped and dismissing reads as
 * continuing without the bubble.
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
        initiallyOpen = sheetInitiallyOpen,
        reopenKey = sheetReopenKey,
    )
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        FormTemplate(
            stepLabel = stringResource(R.string.step_one_of_two),
            currentStep = 1,
            primaryLabel = if (stillOff) stringResource(R.string.try_again) else stringResource(R.string.open_settings),
            onPrimary = onOpenSettings,
            secondaryLabel = if (stillOff) null else stringResource(R.string.external_glyph),
            dismissLabel = if (stillOff) stringResource(R.string.overlay_continue_without_bubble) else stringResource(R.string.not_now),
            onDismiss = onNotNow,
            scrollable = true,
        ) {
            Text(
                stringResource(if (stillOff) R.string.overlay_still_off_title else R.string.overlay_setup_title),
                style = TypeRamp.title,
                color = textPrimary,
            )
            Spacer(Modifier.height(Space.xl))
            // The extra body text appears only in the still-off state, where it takes the place of
            // the settings card below.
            if (stillOff) {
                Text(stringResource(R.string.overlay_still_off_body), style = TypeRamp.body, color = textSecondary)
                Spacer(Modifier.height(Space.xl))
            }
            OverlayStepsCard()
            // The settings card, and with it demoTimeMs, is shown only on the first attempt. A
            // retry keeps just the steps card and the tip.
            if (!stillOff) {
                Spacer(Modifier.height(Space.cardStack))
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
                        // weight(1f) gives the tip the width left beside the glyph, so long text
                        // wraps there instead of pushing the glyph out.
                        Text(
                            stringResource(R.string.overlay_restricted_tip),
                            modifier = Modifier.weight(1f),
                            style = TypeRamp.caption,
                            color = textSecondary,
                        )
                    }
                    Spacer(Modifier.height(Space.xs))
                    // Aligned to the column's end so the shortcut sits at the card's trailing
                    // edge.
                    TextAction(
                        label = stringResource(R.string.open_app_info),
                        onClick = onOpenAppInfo,
                        modifier = Modifier.align(Alignment.End),
                    )
                }
            }
        }

        // Drawn after the form inside the Box so the sheet sits above it. Its primary action calls
        // the same onOpenSettings as the form, but dismissing it only hides the sheet through its
        // own state and never calls onNotNow.
        PermissionSheet(
            visible = sheet.visible,
            icon = { GlyphIcon(glyph = stringResource(R.string.overlay_glyph), boxSize = 44.dp, glyphSize = 18.sp) },
            title = stringResource(R.string.overlay_sheet_title),
            body = stringResource(R.string.overlay_sheet_body),
            primaryLabel = stringResource(R.string.open_settings),
            secondaryLabel = stringResource(R.string.external_glyph),
            onPrimary = onOpenSettings,
            onDismiss = sheet.dismiss,
        )
    }
}
