package com.meldetra.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.ui.components.HeroTemplate
import com.meldetra.ui.components.PermissionSheet
import com.meldetra.ui.components.rememberPermissionSheetState

// Notification permission screen: a hero template with a notification preview,
// overlaid by a permission sheet.
@Composable
fun NotificationPermissionScreen(
    sample: Watched,
    onAllow: () -> Unit,
    onNotNow: () -> Unit,
    sheetInitiallyOpen: Boolean = true,
) {
    // Sheet visibility is held here rather than by the caller; sheetInitiallyOpen only picks the
    // starting value.
    val sheetState = rememberPermissionSheetState(initiallyVisible = sheetInitiallyOpen)
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // currentStep = 2 must match the step_two_of_two eyebrow text, so change both together.
        HeroTemplate(
            heroText = stringResource(R.string.notification_onboarding_title),
            body = stringResource(R.string.notification_onboarding_body),
            showProgress = true,
            stepEyebrow = stringResource(R.string.step_two_of_two),
            currentStep = 2,
            primaryText = stringResource(R.string.allow_notifications),
            onPrimary = onAllow,
            secondaryText = stringResource(R.string.not_now),
            onSecondary = onNotNow,
            heroSlot = { NotificationPreview(sample, Modifier.fillMaxSize()) },
        )
        // Declared after HeroTemplate so the Box draws the sheet on top of it. Dismissing only
        // hides the sheet through sheetState and never calls onNotNow, so the hero's buttons still
        // decide the outcome. Confirming calls the same onAllow as the primary button.
        PermissionSheet(
            visible = sheetState.visible,
            icon = { Icon(Icons.Outlined.Notifications, contentDescription = null) },
            title = stringResource(R.string.notification_sheet_title),
            body = stringResource(R.string.notification_sheet_body),
            confirmText = stringResource(R.string.permission_allow),
            onConfirm = onAllow,
            onDismiss = sheetState.dismiss,
        )
    }
}
