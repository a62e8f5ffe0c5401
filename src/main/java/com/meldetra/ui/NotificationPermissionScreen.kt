/*
 * Builds the notification-permission step of onboarding: NotificationPermissionScreen places a
 * hero layout and a permission sheet in one Box, and NotificationPreview supplies the hero's
 * illustration. The preview owns two Animatable values, one for the card's entrance and one for
 * the bell's rotation. A single LaunchedEffect drives both values, and graphicsLayer modifiers
 * read them. When reduced motion is on or no LocalAnimatedScope is present, the effect snaps both
 * values to their resting states and starts no loop. notificationPreviewLayer is a separate
 * GraphicsLayerScope helper that fades content in while moving it down from above, driven by a
 * Float Animatable.
 */
package com.meldetra.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.ui.components.BrandMark
import com.meldetra.ui.components.Bubble
import com.meldetra.ui.components.HeroTemplate
import com.meldetra.ui.components.PermissionSheet
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.components.rememberPermissionSheetState
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Motion
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.ground
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import kotlinx.coroutines.delay

// Notification permission screen: a hero template with a notification preview,
// overlaid by a permission sheet.
@Composable
fun NotificationPermissionScreen(
    watched: Watched,
    onAllow: () -> Unit,
    onDone: () -> Unit,
    sheetInitiallyOpen: Boolean = true,
) {
    // The sheet state decides whether the PermissionSheet is visible and supplies its dismiss
    // callback; sheetInitiallyOpen lets a caller start with the sheet closed so only the hero
    // layout shows.
    val sheetState = rememberPermissionSheetState(sheetInitiallyOpen = sheetInitiallyOpen)
    // Box children draw in order, so the PermissionSheet declared after the HeroTemplate is
    // painted over it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // This primary button and the sheet's primary action both call onAllow, so the permission
        // request can start from either place, while the secondary button calls onDone.
        HeroTemplate(
            title = stringResource(R.string.notification_onboarding_title),
            body = stringResource(R.string.notification_onboarding_body),
            stepLabel = stringResource(R.string.step_two_of_two),
            currentStep = 2,
            primaryText = stringResource(R.string.allow_notifications),
            onPrimary = onAllow,
            secondaryText = stringResource(R.string.not_now),
            onSecondary = onDone,
            illustration = { NotificationPreview(watched, Modifier.fillMaxSize()) },
        )
        // onDismiss is the sheet state's own callback, not onDone, so closing the sheet leaves the
        // hero screen showing.
        PermissionSheet(
            visible = sheetState.visible,
            icon = ComposableLambdas.Screens.notificationSheetIcon,
            title = stringResource(R.string.notification_sheet_title),
            body = stringResource(R.string.notification_sheet_body),
            primaryText = stringResource(R.string.permission_allow),
            onPrimary = onAllow,
            onDismiss = sheetState.dismiss,
        )
    }
}

/**
 * Notification demo illustration: a phone mock whose notification card drops
 * in once, a bell glyph that wiggles every few seconds, and a sample bubble
 * at the right edge.
 */
