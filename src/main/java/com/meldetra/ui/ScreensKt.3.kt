package com.meldetra.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

/**
 * Content of the overlay onboarding card.
 *
 * Lays out one numbered row per step label resource in [steps], with an inline helper note
 * under the second step and a hairline divider between consecutive steps.
 */
@Composable
private fun overlayStepsCardContent(steps: List<Int>) {
    Column(modifier = Modifier.padding(CardPadding.content)) {
        steps.forEachIndexed { index, labelRes ->
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        // Every step row is at least the step-row height.
                        .heightIn(min = IllustrationSize.stepRowHeight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Numbered circle, sized to the step-number scale.
                    Box(
                        modifier =
                            Modifier
                                .size(IllustrationSize.stepNumberLarge)
                                .clip(CircleShape)
                                .background(textPrimary),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The shown number is one-based, so the step at index 2 displays "3"; the
                        // digit uses the raised color against the filled circle.
                        Text(
                            text = "${index + 1}",
                            style = TypeRamp.label,
                            color = raised,
                        )
                    }
                    Spacer(modifier = Modifier.width(Space.lg))
                    // Weight 1 gives the label column whatever width is left after the circle and
                    // spacer, so long labels wrap instead of pushing the row wider.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = stringResource(labelRes),
                            style = TypeRamp.row,
                            color = textPrimary,
                        )
                        // The second step carries an inline helper note directly under its label.
                        if (index == 1) {
                            Spacer(modifier = Modifier.height(Space.xs))
                            Text(
                                text = stringResource(R.string.overlay_settings_helper),
                                style = TypeRamp.caption,
                                color = textSecondary,
                            )
                        }
                    }
                }
                // Extra space under the helper note before the divider that follows it.
                if (index == 1) {
                    // The helper note is tied to position index 1, not to a resource, so
                    // reordering [steps] moves the note, and lists with fewer than two entries
                    // never show it.
                    Spacer(modifier = Modifier.height(Space.md))
                }
                // No divider follows the last step, so a single step has none and an empty list
                // draws only the card padding.
                if (index < steps.lastIndex) {
                    // Hairline divider between steps.
                    Canvas(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                // Starts at the label column, after the numbered circle and spacer.
                                .padding(start = IllustrationSize.stepNumberLarge + Space.lg)
                                .height(IllustrationSize.hairline),
                    ) {
                        // The line spans the full canvas width at the top edge, as thick as the
                        // canvas is tall.
                        drawLine(
                            color = hairline,
                            start = Offset(0f, 0f),
                            end = Offset(size.width, 0f),
                            strokeWidth = IllustrationSize.hairline.toPx(),
                        )
                    }
                }
            }
        }
    }
}
