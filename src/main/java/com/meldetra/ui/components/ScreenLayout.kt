/*
 * Builds the shared screen scaffolding: a header row, a two-segment step bar, two pinned footer
 * variants with optional pager dots, and two full-screen templates that combine them. HeroTemplate
 * puts HeroContent, weighted to fill the free height, above a HeroFooter. HeroContent measures its
 * text block first inside a SubcomposeLayout and then gives the remaining page height to
 * HeroVisual, and both scroll together as one column. FormTemplate stacks the header, an optional
 * StepProgress, a weighted scrolling content column and ScreenFooter. Wherever a header is built
 * from a step label, an explicit headerRight slot wins and the label text is the fallback.
 */
package com.meldetra.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

import com.meldetra.R
import com.meldetra.ui.LocalAnimatedScope
import com.meldetra.ui.LocalReducedMotion
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.HeroCardPalette
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.ScreenSize
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.WaveBandsSize
import com.meldetra.ui.theme.ground
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

// ─── Header ───────────────────────────────────────────────────────────────────
// Brand mark and app name on the left, optional trailing slot on the right.

@Composable
fun ScreenHeader(
    right: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    // The fixed header height is chained after the caller's modifier, so a custom modifier can
    // change the width but never the height.
    Row(
        modifier = modifier.height(ScreenSize.headerHeight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BrandMark()
        Text(
            text = stringResource(R.string.app_name),
            modifier = Modifier.padding(start = Space.sm),
            color = textPrimary,
            style = TypeRamp.brand,
        )
        // The weighted spacer takes all leftover width and pushes the optional right slot to the
        // trailing edge. When right is null, the brand mark and name simply stay at the start.
        Spacer(Modifier.weight(1f))
        right?.invoke()
    }
}

// ─── Step progress ────────────────────────────────────────────────────────────
// Two-segment bar: filled = completed, unfilled = remaining

@Composable
fun StepProgress(
    currentStep: Int,
    modifier: Modifier = Modifier,
) {
    // The segment count is fixed at two, and currentStep counts the completed segments. With 0
    // both segments are hairline, with 1 only the first is filled, and with 2 or more both are
    // filled. A negative value fills none.
    val steps = 2
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = Space.xs),
        horizontalArrangement = Arrangement.spacedBy(Space.xs),
        verticalAlignment = Alignment.Top,
    ) {
        // Each segment has weight 1f, so the two share the width equally after the xs gap between
        // them.
        repeat(steps) { index ->
            val done = index < currentStep
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(ScreenSize.progressHeight)
                    .clip(CircleShape)
                    .background(if (done) textPrimary else hairline)
            )
        }
    }
}

// ─── Shared footer ────────────────────────────────────────────────────────────
// Optional pager dots, a primary button and a centered secondary action,
// with a fade to the background drawn just above the footer.

@Composable
fun ScreenFooter(
    // Primary action
    primaryText: String? = null,
    onPrimary: (() -> Unit)? = null,
    primaryGlyph: String? = null,
    primaryLabelContent: (@Composable () -> Unit)? = null,
    // Optional pager dots rendered above the buttons
    pagerPage: Int? = null,
    // Secondary action (custom content, pill or text)
    secondaryContent: (@Composable () -> Unit)? = null,
    secondaryText: String? = null,
    onSecondary: (() -> Unit)? = null,
    // Renders the secondary action as a pill instead of a text action.
    secondaryPill: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // A Box is used so the fade overlay can be drawn over the Column without taking part in its
    // layout.
    Box(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            if (pagerPage != null) {
                // pagerPage selects one of three dots. A value outside 0..2 leaves every dot
                // inactive but still draws them.
                ScreenPagerDots(page = pagerPage)
            }

            // This gap is always emitted, even when there are no dots and no primary button.
            Spacer(Modifier.height(Space.footerDotsButton))

            // The button and the gap after it appear only when both the text and the callback are
            // non-null. If either is missing, both are skipped.
            if (primaryText != null && onPrimary != null) {
                PillButton(
                    text = primaryText,
                    onClick = onPrimary,
                    height = ScreenSize.primaryButtonHeight,
                    leadingGlyph = primaryGlyph,
                    labelContent = primaryLabelContent,
                )
                Spacer(Modifier.height(Space.footerButtonSecondary))
            }

            // Secondary action — centered in a fixed-height slot.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (secondaryPill) ScreenSize.heroSecondaryHeight else ScreenSize.secondaryHeight),
                contentAlignment = Alignment.Center,
            ) {
                // The branches are tried in order: custom content first, then the pill when
                // secondaryPill is set, then a text action. If none matches, the slot stays empty
                // but keeps its fixed height, so the footer height does not change.
                when {
                    secondaryContent != null -> secondaryContent()
                    // Pill variant
                    secondaryText != null && onSecondary != null && secondaryPill ->
                        SecondaryPillButton(text = secondaryText, onClick = onSecondary, height = ScreenSize.heroSecondaryHeight)
                    secondaryText != null && onSecondary != null ->
                        TextAction(text = secondaryText, onClick = onSecondary)
                }
            }
        }

        // One footerFade tall and shifted up by its own height, so it sits directly above
        // the footer: a vertical gradient from transparent `ground` into `ground` that fades
        // out content scrolling behind it.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(Space.footerFade)
                .offset(y = -Space.footerFade)
                .background(
                    Brush.verticalGradient(
                        listOf(ground.copy(alpha = 0f), ground),
                    ),
                ),
        )
    }
}

