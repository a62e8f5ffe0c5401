/*
 * Shows the error screen for a failed check, or for a wallet failure when walletFailed is set,
 * with an illustration and a try-again button. The screen keeps one rotation Animatable, and the
 * retry badge in the illustration draws at its value. A tap goes through
 * launchCouldNotCheckAnimation, which either launches refreshThenTryAgain in the screen's
 * coroutine scope or calls onTryAgain at once. The illustration composables only read the
 * rotation, so the badge turns as that value changes.
 */
package com.meldetra.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.meldetra.R
import com.meldetra.ui.components.HeroTemplate
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.caution
import com.meldetra.ui.theme.cautionTint
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun CouldNotCheckScreen(
    walletFailed: Boolean = false,
    onTryAgain: () -> Unit,
) {
    val reducedMotion = LocalReducedMotion.current
    // Animate only when motion is allowed and an animated scope is available.
    val canAnimate = !reducedMotion && LocalAnimatedScope.current != null
    // This starts at rotation 0. remember keeps the same Animatable across recompositions, so
    // its value resets only when the screen leaves composition.
    val refreshRotation = remember { Animatable(0f) }
    // The scope belongs to this composition, so a spin launched in it is cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // The try-again handler is rebuilt only when canAnimate, scope, refreshRotation or onTryAgain changes,
    // so a new callback or motion setting takes effect on the next tap.
    HeroTemplate(
        title = stringResource(
            if (walletFailed) R.string.wallet_failed_headline
            else R.string.could_not_check_headline,
        ),
        body = stringResource(
            if (walletFailed) R.string.wallet_failed_body
            else R.string.could_not_check_body,
        ),
        primaryText = stringResource(R.string.try_again),
        onPrimary = remember(canAnimate, scope, refreshRotation, onTryAgain) {
            { launchCouldNotCheckAnimation(canAnimate, scope, onTryAgain, refreshRotation) }
        },
        illustration = { couldNotCheckScreenContent(walletFailed, refreshRotation) },
    )
}

/**
 * Tries again: when animated the refresh spin runs first,
 * otherwise the retry runs right away.
 */
private fun launchCouldNotCheckAnimation(
    animated: Boolean,
    scope: CoroutineScope,
    onTryAgain: () -> Unit,
    refreshRotation: Animatable<Float, AnimationVector1D>,
) {
    // animateTo suspends until the spin finishes, so the retry runs only afterwards.
    if (animated) scope.launch {
        // It gets the same Animatable the badge reads, so whatever it animates shows as the
        // badge's rotation.
        refreshThenTryAgain(refreshRotation, onTryAgain)
    }
    else onTryAgain()
}

/**
 * As a BoxScope extension it can only be called inside a Box scope, which the illustration slot
 * provides here. Reading refreshRotation.value during composition makes each animation frame
 * recompose this content.
 */
@Composable
internal fun BoxScope.couldNotCheckScreenContent(
    walletFailed: Boolean,
    refreshRotation: Animatable<Float, AnimationVector1D>,
) {
    // walletFailed picks the image, its width, its width-to-height aspect ratio and the badge's X
    // offset together. The negative Y offset lifts the badge up from the frame's bottom by
    // Space.xl + Space.md.
    ErrorIllustration(
        image = if (walletFailed) R.drawable.illus_wallet else R.drawable.illus_unplugged,
        imageWidth = if (walletFailed) IllustrationSize.walletImageWidth else IllustrationSize.unpluggedImageWidth,
        aspectRatio = if (walletFailed) 1.1666667f else 2.7799227f,
        refreshRotation = refreshRotation.value,
        badgeOffsetX = if (walletFailed) -Space.xl else Space.xs,
        badgeOffsetY = -(Space.xl + Space.md),
    )
}

/**
 * An error illustration: the image centered in a fixed frame, with the retry
 * badge pinned to the frame's bottom end.
 */
