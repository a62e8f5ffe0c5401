/*
 * Draws the intro's before/after card: two mock phones side by side. The left phone shows a dimmed
 * token list, a stale caption and a liquidation event card; the right phone shows the same list
 * with a bubble and a tag on top. BeforeAfterIllustration owns two Animatables, wipe and
 * bubbleReveal, and drives them from a LaunchedEffect keyed on settled. The content clips the
 * right phone to the wipe fraction and scales its bubble by the reveal. Each avatar that has a
 * symbol runs its own entrance delayed by its index, so skeleton rows, the event card logo and the
 * tag logo appear in turn, and LocalReducedMotion and LocalAnimatedScope decide everywhere whether
 * anything moves or is snapped to its end state.
 */
package com.meldetra.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.ui.components.Bubble
import com.meldetra.ui.components.CoinLogo
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Motion
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.danger
import com.meldetra.ui.theme.ground
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.staleText
import com.meldetra.ui.theme.staleTint
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary
import kotlin.comparisons.minOf
import kotlinx.coroutines.delay

/**
 * The before/after illustration for [watched], drawn on a raised card.
 *
 * When [settled] is true the wipe sweeps across, a light haptic tick follows and the bubbles are revealed.
 * When it is false, the wipe and the bubble reveal are reset to the start.
 *
 * Reduced motion (or no animated scope): the full wipe + reveal is skipped - the after-state is drawn straight away.
 */
@Composable
internal fun BeforeAfterIllustration(watched: Watched, settled: Boolean, modifier: Modifier) {
    val reducedMotion = LocalReducedMotion.current
    val animatedScope = LocalAnimatedScope.current
    val haptic = LocalHapticFeedback.current
    // canAnimate is true only when reduced motion is off and an animated scope is supplied. When
    // it is false, both Animatables start at 1, so the first frame already shows the finished
    // after-state instead of waiting for the effect to snap them.
    val canAnimate = !reducedMotion && animatedScope != null
    // wipe = 0 -> 1: the wipe line sweeping across. bubbleReveal = 0 -> 1: the bubbles being revealed.
    val wipe = remember { Animatable(if (canAnimate) 0f else 1f) }
    val bubbleReveal = remember { Animatable(if (canAnimate) 0f else 1f) }
    // Settling plays the full wipe + reveal; unsettling resets both to the start.
    LaunchedEffect(settled, canAnimate) {
        // The effect restarts whenever settled or canAnimate changes, which cancels any animation
        // still running. The !canAnimate branch is tested first, so turning on reduced motion wins
        // over settled.
        when {
            !canAnimate -> {
                wipe.snapTo(1f)
                bubbleReveal.snapTo(1f)
            }
            // Both values snap back to 0 before animating, so a repeated settle replays from the
            // start even if an earlier run finished or was cancelled midway. animateTo suspends,
            // so the haptic tick fires only after the 400 ms wipe ends, and the 350 ms reveal
            // starts only after that, about 750 ms in all.
            settled -> {
                wipe.snapTo(0f)
                bubbleReveal.snapTo(0f)
                // The wipe
                wipe.animateTo(1f, tween(400, easing = Motion.smoothOut))
                // Right after the wipe, a light haptic tick
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                // Then the bubbles are revealed
                bubbleReveal.animateTo(1f, tween(350, easing = Motion.smoothOut))
            }
            else -> {
                // Unsettled with motion allowed: the right phone is clipped away completely (wipe
                // 0) and its bubble is scaled to 0, ready for the next settle.
                wipe.snapTo(0f)
                bubbleReveal.snapTo(0f)
            }
        }
    }

    // cardBorder and the Surface use the same Radius.lg shape, so the border, the clip and the
    // shadow outline line up.
    Surface(
        modifier = modifier.cardBorder(RoundedCornerShape(Radius.lg)),
        shape = RoundedCornerShape(Radius.lg),
        color = raised,
        shadowElevation = Elevation.card,
    ) {
        // The Animatables themselves are passed down, not their values. wipe.value is read only
        // inside the draw lambda, so wipe frames just redraw the clip without recomposing;
        // bubbleReveal.value is read while composing the content.
        BeforeAfterIllustrationContent(watched, settled, bubbleReveal, wipe)
    }
}

