/*
 * Renders one watched position as a card: a title, a large percentage distance, a gauge, a status
 * chip with a sentence, a divider and a TrainLine of entry, oracle and liquidation prices. A
 * single Animatable progress, running from 0 to 1, drives the distance text, the gauge fill and
 * the TrainLine's travelled value, so all three count up together when sampling is animated. The
 * stale flag replaces the level colour and text colours with Stale throughout. The panelContent
 * flag drops the card's own surface styling, and the perforated flag chooses between a dashed,
 * notched divider and a plain hairline.
 */
package com.meldetra.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.meldetra.R
import com.meldetra.domain.Level
import com.meldetra.domain.Watched
import com.meldetra.domain.distanceText
import com.meldetra.domain.sentence
import com.meldetra.ui.LocalAnimatedScope
import com.meldetra.ui.LocalReducedMotion
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.caution as Caution
import com.meldetra.ui.theme.danger as Danger
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.ground as Ground
import com.meldetra.ui.theme.hairline as Hairline
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Motion
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.raised as Raised
import com.meldetra.ui.theme.safe as Safe
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.stale as Stale
import com.meldetra.ui.theme.textPrimary as TextPrimary
import com.meldetra.ui.theme.TypeRamp

import kotlin.math.roundToInt

/**
 * Every parameter except watched and title has a default, so the bare call draws an
 * animation-free, non-stale, elevated card with the perforated divider.
 */
