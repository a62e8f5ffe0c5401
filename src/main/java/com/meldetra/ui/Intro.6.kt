package com.meldetra.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.danger
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.sin

private val beforeAfterTokenAssets = listOf("SOL", "ETH", "BTC", "JUP", "HYPE", "ZEC")

/**
 * Compact mode narrows only the horizontal padding, to Space.xs. The vertical padding stays
 * Space.sm.
 */
@Composable
private fun LiquidatedEventCard(modifier: Modifier = Modifier, compact: Boolean = false, settled: Boolean = false) {
    val shape = RoundedCornerShape(IllustrationSize.eventRadius)
    Surface(
        modifier = cardBorder(modifier.fillMaxWidth(), shape),
        shape = shape,
        color = raised,
        shadowElevation = Elevation.card
    ) {
        Row(
            modifier = Modifier.padding(horizontal = if (compact) Space.xs else Space.sm, vertical = Space.sm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Box(
                Modifier
                    .width(IllustrationSize.eventAccent)
                    .height(Space.lg + Space.xs)
                    .clip(CircleShape)
                    .background(danger)
            )
            MiniAppAvatar("SOL", IllustrationSize.skeletonAvatar, beforeAfterTokenAssets.size, settled)
            Column(
                modifier = Modifier.padding(start = if (compact) Space.xs else Space.sm),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                Text(stringResource(R.string.intro_without_event), color = textPrimary, maxLines = 2, style = TypeRamp.micro)
                Text(stringResource(R.string.intro_without_event_time), color = textSecondary, maxLines = 1, style = TypeRamp.micro)
            }
        }
    }
}

@Composable
fun CoverageIllustration(settled: Boolean, modifier: Modifier, animateHighlight: Boolean = true) {
    // Highlight animation runs only when the caller allows it, the card is settled, reduced motion
    // is off and an animated scope is present. Otherwise phase stays 0, so start, progress and
    // glow are all 0.
    val shouldAnimateHighlight = animateHighlight && settled && !LocalReducedMotion.current && LocalAnimatedScope.current != null
    // Phase climbs linearly from 0 to 3 over 3600 ms and then restarts, giving each of the three
    // venues 1200 ms.
    val phase = if (shouldAnimateHighlight) {
        rememberInfiniteTransition(label = "venue-highlights")
            .animateFloat(
                initialValue = 0f,
                targetValue = 3f,
                animationSpec = infiniteRepeatable(tween(3600, easing = LinearEasing)),
                label = "venue-highlight-phase"
            )
            .value
    } else 0f
    // Index of the highlighted venue and how strongly it glows at this point of the cycle.
    val start = floor(phase).toInt().coerceIn(0, 2)
    // Fraction of the current venue's slot, in 0..1. For phase 1.5, start is 1 and progress is
    // 0.5. If phase lands exactly on 3, the clamp on start keeps it at 2 and progress becomes 1.
    val progress = phase - start
    // Glow rises and falls over each slot and peaks at 0.08 mid-slot: sin(0.5 × π) × 0.08 = 0.08.
    // The clamp keeps it from going below 0.
    val glow = (sin(progress * PI) * 0.08).toFloat().coerceAtLeast(0f)
    val shape = RoundedCornerShape(Radius.lg)
    Surface(
        modifier = cardBorder(modifier, shape),
        shape = shape,
        color = raised,
        shadowElevation = Elevation.card
    ) {
    }
}