// Lays out two mini phones side by side: one without the app and one with it.
@Composable
private fun BeforeAfterIllustrationContent(
    watched: Watched,
    settled: Boolean,
    bubbleReveal: Animatable<Float, AnimationVector1D>,
    wipeAnim: Animatable<Float, AnimationVector1D>,
) {
    // BoxWithConstraints supplies maxWidth and maxHeight, so each phone's width can respect both
    // the card's width and its height.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // widthBased is half of what is left after the two side paddings and the spacer between
        // the phones.
        val widthBased = (maxWidth - CardPadding.content * 2f - Space.sm) / 2f
        // heightBased is the height left for the phone frame after the top padding, the bottom
        // padding, one TypeRamp.label line for the phone label and the xs gap above the frame.
        val heightBased = maxHeight - Space.xxxl - CardPadding.content - with(LocalDensity.current) { TypeRamp.label.lineHeight.toDp() } - Space.xs
        // heightBased becomes a width through the normal frame's width/height ratio, and the
        // smaller result wins. For example, widthBased 140dp and heightBased 220dp give 220 ×
        // 0.5294118 ≈ 116.5dp, so the height sets the phone width.
        val phoneWidth = minOf(widthBased, heightBased * 0.5294118f)
        // Below miniPhoneCompactWidth the phones switch to compact mode: two-line micro labels, a
        // wider frame ratio, smaller padding and no caption pill.
        val compactIllustration = phoneWidth < IllustrationSize.miniPhoneCompactWidth
        // Compact labels use up to two TypeRamp.micro lines, so the compact height budget reserves
        // two micro lines in place of one label line.
        val compactHeightSurplus = with(LocalDensity.current) { TypeRamp.micro.lineHeight.toDp() * 2f }
        val aspect = if (compactIllustration) 0.6666667f else 0.5294118f
        // In compact mode the width is recomputed from the two-line label height and the compact
        // ratio, again capped by widthBased. Otherwise the first estimate is kept unchanged.
        val effectivePhoneWidth = if (compactIllustration) {
            minOf(widthBased, (maxHeight - Space.xxxl - CardPadding.content - compactHeightSurplus - Space.xs) * aspect)
        } else {
            phoneWidth
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = CardPadding.content,
                    top = Space.xxxl,
                    end = CardPadding.content,
                    bottom = CardPadding.content
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Left phone, without the app. It is never clipped by the wipe, so it is always drawn
            // in full.
            MiniPhone(
                label = stringResource(R.string.intro_without_meldetra),
                sample = watched,
                settled = settled,
                isWithMeldetra = false,
                bubbleAlpha = 1f,
                bubbleScale = 1f,
                compact = compactIllustration,
                phoneAspectRatio = aspect,
                modifier = Modifier.width(effectivePhoneWidth)
            )
            Spacer(Modifier.width(Space.sm))
            // Right phone. As bubbleReveal goes 0 → 1, bubbleAlpha runs 0.9 → 1 and bubbleScale
            // runs 0 → 1; at reveal 0.5 the bubble is at half scale and 0.95 alpha.
            MiniPhone(
                label = stringResource(R.string.intro_with_meldetra),
                sample = watched,
                settled = settled,
                isWithMeldetra = true,
                bubbleAlpha = bubbleReveal.value * 0.1f + 0.9f,
                bubbleScale = bubbleReveal.value,
                compact = compactIllustration,
                phoneAspectRatio = aspect,
                modifier = Modifier
                    .width(effectivePhoneWidth)
                    .drawWithContent {
                        // Reveal the phone from the left as wipeAnim advances.
                        clipRect(right = size.width * wipeAnim.value, bottom = size.height) {
                            // Only the strip left of width × wipe is drawn. At wipe 0.25 on a
                            // phone 120px wide, just the leftmost 30px show, while the layout size
                            // stays the same throughout.
                            this@drawWithContent.drawContent()
                        }
                    }
            )
        }
    }
}

// Tokens listed in the mock app skeleton of both mini phones.
private val beforeAfterTokenAssets = listOf("SOL", "ETH", "BTC", "JUP", "HYPE", "ZEC")

/**
 * One of the two mock phones. isWithMeldetra picks its content: a dimmed skeleton with the caption
 * and liquidation card, or a full-opacity skeleton with the bubble on top.
 */