@Composable
fun TicketCard(
    watched: Watched,
    title: String,
    animateSample: Boolean = false,
    stale: Boolean = false,
    closest: Boolean = false,
    panelContent: Boolean = false,
    perforated: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val distance = distanceText(watched.distance)
    val reducedMotion = LocalReducedMotion.current
    val scope = LocalAnimatedScope.current
    // Animation runs only if the caller asks for it, reduced motion is off and an animated scope
    // is provided; a missing scope alone disables it.
    val shouldAnimate = animateSample && !reducedMotion && scope != null
    // remember has no keys, so this starting value is fixed at first composition; later changes to
    // shouldAnimate are handled by the effect below, not here.
    val sampleProgress = remember { Animatable(if (shouldAnimate) 0f else 1f) }
    // The effect restarts whenever either key changes, so toggling animation on replays the count
    // from zero rather than resuming.
    LaunchedEffect(shouldAnimate, animateSample) {
        // Snapping to 1 makes every value derived from progress show its final state, including
        // when animateSample is true but motion is reduced.
        if (!shouldAnimate) {
            sampleProgress.snapTo(1f)
            return@LaunchedEffect
        }
        sampleProgress.snapTo(0f)
        // The snap before animateTo resets a progress already left at 1 by an earlier run.
        sampleProgress.animateTo(1f, tween(Motion.TicketCount, easing = Motion.smoothOut))
    }
    // While the sample animation runs, the distance counts up from zero.
    val sampledDistance = distance.toFloatOrNull()
    // Only a numeric distance is scaled: "37" at progress 0.5 gives 18.5, rounded to "19"; "12.4"
    // at 0.5 shows "6", so decimals appear only once progress reaches 1.
    val displayedDistance =
        if (animateSample && sampledDistance != null && sampleProgress.value < 1f) {
            (sampledDistance * sampleProgress.value).roundToInt().toString()
        } else {
            distance
        }
    // Drift is scaled by the same progress; travelled 0.3 at progress 0.5 gives 0.15, and the
    // gauge below receives 0.85, ending at 0.7.
    val displayedDrift = watched.travelled.toFloat() * (if (animateSample) sampleProgress.value else 1f)
    // Staleness takes precedence over the level, so a stale Danger position is drawn in Stale, not
    // Danger.
    val color = when {
        stale -> Stale
        else -> when (watched.level) {
            Level.Safe -> Safe
            Level.Caution -> Caution
            Level.Danger -> Danger
        }
    }
    val shape = RoundedCornerShape(Radius.lg)
    // As panel content the card has no shadow, no cardBorder, a square shape and a transparent
    // surface, leaving only its layout and contents.
    val cardModifier = if (panelContent) {
        modifier.fillMaxWidth()
    } else {
        modifier
            .fillMaxWidth()
            .shadow(Elevation.card, shape, clip = false)
            .cardBorder(shape)
    }
    Surface(
        modifier = cardModifier,
        shape = if (panelContent) RoundedCornerShape(Space.none) else shape,
        color = if (panelContent) Color.Transparent else Raised,
    ) {
        Column {
            Column(modifier = Modifier.padding(CardPadding.hero)) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The weight lets the text column take the width the gauge leaves, so a long
                    // title ellipsizes instead of pushing the gauge off the row.
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = title,
                            style = TypeRamp.label,
                            color = if (stale) Stale else TextPrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.size(Space.xs))
                        Row(verticalAlignment = Alignment.Bottom) {
                            // Letter spacing tightens to -0.07em whenever the text has no dot,
                            // which includes every intermediate count-up value, and relaxes to 0em
                            // for a final decimal value.
                            Text(
                                text = displayedDistance,
                                style = MaterialTheme.typography.displayMedium.copy(
                                    fontSize = if (closest) 42.sp else 44.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    letterSpacing = if (displayedDistance.contains('.')) 0.em else (-0.07).em,
                                    lineHeight = 46.sp,
                                ),
                                color = if (stale) Stale else TextPrimary,
                                maxLines = 1,
                            )
                            // The percent sign is a separate Text so its smaller size and padding
                            // can align it to the bottom of the large number.
                            Text(
                                text = stringResource(R.string.percent_sign),
                                modifier = Modifier.padding(
                                    start = Space.ticketPercentStart,
                                    bottom = Space.ticketPercentBottom,
                                ),
                                style = MaterialTheme.typography.titleMedium.copy(
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Medium,
                                    letterSpacing = (-0.04).em,
                                ),
                                color = if (stale) Stale else TextPrimary,
                            )
                        }
                    }
                    // The gauge is fed the remaining fraction, 1 minus the animated drift, in the
                    // level or stale colour.
                    Gauge(
                        1f - displayedDrift,
                        color,
                        IllustrationSize.ticketGauge,
                        IllustrationSize.ticketGaugeStroke,
                        Modifier.padding(top = Space.ticketGaugeTop),
                    )
                }
                Row(
                    Modifier.padding(top = Space.ticketRowTop),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The chip gets a label only when stale; otherwise label is null.
                    StatusChip(
                        level = watched.level,
                        label = if (stale) stringResource(R.string.stale_label) else null,
                        stale = stale,
                    )
                    // The sentence built from watched is held to one line and ellipsized next to
                    // the chip.
                    Text(
                        text = sentence(watched), style = TypeRamp.row,
                        color = if (stale) Stale else TextPrimary,
                        modifier = Modifier.padding(start = Space.sm),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            if (perforated) {
                Box(Modifier.fillMaxWidth()) {
                    // The canvas is inset horizontally, so the dashed line spans only the padded
                    // width, with equal dash and gap lengths of ticketDashSize.
                    Canvas(
                        Modifier
                            .fillMaxWidth()
                            .height(IllustrationSize.hairline)
                            .padding(horizontal = Space.ticketDashInset)
                    ) {
                        drawLine(
                            color = Hairline,
                            start = Offset.Zero,
                            end = Offset(size.width, 0f),
                            strokeWidth = IllustrationSize.hairline.toPx(),
                            pathEffect = PathEffect.dashPathEffect(
                                floatArrayOf(
                                    Space.ticketDashSize.toPx(),
                                    Space.ticketDashSize.toPx()
                                )
                            )
                        )
                    }
                    // SpaceBetween pins the two Ground-filled circles to the left and right edges,
                    // drawn over the start of the Box where the dashed line sits.
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Box(
                            Modifier
                                .size(IllustrationSize.ticketPerforationSize)
                                .clip(CircleShape)
                                .background(Ground)
                        )
                        Box(
                            Modifier
                                .size(IllustrationSize.ticketPerforationSize)
                                .clip(CircleShape)
                                .background(Ground)
                        )
                    }
                }
            } else {
                // Without perforation, a solid hairline of the same height and colour separates
                // the header from the TrainLine.
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(IllustrationSize.hairline)
                        .background(Hairline)
                )
            }
            // TrainLine receives the same animated drift as the gauge, so its travelled position
            // moves in step with the distance count-up.
            TrainLine(
                entry = watched.position.entryPrice,
                now = watched.position.oraclePrice,
                liq = watched.position.liquidationPrice,
                travelled = displayedDrift,
                level = watched.level,
                stale = stale,
                modifier = Modifier.padding(horizontal = CardPadding.hero, vertical = Space.md),
            )
        }
    }
}
