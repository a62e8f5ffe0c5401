package com.meldetra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.hairline

// Placeholder layout: a header avatar row followed by five avatar rows with skeleton bars.
@Composable
private fun MiniAppSkeleton(
    modifier: Modifier = Modifier,
    tokenAssets: List<String>? = null,
    settled: Boolean = false,
    skeletonAlpha: Float = 1f,
    compactSpacing: Boolean = false,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(if (compactSpacing) Space.xs else Space.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // Compact spacing halves the gap under the header, matching the smaller gap between rows.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = if (compactSpacing) Space.xs / 2 else Space.xs),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // getOrNull gives a null label for a null or empty list instead of throwing.
            MiniAppAvatar(
                label = tokenAssets?.getOrNull(0),
                size = IllustrationSize.headerAvatar,
                index = 0,
                settled = settled,
            )
            // weight(1f) gives the bars only the width left after the avatar and dot, so their
            // fillMaxWidth fractions are of that remainder.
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
            Box(
                modifier = Modifier
                    .size(Space.xs)
                    .graphicsLayer(alpha = skeletonAlpha)
                    .clip(CircleShape)
                    .background(hairline),
            )
        }

        // Row avatars take indices 1 to 5, so none repeats the header's 0.
        repeat(5) { index ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Row labels start at index 1 and wrap with modulo, so a short list repeats from
                // its start; with 3 labels the rows get 1, 2, 0, 1, 2. A null or empty list gives
                // a null label, and the isNotEmpty check keeps the modulo from dividing by zero.
                MiniAppAvatar(
                    label = tokenAssets?.takeIf { it.isNotEmpty() }?.let { it[(index + 1) % it.size] },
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
                    // Even rows use the wider widths (0.90 and 0.58) and odd rows the narrower
                    // ones (0.72 and 0.43), so neighbouring rows differ.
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
