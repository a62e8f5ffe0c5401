/*
 * Runs a three-page onboarding story in a horizontal pager, with a footer that holds a primary
 * button and a skip button. IntroScreen owns the pager state and one shared Animatable that fills
 * the story bar for the settled page and then advances the pager. Each page goes through
 * IntroScreenPage, which works out a clamped scroll offset. IntroPage then picks the title, body
 * and illustration by page index and shifts the illustration by that offset. The primary button
 * moves to the next page through IntroScreenPageTap, or finishes the intro on the last page.
 */
package com.meldetra.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.ui.components.HeroContent
import com.meldetra.ui.components.HeroFooter
import com.meldetra.ui.components.SecondaryPillButton
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.ground
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** How long each story page runs before the pager auto-advances. */
private const val INTRO_STORY_DURATION_MS = 7000

/**
 * Pages are indexed 0 to 2, and index 2 is treated as the last page throughout. Passing demoTimeMs
 * turns off auto-advance, and only the BubbleDemo page receives that value.
 */
@Composable
fun IntroScreen(
    watched: Watched,
    onFinish: () -> Unit,
    initialPage: Int = 0,
    demoTimeMs: Long? = null,
) {
    // The page count is fixed at 3, so every `page == 2` check and `page < 2` check below depends
    // on this number.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { 3 })
    val scope = rememberCoroutineScope()
    val reduceMotion = LocalReducedMotion.current
    val liveMotionScope = LocalAnimatedScope.current
    // Auto-advance needs reduced motion off, no demo time, and a non-null LocalAnimatedScope; if
    // any one of these fails, the story bar is shown full and never moves.
    val autoAdvance = !reduceMotion && demoTimeMs == null && liveMotionScope != null
    // The remember is keyed on autoAdvance, so a fresh Animatable is created when that flag flips.
    // It starts at 1f when not animating, so the bar is full from the first frame.
    val storyProgress = remember(autoAdvance) { Animatable(if (autoAdvance) 0f else 1f) }
    // Fill the story bar for the settled page, then move on unless the user already changed page.
    LaunchedEffect(pagerState.settledPage, autoAdvance) {
        val page = pagerState.settledPage
        // The last page has no next page, so the bar is filled at once and the effect ends.
        if (!autoAdvance || page >= 2) {
            storyProgress.snapTo(1f)
            return@LaunchedEffect
        }
        // The bar is reset to 0 on every settled page, so returning to an earlier page replays its
        // full 7000 ms.
        storyProgress.snapTo(0f)
        storyProgress.animateTo(1f, tween(INTRO_STORY_DURATION_MS, easing = LinearEasing))
        // A change of settledPage restarts this effect. This check also stops an advance while the
        // user is still dragging, since settledPage does not change during a drag.
        if (pagerState.settledPage == page && !pagerState.isScrollInProgress) {
            pagerState.animateScrollToPage(page + 1)
        }
    }
    // currentPage switches once a swipe passes the midpoint, so the footer labels change before
    // the page has settled.
    val page = pagerState.currentPage
    // A duration of 0 makes the label swaps instant when reduced motion is on.
    val labelTransitionDurationMillis = if (reduceMotion) 0 else 150

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ground)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(top = Space.screenTop, bottom = Space.screenBottom),
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) { index ->
            IntroScreenPage(
                pagerState = pagerState,
                watched = watched,
                demoTimeMs = demoTimeMs,
                animateStory = autoAdvance,
                storyProgress = storyProgress,
                page = index,
            )
        }

        val primaryLabel = stringResource(
            if (page == 2) R.string.intro_get_started else R.string.intro_continue,
        )
        HeroFooter(
            primaryText = primaryLabel,
            onPrimary = { IntroScreenPageTap(page, onFinish, scope, pagerState) },
            primaryLabelContent = {
                AnimatedContent(
                    targetState = page == 2,
                    modifier = Modifier.fillMaxWidth(),
                    transitionSpec = {
                        fadeIn(animationSpec = tween(labelTransitionDurationMillis)) togetherWith
                            fadeOut(animationSpec = tween(labelTransitionDurationMillis))
                    },
                    label = "intro-primary-label",
                    content = ComposableLambdas.Intro.primaryButtonLabel,
                )
            },
            secondaryContent = {
                AnimatedContent(
                    targetState = page < 2,
                    modifier = Modifier.fillMaxSize(),
                    transitionSpec = {
                        fadeIn(animationSpec = tween(labelTransitionDurationMillis)) togetherWith
                            fadeOut(animationSpec = tween(labelTransitionDurationMillis))
                    },
                    label = "intro-secondary-label",
                ) { canSkip ->
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Skip is only drawn before the last page. On page 2 the box stays empty,
                        // but it still takes up its space.
                        if (canSkip) SecondaryPillButton(stringResource(R.string.intro_skip), onFinish)
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Space.screenHorizontal),
        )
    }
}

@Composable
private fun PagerScope.IntroScreenPage(
    pagerState: PagerState,
    watched: Watched,
    demoTimeMs: Long?,
    animateStory: Boolean,
    storyProgress: Animatable<Float, AnimationVector1D>,
    page: Int,
) {
    // For example, with currentPage 0 and fraction 0.4, page 1 gets -1 + 0.4 = -0.6. With
    // currentPage 1 and fraction 0.25, page 0 gets 1.25, which is clamped to 1.
    val offset = (pagerState.currentPage - page + pagerState.currentPageOffsetFraction)
        .coerceIn(-1f, 1f)
    IntroPage(
        page = page,
        sample = watched,
        settled = pagerState.settledPage == page,
        pageOffset = offset,
        demoTimeMs = demoTimeMs,
        storyProgress = if (animateStory) storyProgress.value else 1f,
    )
}

// The last page finishes the intro; earlier pages advance the pager.
private fun IntroScreenPageTap(page: Int, onComplete: () -> Unit, scope: CoroutineScope, pagerState: PagerState) {
    // The launch runs in the screen's remembered scope, so the scroll outlives this plain,
    // non-composable call.
    if (page == 2) onComplete() else scope.launch { pagerState.animateScrollToPage(page + 1) }
}

@Composable
private fun IntroPage(
    page: Int,
    sample: Watched,
    settled: Boolean,
    pageOffset: Float,
    demoTimeMs: Long?,
    storyProgress: Float,
) {
    val reduceMotion = LocalReducedMotion.current
    val illustrationMod = Modifier.fillMaxSize().graphicsLayer {
        // The illustration moves 30% of the page shift. For example, an offset of -0.6 on a width
        // of 1000 px gives -180 px. With reduced motion it stays in place.
        translationX = if (reduceMotion) 0f else 0.3f * (pageOffset * size.width)
    }
    HeroContent(
        title = stringResource(
            when (page) {
                // Any index other than 0 or 1 falls through to the demo strings.
                0 -> R.string.intro_before_title
                1 -> R.string.intro_watches_title
                else -> R.string.intro_demo_title
            }
        ),
        body = stringResource(
            when (page) {
                0 -> R.string.intro_before_body
                1 -> R.string.intro_watches_body
                else -> R.string.intro_demo_body
            }
        ),
        hasHeroCard = true,
        storySegments = 3,
        storyPage = page,
        storyProgress = storyProgress,
        illustration = {
            when (page) {
                // The illustration modifier is built once per page. Only the first and last
                // illustrations receive the sample, and only the last receives the demo time.
                0 -> BeforeAfterIllustration(sample, settled, illustrationMod)
                1 -> CoverageIllustration(settled, illustrationMod)
                else -> BubbleDemo(sample, demoTimeMs, illustrationMod)
            }
        },
    )
}
