/*
 * Renders a 344 dp wide account card whose body depends on the Reading variant and whose footer
 * shows the reading's age and a Jupiter button. Panel picks the body, then stacks a divider and
 * the footer under it. LivePanelContent draws the first watched position as a ticket and up to two
 * more as tappable rows inside a weighted, scrollable column. Expansion state is not held here:
 * the caller passes the expanded address and receives toggle events, so only rows whose address
 * equals expandedPosition are open. Freshness feeds two separate flags: Stale dims live content,
 * while Unknown tints the footer.
 */
package com.meldetra.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.meldetra.R
import com.meldetra.domain.Freshness
import com.meldetra.domain.Reading
import com.meldetra.ui.PositionRow
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.stale
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

// The account panel on a raised surface.
// Live: up to 3 positions -- watched[0] is the flagship ticket,
// [1..2] are compact PositionRows that expand into a TrainLine.
// Unknown: the blocking copy in stale. NoPositions: calm empty state.

@Composable
fun Panel(
    reading: Reading,
    freshness: Freshness,
    ageSeconds: Long?,
    onOpenJupiter: () -> Unit,
    onMore: () -> Unit,
    expandedPosition: String? = null,
    onTogglePosition: (String) -> Unit = {},
    modifier: Modifier = Modifier,
    maxHeight: Dp? = null,
) {
    // The same shape goes to cardBorder and to Surface, so the border and the clipped background
    // share the 24 dp corners.
    val shape = RoundedCornerShape(24.dp)
    // Without maxHeight the card grows to fit its content; with it, heightIn caps the total height
    // and the weighted body below absorbs the shortfall.
    Surface(
        modifier = modifier
            .width(344.dp)
            .let { m -> if (maxHeight != null) m.heightIn(max = maxHeight) else m }
            .cardBorder(shape),
        shape = shape,
        color = raised,
        shadowElevation = 14.dp,
    ) {
        // spacedBy(0.dp) means all vertical gaps come from the explicit Spacers and dividers, not
        // from the arrangement.
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The Live body gets weight(1f, fill = false), so Compose measures the unweighted
            // spacers, divider and footer first and gives the body only the leftover height. This
            // keeps the footer visible under maxHeight, and the body can still be shorter than
            // that space.
            when (reading) {
                is Reading.Live -> LivePanelContent(
                    reading = reading,
                    stale = freshness == Freshness.Stale,
                    expandedPosition = expandedPosition,
                    onTogglePosition = onTogglePosition,
                    onMore = onMore,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // CouldNotCheck gets no position data at all, only the blocking copy.
                Reading.CouldNotCheck -> UnknownPanelContent()
                Reading.NoPositions -> Text(
                    stringResource(R.string.panel_no_positions),
                    color = textSecondary,
                    style = TypeRamp.caption,
                )
            }
            // Gap, 1 dp hairline, gap: 12 + 1 + 10 = 23 dp between body and footer for every
            // variant.
            Spacer(Modifier.height(12.dp))
            PanelDivider()
            Spacer(Modifier.height(10.dp))
            // lastChecked picks the "last checked" wording for CouldNotCheck and NoPositions, and
            // "updated" for Live. unknown tints the footer when freshness is Unknown or the check
            // failed, even if the reading itself is not stale.
            PanelFooter(
                ageSeconds = ageSeconds,
                lastChecked = reading == Reading.CouldNotCheck || reading == Reading.NoPositions,
                unknown = freshness == Freshness.Unknown || reading == Reading.CouldNotCheck,
                onOpenJupiter = onOpenJupiter,
            )
        }
    }
}