@Composable
private fun MiniPhone(
    label: String,
    sample: Watched,
    settled: Boolean,
    isWithMeldetra: Boolean,
    bubbleScale: Float,
    bubbleAlpha: Float,
    compact: Boolean,
    phoneAspectRatio: Float,
    modifier: Modifier = Modifier,
) {
    // Any font scale above 1 counts as large. The caption may then wrap to three lines across the
    // full width, and the skeleton uses tighter spacing.
    val largeFont = LocalDensity.current.fontScale > 1.0f
    val phoneCaptionMaxLines = if (compact || largeFont) 3 else 1
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Compact labels switch to the smaller micro style with two lines, which matches the two
        // micro lines the parent reserves through compactHeightSurplus.
        Text(
            text = label,
            color = textSecondary,
            maxLines = if (compact) 2 else 1,
            style = if (compact) TypeRamp.micro else TypeRamp.label,
        )
        // The mock phone screen: the token skeleton and, without Meldetra, a caption and the liquidation event
        // card; with Meldetra, the bubble and its tag on top.
        val phoneShape = RoundedCornerShape(Radius.sm)
        // aspectRatio derives the frame height from the width the parent sets. clip comes before
        // background, so the ground colour stays inside the rounded shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = Space.xs)
                .aspectRatio(phoneAspectRatio)
                .clip(phoneShape)
                .background(ground)
                .cardBorder(phoneShape),
        ) {
            // The skeleton gets weight 1, so it takes whatever height the caption and the event
            // card leave, and those two follow it at the bottom of the frame.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(if (compact) Space.xs else CardPadding.inner),
                horizontalAlignment = Alignment.Start,
            ) {
                // Without the app the skeleton is drawn at 0.6 alpha so it looks dimmed; with the
                // app it is at full opacity.
                MiniAppSkeleton(
                    modifier = Modifier.weight(1f),
                    tokenAssets = beforeAfterTokenAssets,
                    settled = settled,
                    skeletonAlpha = if (isWithMeldetra) 1f else 0.6f,
                    compactSpacing = largeFont,
                )
                // The caption and the event card appear only on the left phone. Compact mode drops
                // the caption pill to save height, but the event card stays.
                if (!isWithMeldetra) {
                    if (!compact) {
                        // With large font the pill spans the full width, so its up to three lines
                        // wrap inside the frame instead of growing sideways.
                        CaptionPill(
                            stringResource(R.string.intro_last_checked_caption),
                            modifier = (if (largeFont) Modifier.fillMaxWidth() else Modifier)
                                .padding(top = Space.sm),
                            warn = true,
                            maxLines = phoneCaptionMaxLines,
                        )
                    }
                    LiquidatedEventCard(
                        modifier = Modifier.padding(top = Space.xs),
                        compact = compact,
                        settled = settled,
                    )
                }
            }
            // The bubble overlay is drawn after the column, so it sits above the skeleton.
            if (isWithMeldetra) {
                // BoxWithConstraints provides maxHeight, so the bubble's top offset is a share of
                // the frame height: 36% in normal mode and 0 in compact.
                BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                    // graphicsLayer scales around the layer's centre and leaves layout alone, so
                    // the bubble grows in place while its demoBubble size stays reserved. At
                    // bubbleScale 0.5 the drawn scale is 0.4.
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = maxHeight * (if (compact) 0f else 0.36f), end = IllustrationSize.hairline)
                            .graphicsLayer {
                                // A notch smaller than the real bubble (0.8×).
                                val s = bubbleScale * 0.8f
                                scaleX = s
                                scaleY = s
                                alpha = bubbleAlpha
                            }
                            .size(IllustrationSize.demoBubble),
                        contentAlignment = Alignment.TopCenter,
                    ) {
                        Bubble(sampleBubbleUi(sample))
                        // A pill tag with the token's logo and its LONG SOL label, overlapped onto the bubble's
                        // bottom edge.
                        Row(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .offset(y = Space.md)
                                .clip(CircleShape)
                                .background(textPrimary)
                                .padding(
                                    start = Space.xs / 2,
                                    top = Space.xs / 2,
                                    end = Space.sm / 2,
                                    bottom = Space.xs / 2,
                                ),
                            horizontalArrangement = Arrangement.spacedBy(Space.xs / 2),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Index beforeAfterTokenAssets.size + 1, which is 7, delays this logo
                            // past the skeleton avatars (0 to 5) and the event card avatar (6).
                            MiniAppAvatar(
                                symbol = "SOL",
                                size = IllustrationSize.bubbleTagLogo,
                                index = beforeAfterTokenAssets.size + 1,
                                settled = settled,
                            )
                            // The label uses the raised colour on a textPrimary pill, which
                            // inverts the usual text and background colours.
                            Text(
                                stringResource(R.string.bubble_tag_long, "SOL"),
                                color = raised,
                                maxLines = 1,
                                textAlign = TextAlign.Center,
                                style = TypeRamp.label,
                            )
                        }
                    }
                }
            }
        }
    }
}

