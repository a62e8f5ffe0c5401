package com.meldetra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.meldetra.domain.Watched
import com.meldetra.ui.theme.Space

// Content of the reduced-motion demo: a full-size box that centres a row of three
// static demo frames, each sharing the row equally.
@Composable
private fun ReducedMotionDemoContent(watched: Watched) {
    // Filling the parent gives Alignment.Center room to centre the row vertically.
    Box(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = Space.sm),
            horizontalArrangement = Arrangement.spacedBy(Space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Each weight of 1f takes a third of the width left after the horizontal padding and
            // the two Space.sm gaps, so the frames stay equal whatever their content.
            StaticDemoFrame(watched, index = 0, modifier = Modifier.weight(1f))
            StaticDemoFrame(watched, index = 1, modifier = Modifier.weight(1f))
            StaticDemoFrame(watched, index = 2, modifier = Modifier.weight(1f))
        }
    }
}
