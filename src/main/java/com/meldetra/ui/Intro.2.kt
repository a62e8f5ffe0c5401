package com.meldetra.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.ui.components.HeroContent
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun PagerScope.IntroScreenPage(
    pagerState: PagerState,
    watched: Watched,
    idleRing: Long?,
    animateStory: Boolean,
    ringEnergy: Animatable<Float, AnimationVector1D>,
    page: Int,
) {
    // Distance of this page from the visible scroll position, clamped to [-1, 1]. For example,
    // currentPage 1 with fraction 0.25 gives 1 - 2 + 0.25 = -0.75 for page 2, and pages two or
    // more away stay at ±1.
    val offset = (pagerState.currentPage - page + pagerState.currentPageOffsetFraction)
        .coerceIn(-1f, 1f)
    // Without story animation the step progress is shown as complete (1f).
    IntroPage(
        page = page,
        sample = watched,
        settled = pagerState.settledPage == page,
        pageOffset = offset,
        demoTimeMs = idleRing,
        storyProgress = if (animateStory) ringEnergy.value else 1f,
    )
}

// The last page finishes the intro; earlier pages advance the pager.
private fun IntroScreenPageTap(page: Int, onComplete: () -> Unit, scope: CoroutineScope, pagerState: PagerState) {
    // Page 2 must stay the last page, matching stepCount 3 and the else branches below.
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
        // The illustration shifts by 30% of the offset times the width, at most 0.3 × width.
        // Reduced motion keeps it still.
        translationX = if (reduceMotion) 0f else 0.3f * (pageOffset * size.width)
    }
    HeroContent(
        title = stringResource(
            when (page) {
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
        animateIn = true,
        stepCount = 3,
        stepIndex = page,
        stepProgress = storyProgress,
        hero = {
            when (page) {
                0 -> BeforeAfterIllustration(sample, settled, illustrationMod)
                1 -> CoverageIllustration(settled, illustrationMod)
                else -> BubbleDemo(sample, demoTimeMs, illustrationMod)
            }
        },
    )
}
