package com.meldetra.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.ui.components.BrandMark
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

@Composable
private fun PositionListSection(list: List<Watched>, totalCount: Int) {
    Text(
        stringResource(R.string.positions_open_count, totalCount),
        color = textSecondary,
        style = TypeRamp.label,
    )
    Spacer(Modifier.height(Space.sm))
    Column(
        Modifier
            .clip(RoundedCornerShape(Radius.md))
            .background(raised)
            .cardBorder(RoundedCornerShape(Radius.md))
            .padding(horizontal = CardPadding.content),
    ) {
        // A divider goes above every row but the first, so three rows get two lines.
        list.forEachIndexed { index, watched ->
            // Hairline divider between consecutive rows
            if (index > 0) {
                Canvas(
                    Modifier
                        .fillMaxWidth()
                        .height(IllustrationSize.hairline),
                ) {
                    drawLine(
                        hairline,
                        start = Offset.Zero,
                        end = Offset(size.width, 0f),
                        strokeWidth = IllustrationSize.hairline.toPx(),
                    )
                }
            }
            PositionRow(watched)
        }
    }
}

/**
 * Bubble-status card: the brand mark, a title with the on/off status line, and a
 * switch track. Tapping the whole card toggles the bubble.
 */
@Composable
private fun BubbleStatusCard(bubbleOn: Boolean, onBubbleChange: (Boolean) -> Unit) {
    val shape = RoundedCornerShape(Radius.md)
    // Clip comes before background so the fill has rounded corners, and padding comes last so the
    // toggle's tap area covers the whole card, padding included.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(raised)
            .cardBorder(shape)
            .toggleable(
                value = bubbleOn,
                role = Role.Switch,
                onValueChange = onBubbleChange,
            )
            .padding(CardPadding.content),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BrandMark(size = IllustrationSize.smallIcon)
        // The weight takes the leftover width, which keeps the switch track at the end of the row.
        Column(Modifier.weight(1f).padding(start = Space.sm)) {
            Text(
                stringResource(R.string.bubble_title),
                color = textPrimary,
                style = TypeRamp.row,
            )
            Text(
                stringResource(if (bubbleOn) R.string.bubble_status_on else R.string.bubble_status_off),
                color = textSecondary,
                style = TypeRamp.caption,
            )
        }
        // Only the end values are passed: 1f when on, 0f when off.
        PermissionSwitchTrack(if (bubbleOn) 1f else 0f)
    }
}