// ─── Story hero footer ────────────────────────────────────────────────────────
// Primary button and a centered secondary slot, without ScreenFooter's fade.

@Composable
fun HeroFooter(
    primaryText: String? = null,
    onPrimary: (() -> Unit)? = null,
    primaryGlyph: String? = null,
    primaryLabelContent: (@Composable () -> Unit)? = null,
    // Custom secondary slot, or a pill built from secondaryText/onSecondary.
    secondaryContent: (@Composable () -> Unit)? = null,
    secondaryText: String? = null,
    onSecondary: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Unlike ScreenFooter, this layout has no pager dots, no leading spacer and no fade overlay.
    Column(modifier = modifier.fillMaxWidth()) {
        if (primaryText != null && onPrimary != null) {
            // As in ScreenFooter, the primary button and its heroFooterButtonGap spacer are shown
            // only when both primaryText and onPrimary are non-null.
            PillButton(text = primaryText, onClick = onPrimary, height = ScreenSize.primaryButtonHeight, leadingGlyph = primaryGlyph, labelContent = primaryLabelContent)
            Spacer(Modifier.height(Space.heroFooterButtonGap))
        }
        // The secondary slot is always heroSecondaryHeight tall. A text secondary is always
        // rendered as a pill, here with SecondaryPillButton's own default height.
        Box(Modifier.fillMaxWidth().height(ScreenSize.heroSecondaryHeight), contentAlignment = Alignment.Center) {
            when {
                secondaryContent != null -> secondaryContent()
                secondaryText != null && onSecondary != null ->
                    SecondaryPillButton(secondaryText, onSecondary)
            }
        }
    }
}

/**
 * Draws three dots. The one matching page widens from dot to activeDot and uses textPrimary; the
 * others stay hairline.
 */
@Composable
private fun ScreenPagerDots(page: Int) {
    val reduceMotion = LocalReducedMotion.current
    val animatedScope = LocalAnimatedScope.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(ScreenSize.dot),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot count is fixed at three, independent of how many pages a caller has.
        repeat(3) { i ->
            val active = i == page
            // Animates only when motion is allowed and an animated scope is present.
            val width by animateDpAsState(
                targetValue = if (active) ScreenSize.activeDot else ScreenSize.dot,
                animationSpec = tween(durationMillis = if (!reduceMotion && animatedScope != null) 250 else 0),
                label = "screen-pager-dot",
            )
            // Each dot gets half of dotGap as padding on each side, so neighbouring dots end up
            // exactly dotGap apart.
            Box(
                modifier = Modifier
                    .padding(horizontal = Space.dotGap / 2f)
                    .size(width = width, height = ScreenSize.dot)
                    .clip(RoundedCornerShape(Space.xs))
                    .background(if (active) textPrimary else hairline),
            )
        }
    }
}

// ─── Hero template ────────────────────────────────────────────────────────────
// Scrolling hero visual and text above a pinned HeroFooter.

