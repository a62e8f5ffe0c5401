package com.meldetra.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.ui.components.HeroFooter
import com.meldetra.ui.components.SecondaryPillButton
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.ground

/** How long each story page runs before the pager auto-advances. */
private const val INTRO_STORY_DURATION_MS = 7000

@Composable
fun IntroScreen(
    sample: Watched,
    onFinish: () -> Unit,
    initialPage: Int = 0,
    demoTimeMs: Long? = null,
) {
    // The literal 2 used below as "last page" depends on this count of 3.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { 3 })
    val scope = rememberCoroutineScope()
    val reduceMotion = LocalReducedMotion.current
    val liveMotionScope = LocalAnimatedScope.current
    // The pager auto-advances only when motion is allowed, no demo time is pinned and an animated
    // scope is present.
    val autoAdvance = !reduceMotion && demoTimeMs == null && liveMotionScope != null
    // Keyed on autoAdvance so the bar is rebuilt when that flips; it starts full when pages don't
    // advance on their own.
    val storyProgress = remember(autoAdvance) { Animatable(if (autoAdvance) 0f else 1f) }
    // Fill the story bar for the settled page, then move on unless the user already changed page.
    LaunchedEffect(pagerState.settledPage, autoAdvance) {
        val page = pagerState.settledPage
        // Index 2 is the last page, so it never auto-advances; its bar is shown full instead.
        if (!autoAdvance || page >= 2) {
            storyProgress.snapTo(1f)
            return@LaunchedEffect
        }
        // Changing settledPage restarts this effect and cancels any running fill, so each page's
        // bar starts again from zero.
        storyProgress.snapTo(0f)
        storyProgress.animateTo(1f, tween(INTRO_STORY_DURATION_MS, easing = LinearEasing))
        // After the full 7000 ms, advance only if the same page is still settled and no drag is
        // under way, so the timer never fights a user swipe.
        if (pagerState.settledPage == page && !pagerState.isScrollInProgress) {
            pagerState.animateScrollToPage(page + 1)
        }
    }
    // currentPage changes during a swipe, before settledPage, so the labels and Skip button react
    // before the pager settles.
    val page = pagerState.currentPage
    // A zero duration makes the label fades instant under reduced motion.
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
            IntroPage(
                pagerState = pagerState,
                sample = sample,
                demoTimeMs = demoTimeMs,
                autoAdvance = autoAdvance,
                storyProgress = storyProgress,
                page = index,
            )
        }

        val primaryLabel = stringResource(
            if (page == 2) R.string.intro_get_started else R.string.intro_continue,
        )
        HeroFooter(
            buttonLabel = primaryLabel,
            onButtonClick = { advanceIntro(page, onFinish, scope, pagerState) },
            secondaryAction = {
                AnimatedContent(
                    targetState = page == 2,
                    modifier = Modifier.fillMaxWidth(),
                    transitionSpec = {
                        fadeIn(animationSpec = tween(labelTransitionDurationMillis)) togetherWith
                            fadeOut(animationSpec = tween(labelTransitionDurationMillis))
                    },
                    label = "intro-primary-label",
                ) {
                    Box(modifier = Modifier.fillMaxWidth())
                }
            },
            metaAction = {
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
                        // Skip appears only while page < 2, that is on pages 0 and 1.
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

private val beforeAfterTokenAssets = listOf("SOL", "ETH", "BTC", "JUP", "HYPE", "ZEC")

private val stockAssets = setOf("SPCX", "SNDK", "SKHYNIX")