@Composable
private fun LivePanelContent(
    reading: Reading.Live,
    stale: Boolean,
    expandedPosition: String?,
    onTogglePosition: (String) -> Unit,
    onMore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // `return` leaves LivePanelContent from inside the inline Column, so a Live reading with
        // an empty list draws an empty body, while Panel still draws the footer.
        val flagship = reading.watched.firstOrNull() ?: return
        TicketCard(
            watched = flagship,
            title = stringResource(R.string.ticket_closest_to_liquidation),
            animateSample = false,
            stale = stale,
            perforated = true,
            closest = true,
            panelContent = true,
        )
        // Extra positions may take the remaining panel height and scroll internally.
        Column(
            Modifier.fillMaxWidth()
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Indices 1 and 2 only; a list of 5 renders rows for items 1 and 2 and counts the last
            // two as hidden below.
            for (w in reading.watched.drop(1).take(2)) {
                val address = w.position.address
                // Expansion is keyed by address string, not by list index, so it survives
                // reordering of the watched list.
                val expanded = expandedPosition == address
                PanelDivider()
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The whole padded row is the tap target; tapping sends the address up, and
                    // the caller decides whether it becomes the new expandedPosition.
                    PositionRow(
                        watched = w,
                        modifier = Modifier.clickable { onTogglePosition(address) }
                            .padding(horizontal = 10.dp),
                        stale = stale,
                    )
                    if (expanded) {
                        // travelled is converted to Float here; the prices are passed through
                        // unchanged.
                        TrainLine(
                            entry = w.position.entryPrice,
                            now = w.position.oraclePrice,
                            liq = w.position.liquidationPrice,
                            travelled = w.travelled.toFloat(),
                            level = w.level,
                            stale = stale,
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 4.dp),
                        )
                    }
                }
            }
            // Three positions are shown at most, so size 5 gives 2 hidden and any size up to 3
            // gives 0, which coerceAtLeast keeps from going negative.
            val hidden = (reading.watched.size - 3).coerceAtLeast(0)
            if (hidden > 0) {
                PanelDivider()
                Text(
                    stringResource(R.string.more_positions, hidden),
                    Modifier.clickable(onClick = onMore).padding(horizontal = 8.dp, vertical = 12.dp),
                    color = textSecondary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

@Composable
private fun UnknownPanelContent() {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.unknown_value),
            color = stale,
            style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.SemiBold),
        )
        Text(
            stringResource(R.string.panel_unknown_copy),
            Modifier.padding(top = 4.dp),
            color = textSecondary,
            style = TypeRamp.caption,
        )
    }
}

/**
 * A full-width 1 dp Spacer painted in the hairline colour stands in for a divider line.
 */
@Composable
private fun PanelDivider() =
    Spacer(Modifier.fillMaxWidth().height(1.dp).background(hairline))

// Left-aligned age of the reading and the Jupiter action.
@Composable
private fun PanelFooter(
    ageSeconds: Long?,
    lastChecked: Boolean,
    unknown: Boolean,
    onOpenJupiter: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no age, the weighted Spacer takes the free width instead of the text, so the
        // Jupiter button stays at the right edge either way.
        if (ageSeconds != null) {
            Text(
                stringResource(R.string.clock_glyph),
                color = if (unknown) stale else textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            // Ages under 60 s are shown in seconds; from 60 s on, integer division gives whole
            // minutes, e.g. 125 s shows as 2.
            val ageText = when {
                lastChecked && ageSeconds < 60 -> stringResource(R.string.panel_last_checked_seconds, ageSeconds)
                lastChecked -> stringResource(R.string.panel_last_checked_minutes, ageSeconds / 60)
                ageSeconds < 60 -> stringResource(R.string.panel_updated_seconds, ageSeconds)
                else -> stringResource(R.string.panel_updated_minutes, ageSeconds / 60)
            }
            // weight(1f) lets the age text fill the width between the clock glyph and the button,
            // pushing the button to the end.
            Text(
                ageText,
                Modifier.padding(start = 4.dp).weight(1f),
                color = if (unknown) stale else textSecondary,
                style = TypeRamp.caption,
            )
        } else {
            Spacer(Modifier.weight(1f))
        }
        // RoundedCornerShape(50) is a percentage, giving a pill. The colours are inverted:
        // textPrimary fill with the raised colour as text.
        Surface(
            onClick = onOpenJupiter,
            shape = RoundedCornerShape(50),
            color = textPrimary,
            contentColor = raised,
        ) {
            // The label is a literal rather than a string resource, so it is not localised.
            Text(
                "Jupiter",
                Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                style = TypeRamp.caption,
            )
        }
    }
}