// Placeholder layout: a header avatar row followed by five avatar rows with skeleton bars.
@Composable
internal fun MiniAppSkeleton(
    modifier: Modifier = Modifier,
    tokenAssets: List<String>? = null,
    settled: Boolean = false,
    skeletonAlpha: Float = 1f,
    compactSpacing: Boolean = false,
) {
    // A header row comes first, then five list rows; rows are spaced xs with large font and sm
    // otherwise.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(if (compactSpacing) Space.xs else Space.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = if (compactSpacing) Space.xs / 2 else Space.xs),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The header avatar takes the first asset. With null or empty tokenAssets, getOrNull
            // yields null and the avatar becomes a plain hairline circle.
            MiniAppAvatar(
                symbol = tokenAssets?.getOrNull(0),
                size = IllustrationSize.headerAvatar,
                index = 0,
                settled = settled,
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = Space.sm),
                verticalArrangement = Arrangement.spacedBy(Space.xs),
            ) {
                SkeletonBar(
                    modifier = Modifier
                        .fillMaxWidth(0.72f)
                        .height(IllustrationSize.skeletonMain),
                    alpha = skeletonAlpha,
                )
                SkeletonBar(
                    modifier = Modifier
                        .fillMaxWidth(0.45f)
                        .height(IllustrationSize.skeletonSmall),
                    alpha = skeletonAlpha,
                )
            }
            // A small dot at the end of the header row, faded together with the bars by
            // skeletonAlpha.
            Box(
                modifier = Modifier
                    .size(Space.xs)
                    .graphicsLayer(alpha = skeletonAlpha)
                    .clip(CircleShape)
                    .background(hairline),
            )
        }

        // List rows use avatar indices 1 to 5, after the header's 0, so the entrances run from top
        // to bottom.
        repeat(5) { index ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Symbols wrap around with (index + 1) % size. With the six default assets the
                // rows show assets 1 to 5; with three assets they show 1, 2, 0, 1, 2. takeIf turns
                // an empty list into null, which avoids a modulo by zero and gives placeholder
                // circles.
                MiniAppAvatar(
                    symbol = tokenAssets?.takeIf { it.isNotEmpty() }?.let { it[(index + 1) % it.size] },
                    size = IllustrationSize.skeletonAvatar,
                    index = index + 1,
                    settled = settled,
                )
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = Space.sm),
                    verticalArrangement = Arrangement.spacedBy(Space.xs),
                ) {
                    // Even rows get the longer 0.90 and 0.58 bars and odd rows the shorter 0.72
                    // and 0.43, so the list does not look uniform.
                    SkeletonBar(
                        modifier = Modifier
                            .fillMaxWidth(if (index % 2 == 0) 0.90f else 0.72f)
                            .height(IllustrationSize.skeletonMedium),
                        alpha = skeletonAlpha,
                    )
                    SkeletonBar(
                        modifier = Modifier
                            .fillMaxWidth(if (index % 2 == 0) 0.58f else 0.43f)
                            .height(IllustrationSize.skeletonSmall),
                        alpha = skeletonAlpha,
                    )
                }
            }
        }
    }
}

/**
 * Draws one coin logo with a delayed entrance, or a hairline circle when symbol is null. The null
 * case returns before any remember or effect, so placeholders hold no animation state.
 */
@Composable
private fun MiniAppAvatar(
    symbol: String?,
    size: Dp,
    index: Int,
    settled: Boolean,
) {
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
    // Progress is recreated when symbol or index changes. It starts at 0 only when it is about to
    // animate in, so an avatar that does not animate never flashes invisible.
    val introProgress = remember(symbol, index) { Animatable(if (animateIn) 0f else 1f) }
    // The effect restarts when settled, animateIn, symbol or index changes, which cancels a
    // pending delay or an animation still running.
    LaunchedEffect(settled, animateIn, symbol, index) {
        when {
            reduceMotion || avatarScope == null -> {
                introProgress.snapTo(1f)
            }

            // Unsettled with motion allowed hides the avatar again, so the next settle replays the
            // entrance.
            !settled -> {
                introProgress.snapTo(0f)
            }

            else -> {
                introProgress.snapTo(0f)
                // The delay grows linearly with index: avatar 3 waits 3 × Motion.IconStagger ms
                // before its 350 ms animation starts.
                delay((index * Motion.IconStagger).toLong())
                introProgress.animateTo(
                    1f,
                    animationSpec = tween(durationMillis = 350, easing = Motion.smoothOut),
                )
            }
        }
    }
    val density = LocalDensity.current
    // At progress 0 the avatar is invisible, shifted right by Space.sm and at 0.9 scale; at 1 it
    // rests at full alpha, no shift and scale 1. The value is read inside the layer block, so
    // animation frames update the layer without recomposition.
    val introModifier = Modifier.graphicsLayer {
        alpha = introProgress.value
        translationX = with(density) { (Space.sm * (1f - introProgress.value)).toPx() }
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
    // Clip and background come before padding, so the tint fills the padded area around the text
    // as a pill.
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

/**
 * A mock liquidation notice: a danger-coloured accent bar, a SOL avatar and two micro text lines,
 * in a raised card with the card elevation. Compact mode only narrows the horizontal padding.
 */
@Composable
private fun LiquidatedEventCard(modifier: Modifier = Modifier, compact: Boolean = false, settled: Boolean = false) {
    val shape = RoundedCornerShape(IllustrationSize.eventRadius)
    Surface(
        modifier = modifier.fillMaxWidth().cardBorder(shape),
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
            // Index beforeAfterTokenAssets.size, which is 6, starts this avatar's entrance right
            // after the last skeleton row (index 5).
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
