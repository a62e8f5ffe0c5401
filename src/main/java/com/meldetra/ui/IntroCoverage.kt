/*
 * Draws the intro's coverage card: a row of three venue tiles whose backgrounds glow one after
 * another, then a fanned stack of crypto logos and one of stock logos, each with a caption.
 * CoverageIllustration runs an endless phase from 0 to 3, derives the active tile index and a sine
 * glow from it, and hands both to the content, which gives the glow to just one tile. Each
 * FanCoinStack runs its own drift phase and per-coin entrance Animatables, delayed by slot, and
 * the graphicsLayer helpers turn reveal and drift into alpha, offset, bob and scale. Reduced
 * motion, a missing animated scope or an unsettled card stop all movement.
 */
package com.meldetra.ui

import androidx.annotation.StringRes
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.times
import androidx.compose.ui.zIndex
import com.meldetra.R
import com.meldetra.ui.components.CoinLogo
import com.meldetra.ui.components.cardBorder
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
import com.meldetra.ui.theme.textSecondary
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.sin
import kotlin.ranges.coerceIn
import kotlinx.coroutines.delay

/**
 * Wraps the coverage content in a raised card. All highlight timing is computed here; the content
 * only receives the resulting index and glow.
 */
@Composable
fun CoverageIllustration(settled: Boolean, modifier: Modifier, animateHighlight: Boolean = true) {
    // Highlight animation runs only when the caller allows it, the card is settled, reduced motion
    // is off and an animated scope is present. Otherwise phase stays 0, so activeVenue, progress and
    // glow are all 0.
    val shouldAnimateHighlight = animateHighlight && settled && !LocalReducedMotion.current && LocalAnimatedScope.current != null
    // The phase moves linearly from 0 to 3 over 3600 ms and repeats, so each venue holds the
    // highlight for 1200 ms.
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
    val activeVenue = floor(phase).toInt().coerceIn(0, 2)
    // Fraction of the current venue's slot, in 0..1. For phase 1.5, activeVenue is 1 and progress is
    // 0.5. If phase lands exactly on 3, the clamp on activeVenue keeps it at 2 and progress becomes 1.
    val progress = phase - activeVenue
    // sin over 0..π is 0 at both edges of a slot and peaks in the middle, so glow is 0.08 at
    // progress 0.5 and about 0.057 at 0.25. coerceAtLeast keeps the result at 0 or above.
    val glow = (sin(progress * PI) * 0.08).toFloat().coerceAtLeast(0f)
    val shape = RoundedCornerShape(Radius.lg)
    Surface(
        modifier = modifier.cardBorder(shape),
        shape = shape,
        color = raised,
        shadowElevation = Elevation.card
    ) {
        // settled is passed as fanActive, so the coin stacks animate whenever the card is settled,
        // even when animateHighlight is false.
        CoverageIllustrationContent(shouldAnimateHighlight, activeVenue, glow, settled)
    }
}

