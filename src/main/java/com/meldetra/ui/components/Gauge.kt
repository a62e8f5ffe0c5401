/*
 * Draws a circular gauge on a Canvas: a full track circle in the hairline color, then an arc in
 * the given color that starts at 12 o'clock and runs clockwise in proportion to cushion. The
 * drawing lambda is remembered on cushion, stroke and color. Diameter is applied through the
 * modifier, and the lambda reads the canvas size at draw time.
 */
package com.meldetra.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import com.meldetra.ui.theme.hairline

/**
 * Circular gauge: a full hairline track with an arc starting at 12 o'clock
 * whose sweep is [cushion] (clamped to 0..1) of a full turn.
 */
@Composable
fun Gauge(
    cushion: Float,
    color: Color,
    diameter: Dp,
    stroke: Dp,
    modifier: Modifier = Modifier,
) {
    val drawGauge = remember<DrawScope.() -> Unit>(cushion, stroke, color) {
        {
            val strokePx = stroke.toPx()
            // Inset by half the stroke so the arc stays inside the canvas.
            val inset = strokePx / 2f
            // For example, a 48px canvas with an 8px stroke gives a 40px box at (4,4), so the
            // stroke's outer edge touches 0 and 48.
            val arcSize = this.size.minDimension - strokePx
            val topLeft = Offset(inset, inset)
            val arcBoxSize = Size(arcSize, arcSize)

            drawArc(
                color = hairline,
                startAngle = 0f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = topLeft,
                size = arcBoxSize,
                style = Stroke(width = strokePx, cap = StrokeCap.Round),
            )
            // For example, cushion 0.25 gives 90°, which runs from 12 to 3 o'clock. Values above 1
            // draw a full ring.
            val sweep = cushion.coerceIn(0f, 1f) * 360f
            // When cushion is 0 or below, only the track is drawn.
            if (sweep > 0f) {
                drawArc(
                    color = color,
                    startAngle = -90f,
                    sweepAngle = sweep,
                    useCenter = false,
                    topLeft = topLeft,
                    size = arcBoxSize,
                    style = Stroke(width = strokePx, cap = StrokeCap.Round),
                )
            }
        }
    }

    Canvas(modifier = modifier.size(diameter), onDraw = drawGauge)
}
