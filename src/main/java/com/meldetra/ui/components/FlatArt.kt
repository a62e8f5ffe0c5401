package com.meldetra.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

/**
 * Horizontal {@code bandCount} bands drawn as soft wave curves, top to
 * bottom (swells that sway together). They start {@code startFraction} down
 * the field and are spaced {@code thickness + gap} apart, each bowing upward
 * by twice {@code bulge}. Equal thickness throughout.
 */
@Composable
fun WaveBands(
    color: Color,
    bandCount: Int,
    startFraction: Float,
    thickness: Dp,
    gap: Dp,
    bulge: Dp,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier) {
        val stroke = thickness.toPx()
        val step = (thickness + gap).toPx()
        val bowPx = bulge.toPx() * 2f
        for (i in 0 until bandCount.coerceAtLeast(0)) {
            // E.g. height 100px, startFraction 0.2, step 12px: bands at 20, 32 and 44px.
            val y = size.height * startFraction + i * step
            drawPath(
                path = Path().apply {
                    // The path runs 10% past each edge so the butt caps land outside the field.
                    moveTo(-size.width * 0.1f, y)
                    // The control point sits 2 × bulge above y, and a quadratic curve reaches half
                    // that at mid-width, so the apex is bulge above y.
                    quadraticTo(size.width * 0.5f, y - bowPx, size.width * 1.1f, y)
                },
                color = color,
                style = Stroke(width = stroke, cap = StrokeCap.Butt),
            )
        }
    }
}