@Composable
fun HeroTemplate(
    title: String?,
    body: String? = null,
    hasHeroCard: Boolean = false,
    headerRight: (@Composable () -> Unit)? = null,
    stepLabel: String? = null,
    currentStep: Int = 0,
    storySegments: Int = 0,
    storyPage: Int = 0,
    storyProgress: Float = 1f,
    primaryText: String,
    onPrimary: () -> Unit,
    primaryGlyph: String? = null,
    secondaryContent: (@Composable () -> Unit)? = null,
    secondaryText: String? = null,
    onSecondary: (() -> Unit)? = null,
    illustration: @Composable BoxScope.(heroHeight: Dp) -> Unit,
    afterBody: @Composable ColumnScope.() -> Unit = {},
) {
    // Safe-drawing insets are applied first and the screen padding inside them. HeroContent is
    // weighted below, so HeroFooter stays pinned at the bottom and the content receives the rest
    // of the height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ground)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(top = Space.screenTop, bottom = Space.screenBottom),
    ) {
        // The height this weight gives is what HeroContent's BoxWithConstraints reads as the page
        // height when it sizes the hero.
        HeroContent(
            title = title,
            body = body,
            hasHeroCard = hasHeroCard,
            headerRight = headerRight,
            stepLabel = stepLabel,
            currentStep = currentStep,
            storySegments = storySegments,
            storyPage = storyPage,
            storyProgress = storyProgress,
            modifier = Modifier.weight(1f),
            illustration = illustration,
            afterBody = afterBody,
        )
        HeroFooter(
            primaryText = primaryText,
            onPrimary = onPrimary,
            primaryGlyph = primaryGlyph,
            secondaryContent = secondaryContent,
            secondaryText = secondaryText,
            onSecondary = onSecondary,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Space.screenHorizontal),
        )
    }
}

/**
 * Lays out a hero visual above a text block in one scrolling column. The text is measured first,
 * and the hero is then sized to fill whatever page height the text leaves.
 */
@Composable
fun HeroContent(
    title: String?,
    body: String? = null,
    hasHeroCard: Boolean = false,
    headerRight: (@Composable () -> Unit)? = null,
    stepLabel: String? = null,
    currentStep: Int = 0,
    storySegments: Int = 0,
    storyPage: Int = 0,
    storyProgress: Float = 1f,
    modifier: Modifier = Modifier,
    illustration: @Composable BoxScope.(heroHeight: Dp) -> Unit,
    afterBody: @Composable ColumnScope.() -> Unit = {},
) {
    // The scroll state is created outside BoxWithConstraints, so the same state is kept when the
    // constraints change and the inner content recomposes.
    val contentScrollState = rememberScrollState()
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // maxHeight here is the visible viewport height given to HeroContent, not the height of
        // the scrolled content.
        val pageHeight = maxHeight
        // Inside verticalScroll the layout receives an unbounded max height. For that reason every
        // height below is computed by hand from pageHeight rather than taken from constraints.
        SubcomposeLayout(modifier = Modifier.verticalScroll(contentScrollState)) { constraints ->
            // Width comes from the enclosing BoxWithConstraints, not the scroll child's constraints.
            val contentWidth = this@BoxWithConstraints.constraints.maxWidth
            // The text is measured with only a max width, so its height is its natural wrapped
            // height. That height is needed before the hero can be sized.
            val textPlaceable = subcompose(HeroTextSlot) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Space.screenHorizontal),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    if (title != null) {
                        Text(
                            text = title,
                            modifier = Modifier.fillMaxWidth(),
                            color = textPrimary,
                            textAlign = TextAlign.Center,
                            style = TypeRamp.title.copy(lineBreak = LineBreak.Heading),
                        )
                    }
                    if (body != null) {
                        Spacer(Modifier.height(Space.labelTitle))
                        Text(
                            text = body,
                            modifier = Modifier.fillMaxWidth(),
                            color = textSecondary,
                            textAlign = TextAlign.Center,
                            style = TypeRamp.body.copy(lineBreak = LineBreak.Heading),
                        )
                    }
                    afterBody()
                }
            }.single().measure(Constraints(maxWidth = contentWidth))
            // Both gaps are rounded to pixels once, so the measuring and placement steps use
            // identical values.
            val textTop = Space.heroTextTop.roundToPx()
            val textFooter = Space.heroTextFooter.roundToPx()
            // The hero takes whatever height the text leaves on the page, but never less than heroMin.
            val heroHeightPx = (pageHeight.roundToPx() - textPlaceable.height - textTop - textFooter)
                .coerceAtLeast(Space.heroMin.roundToPx())
            // The visual is subcomposed after the text so it can receive the computed height. For
            // example, with an 800 px page, 300 px of text, a 24 px textTop and a 16 px
            // textFooter, the hero gets 460 px. If the text were 700 px, the hero would be clamped
            // to heroMin instead.
            val visualPlaceable = subcompose(HeroVisualSlot) {
                HeroVisual(
                    heroHeight = heroHeightPx.toDp(),
                    hasHeroCard = hasHeroCard,
                    headerRight = headerRight,
                    stepLabel = stepLabel,
                    currentStep = currentStep,
                    storySegments = storySegments,
                    storyPage = storyPage,
                    storyProgress = storyProgress,
                    illustration = illustration,
                )
            }.single().measure(Constraints.fixed(contentWidth, heroHeightPx))
            // While the hero is not clamped, this total equals pageHeight exactly, so nothing
            // scrolls. Only when heroMin takes over does the content grow taller than the page and
            // become scrollable.
            layout(contentWidth, heroHeightPx + textTop + textPlaceable.height + textFooter) {
                // placeRelative mirrors the x position in right-to-left layouts. textFooter only
                // adds empty space below the text.
                visualPlaceable.placeRelative(0, 0)
                textPlaceable.placeRelative(0, heroHeightPx + textTop)
            }
        }
    }
}