@Composable
private fun NotificationPreview(watched: Watched, modifier: Modifier = Modifier) {
    val reduced = LocalReducedMotion.current
    // animated is true only when reduced motion is off and an animated scope is present; in every
    // other case the preview shows its static end state.
    val animated = !reduced && LocalAnimatedScope.current != null
    // Starting at 1 when not animated means the very first frame already shows the card in place,
    // before the effect has had a chance to run.
    val cardProgress = remember { Animatable(if (animated) 0f else 1f) }
    val bellRotation = remember { Animatable(0f) }

    // One effect drops the card in once, then wiggles the bell on a 4s
    // cadence (wiggle, pause, wiggle).
    LaunchedEffect(animated) {
        // The effect restarts whenever its key changes, so if animated flips from true to false
        // these snaps also reset values left in the middle of an animation.
        if (!animated) {
            cardProgress.snapTo(1f)
            bellRotation.snapTo(0f)
            return@LaunchedEffect
        }
        // Resetting to 0 before animating makes the entrance replay from the start each time
        // animated becomes true.
        cardProgress.snapTo(0f)
        bellRotation.snapTo(0f)
        // animateTo suspends until the target is reached, so the entrance finishes before the bell
        // loop begins.
        cardProgress.animateTo(
            targetValue = 1f,
            animationSpec = tween(Motion.NotificationDrop, easing = Motion.smoothOut)
        )
        // The loop runs until the effect is cancelled, which happens when animated changes or the
        // preview leaves the composition.
        while (true) {
            // Single short wiggle then a long pause.
            bellRotation.animateTo(-12f, tween(150, easing = Motion.smoothOut))
            // After the first swing to −12°, the legs swing back past zero by smaller amounts, 10°
            // then −6°, before ending at 0°, so each wiggle starts and ends upright.
            bellRotation.animateTo(10f, tween(150, easing = Motion.smoothOut))
            bellRotation.animateTo(-6f, tween(150, easing = Motion.smoothOut))
            bellRotation.animateTo(0f, tween(150, easing = Motion.smoothOut))
            // Four 150 ms legs give 600 ms of wiggle, and this 3400 ms pause brings each cycle to
            // 4000 ms.
            delay(3400)
        }
    }

    // Captured here because the graphicsLayer block below converts a dp distance to pixels outside
    // a composable scope.
    val density = LocalDensity.current

    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The phone is shortened by Space.xl and shifted down by Space.lg; offset moves only where
        // it is drawn, not the space it takes in the layout.
        Box(
            Modifier
                .size(
                    width = IllustrationSize.notificationPhoneWidth,
                    height = IllustrationSize.demoPhoneHeight - Space.xl
                )
                .offset(y = Space.lg),
            contentAlignment = Alignment.TopStart
        ) {
            // Phone-shaped background with its border.
            Box(
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(Radius.sm))
                    .background(ground)
                    .cardBorder(RoundedCornerShape(Radius.sm))
            )
            // Padding comes after fillMaxSize, so the content is inset inside the phone shape
            // while the background box above fills it completely.
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(CardPadding.inner, CardPadding.content),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Mock app icon + app name at top-left.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    BrandMark()
                    Text(
                        stringResource(R.string.app_name),
                        color = textPrimary,
                        style = TypeRamp.bodyStrong,
                        modifier = Modifier.padding(start = Space.sm)
                    )
                }
                // Mock notification card with the bell at its top-right corner.
                Box(Modifier.fillMaxWidth().padding(top = CardPadding.content)) {
                    // The graphicsLayer block reads cardProgress.value while the layer is built,
                    // so each animation frame updates the layer without recomposing the Surface.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .graphicsLayer {
                                alpha = cardProgress.value
                                // At progress 0 the card is invisible and sits 10 dp below its
                                // place. At 0.5 it is 5 dp down at half alpha. At 1 it is at rest
                                // and opaque.
                                translationY = (1f - cardProgress.value) * with(density) { 10.dp.toPx() }
                            }
                            .cardBorder(RoundedCornerShape(Radius.md)),
                        color = raised,
                        shape = RoundedCornerShape(Radius.md),
                        shadowElevation = Elevation.card
                    ) { ComposableLambdas.Screens.notificationPreviewContent() }
                    // Bell glyph pushed out past the top-right corner, rotated by the wiggle.
                    Image(
                        painter = painterResource(R.drawable.illus_bell),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(Space.notificationBellOutX, -Space.notificationBellOutY)
                            .size(IllustrationSize.bellArt)
                            .graphicsLayer(rotationZ = bellRotation.value),
                        contentScale = ContentScale.Fit
                    )
                }
                // Separates the notification card and its overhanging bell from the placeholder
                // bars below.
                Spacer(Modifier.height(Space.md))
                // Body placeholder bars under the card.
                repeat(3) { i ->
                    Canvas(
                        Modifier
                            .fillMaxWidth(if (i == 0) 0.88f else 0.62f)
                            .height(IllustrationSize.skeletonMain)
                    ) {
                        // Using half the bar height as the corner radius gives each bar fully
                        // round ends, whatever height skeletonMain has.
                        val r = size.height / 2f
                        drawRoundRect(
                            color = hairline,
                            cornerRadius = CornerRadius(r, r)
                        )
                    }
                    // The spacer follows every bar, including the third, so the column ends with
                    // one extra Space.sm gap.
                    Spacer(Modifier.height(Space.sm))
                }
            }
            // Sample bubble at the right edge, scaled down.
            Bubble(
                sampleBubbleUi(watched),
                Modifier
                    .align(Alignment.CenterEnd)
                    .offset(x = Space.xl)
                    .graphicsLayer(scaleX = 0.8f, scaleY = 0.8f)
            )
        }
    }
}

// Drops the preview in from above by the remaining animation fraction while fading it in.
private fun GraphicsLayerScope.notificationPreviewLayer(
    density: Density,
    animatable: Animatable<Float, AnimationVector1D>,
) {
    // translationY is negative while progress is below 1. At 0 the content sits one full
    // Space.notificationDrop above its place, at 0.5 half of that, and at 1 it rests. Alpha
    // follows the same progress.
    translationY = with(density) { (Space.notificationDrop * -(1f - animatable.value)).toPx() }
    alpha = animatable.value
}
