/*
 * Draws a 56 dp circular gauge bubble showing a short value with a percent sign, and a one-line
 * caption below it. The display state decides the ring colour, the fill, the text colour, the
 * caption and the single accessibility description that replaces all child semantics. When
 * `ui.rotation` holds entries, one entry is shown in place of `ui` itself, and with more than one
 * entry and motion allowed, a timer advances through them. Two motion gates apply: entries rotate
 * and the danger halo pulses only when reduced motion is off and an animated scope is provided.
 */
package com.meldetra.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.meldetra.R
import com.meldetra.ui.BubbleState
import com.meldetra.ui.BubbleUi
import com.meldetra.ui.LocalAnimatedScope
import com.meldetra.ui.LocalReducedMotion
import com.meldetra.ui.theme.Motion
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.caution
import com.meldetra.ui.theme.danger
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.safe
import com.meldetra.ui.theme.stale
import com.meldetra.ui.theme.textPrimary
import kotlinx.coroutines.delay

@Composable
fun Bubble(ui: BubbleUi, modifier: Modifier = Modifier) {
    // Rotation needs at least two entries and the same motion gate that `pulseEnabled` uses below;
    // a single entry just sits as the shown entry.
    val canRotate = ui.rotation.size > 1 && !LocalReducedMotion.current && LocalAnimatedScope.current != null
    // Keyed on the list, so a new rotation list starts again at its first entry.
    var rotationIndex by remember(ui.rotation) { mutableIntStateOf(0) }
    // The effect restarts whenever the gate or the list changes and resets the index first.
    // Because `canRotate` is captured when the effect starts, the loop only ends when the effect
    // is cancelled. With three entries the index goes 0, 1, 2, 0 at each interval.
    LaunchedEffect(canRotate, ui.rotation) {
        rotationIndex = 0
        while (canRotate) {
            delay(Motion.BubbleRotationInterval.toLong())
            rotationIndex = (rotationIndex + 1) % ui.rotation.size
        }
    }
    // The index is clamped into the list's range before use, so it can never read past the last
    // entry.
    val displayed = if (ui.rotation.isEmpty()) {
        ui
    } else {
        // Cycle through the rotation only when it can animate; otherwise show its first entry.
        if (canRotate) ui.rotation[rotationIndex.coerceIn(0, ui.rotation.lastIndex)] else ui.rotation.first()
    }
    val asset = displayed.asset
    val side = displayed.side
    // Idle always gets the no-positions text, while Unknown and Sample never get a caption. Other
    // states need a non-blank asset and a side of exactly "long" or "short"; any other side value
    // gives no caption.
    val tag = when {
        displayed.state == BubbleState.Idle -> stringResource(R.string.bubble_no_positions)
        displayed.state == BubbleState.Unknown || displayed.state == BubbleState.Sample -> null
        asset.isNullOrBlank() -> null
        side == "long" -> stringResource(R.string.bubble_tag_long, asset)
        side == "short" -> stringResource(R.string.bubble_tag_short, asset)
        else -> null
    }
    // Branch order matters, since the first match wins. Idle and Unknown have fixed texts. Sample
    // and Stale use their own templates when asset and side are both present, and fall back to
    // generic texts otherwise. All remaining states use the general template, or the unknown text
    // when asset or side is missing.
    val contentDescription = when {
        displayed.state == BubbleState.Idle ->
            stringResource(R.string.bubble_no_positions_content_description)
        displayed.state == BubbleState.Unknown ->
            stringResource(R.string.bubble_unknown_content_description)
        displayed.state == BubbleState.Sample && asset != null && side != null ->
            stringResource(
                R.string.bubble_sample_content_description,
                asset,
                side,
                displayed.value,
            )
        displayed.state == BubbleState.Sample ->
            stringResource(R.string.bubble_sample_description)
        displayed.state == BubbleState.Stale && asset != null && side != null ->
            stringResource(
                R.string.bubble_stale_content_description,
                asset,
                side,
                displayed.value,
            )
        displayed.state == BubbleState.Stale ->
            stringResource(R.string.bubble_unknown_content_description)
        asset != null && side != null ->
            stringResource(
                R.string.bubble_content_description,
                asset,
                side,
                displayed.value,
            )
        else -> stringResource(R.string.bubble_unknown_content_description)
    }
    // Sample borrows the safe colour. Stale, Idle and Unknown all share the stale colour.
    val ring = when (displayed.state) {
        BubbleState.Safe, BubbleState.Sample -> safe
        BubbleState.Caution -> caution
        BubbleState.Danger -> danger
        BubbleState.Stale, BubbleState.Idle, BubbleState.Unknown -> stale
    }
    // Danger inverts the bubble: the fill takes the danger colour, and the value text takes the
    // raised colour used as fill elsewhere.
    val fill = if (displayed.state == BubbleState.Danger) danger else raised
    val valueColor = if (displayed.state == BubbleState.Danger) raised else textPrimary
    // Only the first four characters are shown, so "12.75" displays as "12.7" and "100.0" as
    // "100.".
    val value = displayed.value.take(4)
    // The slide distance is converted to pixels once per composition. New content enters from this
    // far below and old content leaves the same distance upward.
    val slide = with(LocalDensity.current) { Motion.bubblePositionSlide.roundToPx() }
    // A state change fades the ring to its new colour over 300 ms instead of switching at once.
    val ringColor by animateColorAsState(
        ring,
        tween(300),
        label = "bubble-ring",
    )

    // Idle keeps its caption with no asset. Any other state needs both an asset and a caption
    // text, and Stale greys the caption with the stale colour.
    val token = when {
        displayed.state == BubbleState.Idle && tag != null -> BubbleTag(null, tag, textPrimary)
        asset == null || tag == null -> null
        else -> BubbleTag(
            asset = asset,
            text = tag,
            color = if (displayed.state == BubbleState.Stale) stale else textPrimary,
        )
    }

    // The pulse progress runs from 0 to 1 and is remembered across recompositions, so only the
    // effect below moves it.
    val pulse = remember { Animatable(0f) }
    val pulseEnabled = !LocalReducedMotion.current && LocalAnimatedScope.current != null
    // Snapping to 0 first stops an interrupted pulse from leaving the halo half visible. An
    // enabled danger pulse then runs three rise-and-fall cycles of 1.2 s each, 7.2 s in all, and
    // rests at 0.
    LaunchedEffect(displayed.state, displayed.animateDanger, pulseEnabled) {
        pulse.snapTo(0f)
        if (!pulseEnabled || displayed.state != BubbleState.Danger || !displayed.animateDanger) return@LaunchedEffect
        repeat(3) {
            pulse.animateTo(1f, tween(1_200))
            pulse.animateTo(0f, tween(1_200))
        }
    }

    // Clearing child semantics means a screen reader hears only the composed description, not the
    // value, percent or caption texts.
    Column(
        modifier = modifier.clearAndSetSemantics { this.contentDescription = contentDescription },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(modifier = Modifier.size(56.dp), contentAlignment = Alignment.Center) {
            if (displayed.state == BubbleState.Danger) {
                // The halo is drawn before the bubble, so it sits behind it. At full pulse it
                // reaches 22% opacity and 1.2 times scale, about 67 dp across.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            // These reads happen inside the layer block, so pulse frames update
                            // the layer without recomposing.
                            alpha = pulse.value * 0.22f
                            scaleX = 1f + pulse.value * 0.2f
                            scaleY = 1f + pulse.value * 0.2f
                        }
                        .background(danger, CircleShape),
                )
            }
            // The shadow comes before the clip, and with `clip = false`, so it is cast outside the
            // circle rather than cut off by it.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .shadow(6.dp, CircleShape, clip = false)
                    .clip(CircleShape)
                    .background(fill),
                contentAlignment = Alignment.Center,
            ) {
                // Idle shows a full ring.
                val cushion = if (displayed.state == BubbleState.Idle) 1f else displayed.cushion
                Gauge(cushion, ringColor, 56.dp, 2.dp)
                // Squeezing the row to 85% width helps four characters and the percent sign fit
                // inside the circle.
                Row(
                    modifier = Modifier
                        .graphicsLayer(scaleX = 0.85f)
                        .padding(horizontal = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    val density = LocalDensity.current
                    // The font scale is forced to 1 so that user text-size settings cannot push
                    // the value out of the fixed 56 dp circle.
                    CompositionLocalProvider(LocalDensity provides Density(density.density, 1f)) {
                        // Only a change in the shortened value triggers the slide. Values without
                        // a decimal point get tighter letter spacing, so whole numbers sit closer
                        // together.
                        AnimatedContent(
                            targetState = value,
                            contentAlignment = Alignment.Center,
                            transitionSpec = {
                                (fadeIn(tween(Motion.BubblePositionChange, easing = Motion.smoothOut)) +
                                    slideInVertically(tween(Motion.BubblePositionChange, easing = Motion.smoothOut)) { slide })
                                    .togetherWith(fadeOut(tween(Motion.BubblePositionChange, easing = Motion.smoothOut)) +
                                        slideOutVertically(tween(Motion.BubblePositionChange, easing = Motion.smoothOut)) { -slide })
                            },
                            label = "bubble-value",
                        ) { target ->
                            Text(
                                target,
                                color = valueColor,
                                style = MaterialTheme.typography.titleMedium.copy(
                                    fontSize = 19.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    letterSpacing = if (target.contains('.')) 0.em else (-0.06).em,
                                ),
                                maxLines = 1,
                            )
                        }

                        // Unknown and Idle show the value text alone, with no percent sign.
                        if (displayed.state != BubbleState.Unknown && displayed.state != BubbleState.Idle) {
                            Text(
                                stringResource(R.string.percent_sign),
                                color = valueColor,
                                style = TypeRamp.label.copy(
                                    letterSpacing = (-0.04).em,
                                ),
                            )
                        }
                    }
                }
            }

            // The stale badge is an 18 dp circle pinned to the bottom-end corner and nudged 4 dp
            // outward in both directions so it overlaps the bubble's edge. Its raised-colour
            // border separates it from the ring.
            if (displayed.state == BubbleState.Stale) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .offset(4.dp, (-4).dp)
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(stale)
                        .border(2.dp, raised, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // The glyph comes from a string resource and is drawn in the raised colour so
                    // it stands out on the stale background.
                    Text(stringResource(R.string.clock_glyph), color = raised, style = TypeRamp.caption)
                }
            }
        }

        // Keep the token slot present and one-line so the bubble never resizes;
        // it is fully transparent when there is no token.
        AnimatedContent(
            targetState = token,
            contentAlignment = Alignment.Center,
            transitionSpec = {
                (fadeIn(tween(Motion.BubblePositionChange, easing = Motion.smoothOut)) +
                    slideInVertically(tween(Motion.BubblePositionChange, easing = Motion.smoothOut)) { slide })
                    .togetherWith(fadeOut(tween(Motion.BubblePositionChange, easing = Motion.smoothOut)) +
                        slideOutVertically(tween(Motion.BubblePositionChange, easing = Motion.smoothOut)) { -slide })
            },
            label = "bubble-token",
        ) { target ->
            Text(
                target?.text ?: "",
                modifier = Modifier.alpha(if (target == null) 0f else 1f),
                color = target?.color ?: textPrimary,
                style = TypeRamp.caption,
                maxLines = 1,
            )
        }
    }
}