/**
 * Renders the hero in one of two forms: a bordered card with wave bands and story progress, or a
 * plain column with the header and step bar. In both forms the illustration fills the space left
 * under the header.
 */
@Composable
private fun HeroVisual(
    heroHeight: Dp,
    hasHeroCard: Boolean,
    headerRight: (@Composable () -> Unit)?,
    stepLabel: String?,
    currentStep: Int,
    storySegments: Int,
    storyPage: Int,
    storyProgress: Float,
    illustration: @Composable BoxScope.(heroHeight: Dp) -> Unit,
) {
    if (hasHeroCard) {
        // The same shape is used for the clip and the border, so the border follows the rounded
        // corners.
        val shape = RoundedCornerShape(Radius.lg)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(heroHeight)
                .padding(horizontal = Space.heroCardHorizontal)
                .clip(shape)
                .background(HeroCardPalette.background)
                .border(IllustrationSize.cardBorder, HeroCardPalette.border, shape),
        ) {
            // The wave bands are drawn before the Column, so they sit behind the progress bar,
            // header and illustration.
            WaveBands(
                color = HeroCardPalette.wave,
                bandCount = 3,
                startFraction = 0.55f,
                thickness = WaveBandsSize.heroThickness,
                gap = WaveBandsSize.heroGap,
                bulge = WaveBandsSize.heroBulge,
                modifier = Modifier.fillMaxSize(),
            )
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(CardPadding.hero),
            ) {
                // storySegments takes priority. Otherwise a step label gives two segments,
                // matching StepProgress's two steps, and with neither there is no bar. In step
                // mode the active index is currentStep - 1. For example, currentStep 2 with the
                // default storyProgress of 1f fills segment 0 completely and segment 1 up to 1f.
                val segmentCount = when {
                    storySegments > 0 -> storySegments
                    stepLabel != null -> 2
                    else -> 0
                }
                if (segmentCount > 0) {
                    StoryProgress(
                        segmentCount = segmentCount,
                        activeSegment = if (storySegments > 0) storyPage else currentStep - 1,
                        progress = storyProgress,
                    )
                    Spacer(Modifier.height(Space.heroProgressHeader))
                }
                // The explicit headerRight is used first. Without it the step label is shown as
                // secondary text, and with neither the trailing slot is left empty.
                ScreenHeader(
                    right = headerRight
                        ?: if (stepLabel != null) {
                            { Text(text = stepLabel, color = textSecondary, style = TypeRamp.label) }
                        } else {
                            null
                        },
                )
                // The weight makes the illustration area take all card height that remains after
                // the progress bar and the header.
                HeroIllustrationArea(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    illustration = illustration,
                )
            }
        }
    } else {
        // The non-card form shows StepProgress under the header instead of StoryProgress, and has
        // no background or border.
        Column(modifier = Modifier.fillMaxWidth().height(heroHeight)) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Space.screenHorizontal),
            ) {
                ScreenHeader(
                    right = headerRight
                        ?: if (stepLabel != null) {
                            { Text(text = stepLabel, color = textSecondary, style = TypeRamp.label) }
                        } else {
                            null
                        },
                )
                // A step label adds the bar together with the stepContent gap. Without a label
                // only the headerContent gap is used.
                if (stepLabel != null) {
                    StepProgress(currentStep)
                    Spacer(Modifier.height(Space.stepContent))
                } else {
                    Spacer(Modifier.height(Space.headerContent))
                }
            }
            // Horizontal padding is applied here separately, because the padded column above wraps
            // only the header and its spacing.
            HeroIllustrationArea(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = Space.screenHorizontal),
                illustration = illustration,
            )
        }
    }
}

