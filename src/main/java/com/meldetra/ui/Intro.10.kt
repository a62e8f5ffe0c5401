package com.meldetra.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.domain.distanceText
import com.meldetra.ui.components.CoinLogo
import com.meldetra.ui.components.StatusChip
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.DemoLayout
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.danger
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

// Demo panel row with its progress track, and the reduced-motion demo card.

@Composable
private fun demoPanelContent(watched: Watched) {
    Column(modifier = Modifier.padding(CardPadding.inner)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CoinLogo(coin = watched.position.asset, size = DemoLayout.panelRowIcon)
            // The weight lets the name take the leftover width, which keeps the status chip at the
            // row's end.
            Text(
                text =
                    stringResource(
                        R.string.intro_demo_position_name,
                        watched.position.asset,
                        watched.position.side,
                    ),
                style = TypeRamp.row,
                color = textPrimary,
                maxLines = 1,
                modifier =
                    Modifier
                        .weight(1f)
                        .padding(start = Space.xs),
            )
            StatusChip(level = watched.level, distance = "${watched.distance.distanceText()}%")
        }
        // Track from the start point (left) to the danger point (right); the mark sits at the travelled fraction.
        val drawTrack: DrawScope.() -> Unit =
            remember(watched) {
                {
                    // The 10% inset on each side leaves room for the end dots so they are not
                    // clipped at the canvas edges.
                    val left = size.width * 0.1f
                    val right = size.width * 0.90f
                    val y = size.height * 0.6f
                    // Travelled is clamped to 0..1 so the mark never falls before the start dot or
                    // past the danger dot. With a width of 200, left is 20 and right is 180, so a
                    // travelled value of 0.5 puts the mark at 100.
                    val mark = left + (right - left) * watched.travelled.toFloat().coerceIn(0f, 1f)
                    drawLine(
                        color = hairline,
                        start = Offset(left, y),
                        end = Offset(right, y),
                        strokeWidth = IllustrationSize.demoTrackStroke.toPx(),
                    )
                    // Drawn after the full hairline track with the same stroke, so the coloured
                    // segment covers it up to the mark.
                    drawLine(
                        color = levelColor(watched.level),
                        start = Offset(left, y),
                        end = Offset(mark, y),
                        strokeWidth = IllustrationSize.demoTrackStroke.toPx(),
                    )
                    drawCircle(textSecondary, Space.xs.toPx() / 2, Offset(left, y))
                    // The mark's radius is 1.25 times the end dots' radius and it is drawn after
                    // the start dot, so it stays visible when travelled is 0.
                    drawCircle(
                        color = levelColor(watched.level),
                        radius = Space.xs.toPx() * 0.625f,
                        center = Offset(mark, y),
                    )
                    drawCircle(danger, Space.xs.toPx() / 2, Offset(right, y))
                }
            }
        Canvas(
            modifier = Modifier.fillMaxWidth().height(IllustrationSize.demoTrack).padding(top = Space.xs),
            onDraw = drawTrack,
        )
    }
}

@Composable
private fun ReducedMotionDemo(watched: Watched, modifier: Modifier = Modifier) {
    // The same rounded shape goes to the border and the surface so the outline follows the clipped
    // corners.
    Surface(
        modifier = modifier.cardBorder(RoundedCornerShape(Radius.lg)),
        shape = RoundedCornerShape(Radius.lg),
        color = raised,
        shadowElevation = Elevation.card,
    ) {
        reducedMotionDemoContent(watched)
    }
}
