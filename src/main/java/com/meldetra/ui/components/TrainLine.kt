package com.meldetra.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.meldetra.R
import com.meldetra.domain.Level
import com.meldetra.domain.usd
import com.meldetra.ui.theme.caution as Caution
import com.meldetra.ui.theme.danger as Danger
import com.meldetra.ui.theme.hairline as Hairline
import com.meldetra.ui.theme.raised as Raised
import com.meldetra.ui.theme.safe as Safe
import com.meldetra.ui.theme.stale as Stale
import com.meldetra.ui.theme.textPrimary as TextPrimary
import com.meldetra.ui.theme.TypeRamp
import kotlin.math.roundToInt

/**
 * The train line: entry → now → liquidation. `travelled` (0..1) is how far price has
 * moved entry→liq; the dot sits there. Now / entry / liquidation are dollar labels; the
 * remaining part of the rail and the liq tick take the position's risk/stale accent.
 */
@Composable
fun TrainLine(
    entry: Double, now: Double, liq: Double, travelled: Float,
    level: Level, stale: Boolean = false, modifier: Modifier = Modifier,
) {
    // Stale overrides the risk colour for the remaining rail and the tick.
    val accent = if (stale) Stale
    else when (level) {
        Level.Safe -> Safe; Level.Caution -> Caution; Level.Danger -> Danger
    }
    // Stale also greys the traveled rail, the dot and the end prices.
    val ink = if (stale) Stale else TextPrimary
    val density = LocalDensity.current

    BoxWithConstraints(modifier.fillMaxWidth().height(66.dp)) {
        val wPx = with(density) { maxWidth.toPx() }
        // Out-of-range travelled pins the dot to an end. The Canvas also fills the width, so wPx
        // matches its size.width.
        val dotPx = wPx * travelled.coerceIn(0f, 1f)

        // The rail, at the line's row.
        Canvas(Modifier.fillMaxWidth().height(14.dp).align(Alignment.TopStart).offset(y = 24.dp)) {
            val y = size.height / 2
            val inset = 2.dp.toPx()
            val x0 = inset
            val x1 = size.width - inset
            // Clamp the dot's X to the inset so the rounded caps stay inside the canvas. At
            // travelled 0 the traveled segment has zero length.
            val dx = dotPx.coerceIn(x0, x1)
            val sw = 4.dp.toPx()
            drawLine(Hairline, Offset(x0, y), Offset(x1, y), sw, StrokeCap.Round) // full track
            drawLine(accent, Offset(dx, y), Offset(x1, y), sw, StrokeCap.Round)   // remaining (accent)
            // Ink is drawn last so its round cap at dx covers the accent segment's cap where the
            // two meet.
            drawLine(ink, Offset(x0, y), Offset(dx, y), sw, StrokeCap.Round)      // traveled (ink)
            // liquidation end-tick
            val tick = 7.dp.toPx()
            drawLine(accent, Offset(x1, y - tick), Offset(x1, y + tick), 2.dp.toPx(), StrokeCap.Round)
        }

        // The dot, under the line, centred on dotPx (its radius is the 3.dp padding).
        Box(
            Modifier.offset { IntOffset((dotPx - 3.dp.toPx()).roundToInt(), with(density) { 30.dp.roundToPx() }) }
                .clip(CircleShape).background(ink).padding(3.dp),
        )

        // The verbose price at the dot's X (pixel-measured, clamped into the track).
        Text(
            text = stringResource(R.string.train_now_price, usd(now)),
            modifier = Modifier
                .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    var x = dotPx - placeable.width / 2f
                    // Floored at 0 because coerceIn throws when max < min, which happens when the
                    // label is wider than the track.
                    val maxX = (wPx - placeable.width).coerceAtLeast(0f)
                    // Centre the label on the dot, then pin it inside the track. With wPx 300,
                    // label 80 and dot 290, x = 250 is pinned to maxX 220.
                    x = x.coerceIn(0f, maxX)
                    layout(placeable.width, placeable.height) { placeable.place(x.roundToInt(), 0) }
                }
                .clip(CircleShape).background(TextPrimary).padding(horizontal = 8.dp, vertical = 3.dp),
            color = Raised, maxLines = 1, style = TypeRamp.label,
        )

        // Entry (left) and liquidation (right) verbose prices at the ends.
        Row(
            Modifier.fillMaxWidth().align(Alignment.BottomStart),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top,
        ) {
            Text(stringResource(R.string.train_entry_price, usd(entry)), color = ink, style = TypeRamp.label)
            Text(stringResource(R.string.train_liquidation_price, usd(liq)), color = ink, style = TypeRamp.label)
        }
    }
}