/**
 * Centers an illustration whose height is capped at heroIllustrationMax. The lambda receives this
 * capped height, not the full hero height.
 */
@Composable
private fun HeroIllustrationArea(
    modifier: Modifier,
    illustration: @Composable BoxScope.(heroHeight: Dp) -> Unit,
) {
    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.Center) {
        // For example, if the area is 400 dp tall and the cap is 280 dp, the illustration box is
        // 280 dp and is centered, leaving 60 dp above and below. If the area is shorter than the
        // cap, the box takes the full area height.
        val illustrationHeight = minOf(maxHeight, Space.heroIllustrationMax)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(illustrationHeight),
            contentAlignment = Alignment.Center,
        ) { illustration(illustrationHeight) }
    }
}

/**
 * Draws segmentCount equal-width tracks. Segments before the active one are full, the active one
 * shows progress, and later ones are empty.
 */
@Composable
private fun StoryProgress(
    segmentCount: Int,
    activeSegment: Int,
    progress: Float,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Space.storySegmentGap),
        verticalAlignment = Alignment.Top,
    ) {
        // progress is clamped to 0..1. For example, 3 segments with active 1 and progress 0.4 give
        // fills of 1, 0.4 and 0. An active index of -1 leaves every segment empty, and an index of
        // segmentCount or more fills them all.
        repeat(segmentCount) { i ->
            val fill = when {
                i < activeSegment -> 1f
                i == activeSegment -> progress.coerceIn(0f, 1f)
                else -> 0f
            }
            // The track is clipped to a capsule shape before the inner fill is drawn, so the end
            // of a partial fill is cut by the same rounded outline.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(ScreenSize.progressHeight)
                    .clip(CircleShape)
                    .background(HeroCardPalette.progressTrack),
            ) {
                // A zero fill composes no inner box at all, so only the bare track is drawn.
                if (fill > 0f) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(fill)
                            .fillMaxHeight()
                            .background(HeroCardPalette.progressFill),
                    )
                }
            }
        }
    }
}

/**
 * Scrollable form/list screen: fixed header (+ optional step progress), a scrolling [content]
 * slot, and the shared [ScreenFooter] pinned at the bottom.
 */
@Composable
fun FormTemplate(
    headerRight: (@Composable () -> Unit)? = null,
    stepLabel: String? = null,
    currentStep: Int = 0,
    primaryText: String? = null,
    onPrimary: (() -> Unit)? = null,
    primaryGlyph: String? = null,
    secondaryContent: (@Composable () -> Unit)? = null,
    secondaryText: String? = null,
    onSecondary: (() -> Unit)? = null,
    secondaryPill: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Here the horizontal screen padding is applied to the whole column, so the header, the
    // content and the footer share the same side margins.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ground)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(start = Space.screenHorizontal, top = Space.screenTop, end = Space.screenHorizontal, bottom = Space.screenBottom),
    ) {
        // The fallback is the same as in HeroVisual: an explicit headerRight wins, otherwise the
        // step label text is shown, otherwise the slot is left empty.
        ScreenHeader(
            right = headerRight
                ?: if (stepLabel != null) {
                    { Text(text = stepLabel, color = textSecondary, style = TypeRamp.label) }
                } else null,
        )
        if (stepLabel != null) {
            StepProgress(currentStep)
            Spacer(Modifier.height(Space.stepContent))
        } else {
            Spacer(Modifier.height(Space.headerContent))
        }
        // The weight holds the header and footer in place while only this column scrolls. Its
        // scroll state is remembered at this call site.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            content = content,
        )
        // ScreenFooter's fade is offset upward by its own height, so it overlaps the bottom of the
        // scrolling column above it.
        ScreenFooter(
            primaryText = primaryText,
            onPrimary = onPrimary,
            primaryGlyph = primaryGlyph,
            secondaryContent = secondaryContent,
            secondaryText = secondaryText,
            onSecondary = onSecondary,
            secondaryPill = secondaryPill,
        )
    }
}
