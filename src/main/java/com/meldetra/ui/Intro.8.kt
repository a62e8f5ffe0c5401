package com.meldetra.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.times
import androidx.compose.ui.zIndex
import com.meldetra.ui.components.CoinLogo
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Motion
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import kotlin.math.PI
import kotlinx.coroutines.delay

@Composable
private fun FanCoinStack(assets: List<String>, settled: Boolean, sequenceOffset: Int = 0) {
    val reduceMotion = LocalReducedMotion.current
    val animatedScope = LocalAnimatedScope.current
    // Motion runs only once settled and with an animated scope present, and never under reduced
    // motion. Otherwise drift stays 0 and icons start landed.
    val animating = !reduceMotion && animatedScope != null && settled
    // The phase sweeps 0 to 2π linearly every 2.4 s, so the loop wraps without a jump.
    val drift = if (animating) {
        rememberInfiniteTransition(label = "token-icon-drift").animateFloat(
            initialValue = 0f,
            targetValue = (2f * PI).toFloat(),
            animationSpec = infiniteRepeatable(tween(2_400, easing = LinearEasing)),
            label = "token-icon-drift-phase",
        ).value
    } else {
        0f
    }
    // Step and size by the stock tier when the row is all stocks.
    val allStock = assets.all { it in stockAssets }
    val cryptoSize = IllustrationSize.logo
    val size = if (allStock) IllustrationSize.stockLogo else cryptoSize
    // Each icon overlaps the previous one by Space.sm.
    val stepSpacing = size - Space.sm
    val density = LocalDensity.current
    // The width is (n - 1) steps plus one full icon, so three icons take two steps plus size.
    Box(
        modifier = Modifier
            .width((assets.size - 1) * stepSpacing + size)
            .height(size),
        contentAlignment = Alignment.TopStart,
    ) {
        assets.forEachIndexed { i, s ->
            // Per-icon progress: 0 = off-stack pose, 1 = landed. Keyed on the symbol
            // rather than the index. Starts at 0 when about to animate, otherwise 1.
            val progress = remember(s) { Animatable(if (animating) 0f else 1f) }
            LaunchedEffect(settled, animating, s) {
                // Without motion support the icon lands at once, even while not settled.
                if (reduceMotion || animatedScope == null) {
                    progress.snapTo(1f)
                } else if (!settled) {
                    progress.snapTo(0f)
                } else {
                    // Snapping to 0 first makes every restart replay from the off-stack pose
                    // instead of resuming partway.
                    progress.snapTo(0f)
                    // Staggered delay per slot, then a glide into the stack.
                    delay(((sequenceOffset + i) * 60).toLong())
                    progress.animateTo(1f, tween(350, easing = Motion.smoothOut))
                }
            }
            val slotModifier = Modifier
                .offset(x = stepSpacing * i)
            if (allStock) {
                CoinLogo(
                    symbol = s,
                    size = size,
                    modifier = slotModifier
                        .zIndex(i.toFloat())
                        .graphicsLayer {
                            fanCoinStackStockLayer(progress, density, animating, drift, i, assets, this)
                        },
                    innerPadding = IllustrationSize.stockLogoInset,
                    raised,
                    hairline,
                )
            } else {
                Box(
                    modifier = slotModifier
                        .size(size)
                        .zIndex(i.toFloat())
                        .graphicsLayer {
                            fanCoinStackPlainLayer(progress, density, animating, drift, i, assets, this)
                        }
                        .clip(CircleShape)
                        .background(raised)
                        .border(Space.xs / 2, raised, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    CoinLogo(s, size = cryptoSize)
                }
            }
        }
    }
}
private val stockAssets = setOf("SPCX", "SNDK", "SKHYNIX")
