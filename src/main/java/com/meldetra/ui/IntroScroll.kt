/*
 * Advances a pager by animating to the page after the given one.
 */
package com.meldetra.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToNextPage(pagerState: PagerState, page: Int) {
    pagerState.animateScrollToPage(page + 1)
}