@Composable
private fun ErrorIllustration(
    image: Int,
    imageWidth: Dp,
    aspectRatio: Float,
    refreshRotation: Float,
    badgeOffsetX: Dp,
    badgeOffsetY: Dp,
) {
    // The fixed frame gives both images the same bottom-end anchor for the badge, whatever each
    // image's width.
    Box(
        modifier = Modifier.size(IllustrationSize.errorArtFrame),
        contentAlignment = Alignment.Center,
    ) {
        // Fit scales the image into the width × aspect-ratio box without cropping. The null
        // contentDescription marks it as decorative.
        Image(
            painter = painterResource(image),
            contentDescription = null,
            modifier = Modifier.width(imageWidth).aspectRatio(aspectRatio),
            contentScale = ContentScale.Fit,
        )
        // Modifier.offset follows layout direction, so in right-to-left layouts both the BottomEnd
        // anchor and the X offset mirror.
        RetryBadge(
            rotation = refreshRotation,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(x = badgeOffsetX, y = badgeOffsetY),
        )
    }
}

@Composable
private fun RetryBadge(
    rotation: Float,
    modifier: Modifier = Modifier,
) {
    // Clipping before the background limits the tint to the circle.
    Box(
        modifier = modifier
            .size(IllustrationSize.retryBadge)
            .clip(CircleShape)
            .background(cautionTint),
        contentAlignment = Alignment.Center,
    ) {
        // rotationZ turns the drawn glyph about the layer's centre, so the drawing code does not
        // need to know the angle.
        Canvas(
            modifier = Modifier
                .size(IllustrationSize.retryGlyph)
                .graphicsLayer(rotationZ = rotation),
        ) {
            // Insetting the arc by half the stroke keeps its round ends inside the canvas.
            val stroke = Space.xs.toPx() * 0.625f
            val radius = stroke / 2f
            // Starting at 45° and sweeping 285° ends the arc at 330°, the endAngle below, and
            // leaves a 75° gap. Angles run clockwise from three o'clock because y grows downward.
            drawArc(
                color = caution,
                startAngle = 45f,
                sweepAngle = 285f,
                useCenter = false,
                topLeft = Offset(radius, radius),
                size = Size(size.width - stroke, size.height - stroke),
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )

            // Arrow head at the open end of the arc, pointing along its tangent.
            val endAngle = Math.toRadians(330.0)
            // On a square canvas this equals the arc's radius to the stroke's centre line, (size −
            // stroke) / 2, so the tip lands on the arc's end.
            val chevronRadius = size.minDimension / 2f - radius
            val centerX = size.width / 2f
            val centerY = size.height / 2f
            // At 330° the tip is 30° above the three o'clock direction on screen.
            val tipX = centerX + chevronRadius * cos(endAngle).toFloat()
            val tipY = centerY + chevronRadius * sin(endAngle).toFloat()
            // (−sin, cos) is the tangent in the direction of increasing angle, which is the
            // clockwise way the arc runs. At 330° it is about (0.5, 0.866).
            val directionX = -sin(endAngle).toFloat()
            val directionY = cos(endAngle).toFloat()
            val wingLength = Space.sm.toPx()
            val wingWidth = Space.xs.toPx()
            // The base steps back from the tip by wingLength along the tangent, so the head points
            // forward along the arc.
            val baseX = tipX - wingLength * directionX
            val baseY = tipY - wingLength * directionY
            // The side vector is the tangent turned 90°, so base ± side are two corners wingWidth
            // either side of the base. The head is 2 × wingWidth wide.
            val sideX = -directionY * wingWidth
            val sideY = directionX * wingWidth
            drawPath(
                path = Path().apply {
                    moveTo(tipX, tipY)
                    lineTo(baseX + sideX, baseY + sideY)
                    lineTo(baseX - sideX, baseY - sideY)
                    // Closing the path makes a triangle, which drawPath fills by default.
                    close()
                },
                color = caution,
            )
        }
    }
}
