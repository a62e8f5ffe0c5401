package com.meldetra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.domain.distanceText
import com.meldetra.ui.components.CoinLogo
import com.meldetra.ui.components.StatusChip
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary
import com.meldetra.ui.theme.TypeRamp
import kotlin.collections.listOf
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

@Composable
fun PositionRow(
    watched: Watched,
    modifier: Modifier = Modifier,
    stale: Boolean = false,
) {
    // Leverage worked example: size 2500 over collateral 1000 is 2.5, which rounds to 3; size 400
    // over collateral 1000 is 0.4, which rounds to 0 and is raised to 1. Collateral of zero yields
    // an infinite or NaN ratio, and roundToInt throws on NaN.
    val pos = watched.position
    // Leverage as position size over collateral, never below 1x.
    val leverage = (pos.sizeUsd / pos.collateralUsd).roundToInt().coerceAtLeast(1)
    val sideLabel = stringResource(watched.level.stringId())
    // Only an exact "jupiter-beta" protocol selects the beta wording; every other value uses the
    // standard string.
    val rowDescription = if (pos.protocol == "jupiter-beta") {
        stringResource(R.string.position_details_beta, leverage, sideLabel)
    } else {
        stringResource(R.string.position_details, leverage, sideLabel)
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = Space.rowVertical),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CoinLogo(asset = pos.asset, size = IllustrationSize.rowLogo)
        // Weight gives this column the leftover width, so the chip and chevron keep their natural
        // size.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = Space.sm),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                stringResource(R.string.position_name, pos.asset, pos.side),
                style = TypeRamp.bodyStrong,
                color = textPrimary,
            )
            Text(
                rowDescription,
                style = TypeRamp.caption,
                color = textSecondary,
            )
        }
        // The percent sign is appended outside the string resources, after distanceText formats
        // the number.
        StatusChip(
            level = watched.level,
            text = watched.distance.distanceText() + "%",
            staleSnapshot = stale,
        )
        Text(
            stringResource(R.string.chevron_glyph),
            modifier = Modifier.padding(start = Space.sm),
            color = textSecondary,
            style = TypeRamp.action,
        )
    }
}

/**
 * Overlay setup steps card. Renders the three numbered steps inside a
 * bordered, raised Surface.
 */
@Composable
private fun OverlayStepsCard(modifier: Modifier = Modifier) {
    val stepStrings = listOf(
        R.string.overlay_step_one,
        R.string.overlay_step_two,
        R.string.overlay_step_three,
    )
    // Border and surface share one corner shape so the outline follows the rounded edges.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .cardBorder(RoundedCornerShape(Radius.md)),
        shape = RoundedCornerShape(Radius.md),
        color = raised,
        shadowElevation = Elevation.card,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Space.lg),
            verticalArrangement = Arrangement.spacedBy(Space.base),
        ) {
            // List order sets the numbering: index + 1 gives steps 1 to 3 as the format argument.
            stepStrings.forEachIndexed { index, resId ->
                Text(
                    text = stringResource(resId, index + 1),
                    style = TypeRamp.body,
                    color = textPrimary,
                    modifier = Modifier.semantics {
                        // Announces the same 1-based number that is passed into the visible step
                        // text.
                        contentDescription = "Step ${index + 1}"
                    },
                )
            }
        }
    }
}