// Content of the coverage illustration: venue tiles, then the crypto and stock coin stacks.
// Only the tile at activeVenue gets activeVenueGlow, and only while venueActive is set.
@Composable
private fun CoverageIllustrationContent(
    venueActive: Boolean,
    activeVenue: Int,
    activeVenueGlow: Float,
    fanActive: Boolean,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(CardPadding.content),
        verticalArrangement = Arrangement.spacedBy(Space.md),
    ) {
        Text(
            text = stringResource(R.string.intro_venues_label),
            style = TypeRamp.label,
            color = textSecondary,
        )
        // Each tile has weight 1, so the three split the row equally. The second and third tiles
        // both use the JUP logo with different captions.
        Row(horizontalArrangement = Arrangement.spacedBy(Space.sm)) {
            VenueTile(
                "SOL",
                R.string.intro_venue_solana,
                Modifier.weight(1f),
                if (venueActive && activeVenue == 0) activeVenueGlow else 0f,
            )
            VenueTile(
                "JUP",
                R.string.intro_venue_perps,
                Modifier.weight(1f),
                if (venueActive && activeVenue == 1) activeVenueGlow else 0f,
            )
            VenueTile(
                "JUP",
                R.string.intro_venue_beta,
                Modifier.weight(1f),
                if (venueActive && activeVenue == 2) activeVenueGlow else 0f,
            )
        }

        Text(
            text = stringResource(R.string.intro_crypto_label),
            style = TypeRamp.label,
            color = textSecondary,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The crypto stack uses the default sequenceOffset 0, so its first coin starts without
            // any delay.
            FanCoinStack(
                listOf("SOL", "ETH", "BTC", "JUP", "HYPE", "ZEC"),
                fanActive,
            )
            Text(
                text = stringResource(R.string.intro_crypto_assets),
                modifier = Modifier.weight(1f).padding(start = Space.sm),
                style = TypeRamp.caption,
                color = textPrimary,
            )
        }

        Text(
            text = stringResource(R.string.intro_stocks_label),
            style = TypeRamp.label,
            color = textSecondary,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // sequenceOffset 6 continues the stagger after the six crypto coins, so the first
            // stock coin waits six stagger steps.
            FanCoinStack(listOf("SPCX", "SNDK", "SKHYNIX"), fanActive, 6)
            Text(
                text = stringResource(R.string.intro_stock_names),
                modifier = Modifier.weight(1f).padding(start = Space.sm),
                style = TypeRamp.caption,
                color = textPrimary,
            )
        }
    }
}

