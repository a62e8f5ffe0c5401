package com.meldetra.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.meldetra.ui.components.CoinLogo
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.Motion
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.staleTint
import com.meldetra.ui.theme.staleText
import com.meldetra.ui.theme.textSecondary
import com.meldetra.ui.theme.TypeRamp
import kotlinx.coroutines.delay

@Composable
private fun MiniAppAvatar(
    symbol: String?,
    size: Dp,
    index: Int,
    settled: Boolean,
) {
    // A missing symbol draws a plain hairline circle of the same size with no entrance animation.
    if (symbol == null) {
        Box(
            Modifier
                .size(size)
                .clip(CircleShape)
                .background(hairline),
        )
        return
    }
    // Staggered entrance: once settled, each avatar fades, slides and scales in after
    // a delay based on its index. With reduced motion or without an animated scope
    // the avatar is shown at rest straight away.
    val reduceMotion = LocalReducedMotion.current
    val avatarScope: AnimatedVisibilityScope? = LocalAnimatedScope.current
    val animateIn = !reduceMotion && avatarScope != null && settled
    // Keyed on symbol and index, so a new symbol or slot starts fresh. It begins at rest when it
    // won't animate, so there is no hidden first frame.
    val introProgress = remember(symbol, index) { Animatable(if (animateIn) 0f else 1f) }
    LaunchedEffect(settled, animateIn, symbol, index) {
        when {
            reduceMotion || avatarScope == null -> {
                introProgress.snapTo(1f)
            }

            // Until settled, the avatar stays fully hidden.
            !settled -> {
                introProgress.snapTo(0f)
            }

            else -> {
                // Reset to hidden before waiting, so a restarted effect never resumes from a
                // half-shown state.
                introProgress.snapTo(0f)
                // Stagger 60 ms per slot: index 3 waits 180 ms before animating.
                delay(index * 60L)
                introProgress.animateTo(
                    1f,
                    animationSpec = tween(durationMillis = 350, easing = Motion.smoothOut),
                )
            }
        }
    }
    val density = LocalDensity.current
    val introModifier = Modifier.graphicsLayer {
        alpha = introProgress.value
        // Slides in from the right: the offset is a full Space.sm at progress 0 and none at 1.
        translationX = with(density) { (Space.sm * (1f - introProgress.value)).toPx() }
        // Scale grows from 0.9 to 1.0; at progress 0.5 it is 0.95.
        val pop = 0.9f + 0.1f * introProgress.value
        scaleX = pop
        scaleY = pop
    }
    CoinLogo(symbol, size, introModifier)
}

// A rounded placeholder bar; alpha fades the whole bar.
@Composable
private fun SkeletonBar(modifier: Modifier = Modifier, alpha: Float = 1f) {
    Box(
        modifier
            .graphicsLayer(alpha = alpha)
            .clip(CircleShape)
            .background(staleTint),
    )
}

// Small rounded caption; the warn variant uses the stale colours.
@Composable
private fun CaptionPill(
    text: String,
    modifier: Modifier = Modifier,
    warn: Boolean = false,
    maxLines: Int = 1,
) {
    Text(
        text = text,
        modifier = modifier
            .clip(CircleShape)
            .background(if (warn) staleTint else raised)
            .padding(horizontal = Space.sm, vertical = Space.xs),
        style = TypeRamp.micro,
        color = if (warn) staleText else textSecondary,
        maxLines = maxLines,
    )
}