// Venue tile: a coin logo above a caption, inside a clipped, tinted box
// whose height depends on the font scale.
@Composable
private fun VenueTile(asset: String, @StringRes nameResource: Int, modifier: Modifier = Modifier, pulseAlpha: Float = 0f) {
    // Any font scale above 1 picks the taller tile height, which leaves room for the two-line
    // caption.
    val fs = LocalDensity.current.fontScale
    val tileHeight = if (fs > 1.0f) IllustrationSize.venueHeightLarge else IllustrationSize.venueHeight
    // lerp moves the background from ground toward textPrimary by pulseAlpha: at the peak glow of
    // 0.08 it is 8% of the way, and at 0 it is plain ground.
    Column(
        modifier = modifier
            .height(tileHeight)
            .clip(RoundedCornerShape(Radius.sm))
            .background(lerp(ground, textPrimary, pulseAlpha))
            .padding(horizontal = Space.xs, vertical = Space.sm),
        verticalArrangement = Arrangement.spacedBy(Space.xs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CoinLogo(asset, IllustrationSize.venueLogo)
        Text(
            text = stringResource(nameResource),
            color = textPrimary,
            textAlign = TextAlign.Center,
            maxLines = 2,
            style = TypeRamp.caption,
        )
    }
}

/**
 * Lays the assets out as overlapping logos, one step apart, with later coins on top through
 * zIndex. Each coin has its own entrance Animatable, and while animating all coins share one drift
 * phase.
 */
@Composable
private fun FanCoinStack(assets: List<String>, settled: Boolean, sequenceOffset: Int = 0) {
    val reduceMotion = LocalReducedMotion.current
    val animatedScope = LocalAnimatedScope.current
    val animating = !reduceMotion && animatedScope != null && settled
    // drift goes linearly from 0 to 2π per Motion.IconDriftPeriod and repeats; when the stack is
    // not animating it stays at 0.
    val drift = if (animating) {
        rememberInfiniteTransition(label = "token-icon-drift").animateFloat(
            initialValue = 0f,
            targetValue = (2f * PI).toFloat(),
            animationSpec = infiniteRepeatable(tween(Motion.IconDriftPeriod, easing = LinearEasing)),
            label = "token-icon-drift-phase",
        ).value
    } else {
        0f
    }
    // Step and size by the stock tier when the row is all stocks.
    val allStock = assets.all { it in stockAssets }
    // A row counts as stock only if every asset is in stockAssets, so a mixed row uses the crypto
    // logo size.
    val cryptoSize = IllustrationSize.logo
    val size = if (allStock) IllustrationSize.stockLogo else cryptoSize
    // Each coin overlaps the one before it by Space.sm.
    val stepSpacing = size - Space.sm
    val density = LocalDensity.current
    // The width is (n − 1) steps plus one full logo, so the last coin ends at the box edge; three
    // stock logos need 2 × stepSpacing + size.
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
            // The branches follow the avatar order: no motion snaps to 1, unsettled hides the
            // coin, and settled replays from 0 after the slot's delay.
            LaunchedEffect(settled, animating, s) {
                if (reduceMotion || animatedScope == null) {
                    progress.snapTo(1f)
                } else if (!settled) {
                    progress.snapTo(0f)
                } else {
                    progress.snapTo(0f)
                    // Staggered delay per slot, then a glide into the stack.
                    delay(((sequenceOffset + i) * Motion.IconStagger).toLong())
                    progress.animateTo(1f, tween(350, easing = Motion.smoothOut))
                }
            }
            // The layout offset sets the coin's slot; the reveal shift and the drift are layer
            // transforms applied on top of it.
            val slotModifier = Modifier
                .offset(x = stepSpacing * i)
            // Stock coins pass the inset and colours to CoinLogo directly. Crypto coins get a Box
            // behind the logo with a raised circular background and border, and the layer
            // transform moves that Box together with the logo.
            if (allStock) {
                CoinLogo(
                    asset = s,
                    size = size,
                    modifier = slotModifier
                        .zIndex(i.toFloat())
                        .graphicsLayer {
                            fanCoinLayer(progress, density, animating, drift, i, assets)
                        },
                    imageInset = IllustrationSize.stockLogoInset,
                    raised,
                    hairline,
                )
            } else {
                Box(
                    modifier = slotModifier
                        .size(size)
                        .zIndex(i.toFloat())
                        .graphicsLayer {
                            fanCoinSecondLayer(progress, density, animating, drift, i, assets)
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
/**
 * A row whose assets are all in this set gets the stock logo size and step.
 */
private val stockAssets = setOf("SPCX", "SNDK", "SKHYNIX")

// Fades and slides a fan coin in; once fully revealed and drifting, it bobs on a sine wave
// whose phase is offset by the coin's position in the fan.
private fun GraphicsLayerScope.fanCoinLayer(
  reveal: Animatable<Float, AnimationVector1D>,
  density: Density,
  drifting: Boolean,
  driftPhase: Float,
  index: Int,
  coins: List<*>,
) {
  // These properties are set from a graphicsLayer block, so reveal and drift frames update the
  // layer without recomposition.
  alpha = reveal.value
  translationX = with(density) { (Space.sm * (1f - reveal.value)).toPx() }
  translationY =
    if (reveal.value >= 1f && drifting) {
      // The bob applies only once the reveal is complete, so it never overlaps the entrance slide.
      // Coin i's phase is shifted by i × 6.2831855 / size, so with six coins neighbours differ by
      // about 1.047 radians.
      with(density) { Motion.iconDriftAmplitude.toPx() } * sin(driftPhase + index * 6.2831855f / coins.size)
    } else {
      0f
    }
  // Scale runs from 0.9 at reveal 0 to 1 at reveal 1, matching the avatar entrance.
  scaleX = reveal.value * 0.1f + 0.9f
  scaleY = reveal.value * 0.1f + 0.9f
}

// Same reveal and drift as fanCoinLayer, for the second layer of each coin.
private fun GraphicsLayerScope.fanCoinSecondLayer(
  reveal: Animatable<Float, AnimationVector1D>,
  density: Density,
  drifting: Boolean,
  driftPhase: Float,
  index: Int,
  coins: List<*>,
) {
  // Applied to each crypto coin's backing Box, so the border ring fades, slides and bobs together
  // with the logo inside it.
  alpha = reveal.value
  translationX = with(density) { (Space.sm * (1f - reveal.value)).toPx() }
  translationY =
    if (reveal.value >= 1f && drifting) {
      with(density) { Motion.iconDriftAmplitude.toPx() } * sin(driftPhase + index * 6.2831855f / coins.size)
    } else {
      0f
    }
  scaleX = reveal.value * 0.1f + 0.9f
  scaleY = reveal.value * 0.1f + 0.9f
}
