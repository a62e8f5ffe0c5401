/*
 * Shared Compose building blocks for screens: two full-width pill buttons that differ only in
 * their swapped fill and content colors, a chromeless text action, a status chip that maps a Level
 * or a stale flag to a tint, text color and default string, and two canvas-drawn glyphs. Sizes,
 * spacing, type and colors come from the theme objects, so theme changes restyle every caller.
 * None of these composables holds state; each renders from its parameters alone.
 */
package com.meldetra.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.meldetra.R
import com.meldetra.domain.Level
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.ScreenSize
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.cardBorder
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.staleTint
import com.meldetra.ui.theme.staleText
import com.meldetra.ui.theme.safeTint
import com.meldetra.ui.theme.safeText
import com.meldetra.ui.theme.cautionTint
import com.meldetra.ui.theme.cautionText
import com.meldetra.ui.theme.dangerTint
import com.meldetra.ui.theme.dangerText

/** Thin card-border outline in the given shape. */
internal fun Modifier.cardBorder(shape: Shape): Modifier =
    border(IllustrationSize.cardBorder, cardBorder, shape)

/** Primary call-to-action: full-width pill filled with the primary text color. */
@Composable
fun PillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = ScreenSize.primaryButtonHeight,
    leadingGlyph: String? = null,
    labelContent: (@Composable () -> Unit)? = null,
) {
    // Surface with onClick makes the whole pill clickable, with press feedback bounded by the pill
    // shape. The caller's modifier comes first, so fillMaxWidth fills within any width the caller
    // sets.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(height),
        shape = RoundedCornerShape(Radius.pill),
        color = textPrimary,
        contentColor = raised,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = CardPadding.hero),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The glyph and its gap come before either label form, so the glyph also shows beside
            // custom labelContent.
            if (leadingGlyph != null) {
                Text(text = leadingGlyph, style = TypeRamp.action)
                Spacer(Modifier.size(Space.sm))
            }
            // labelContent takes priority over text when both are given; text is then ignored but
            // still required.
            if (labelContent != null) {
                labelContent()
            } else {
                Text(text, style = TypeRamp.button, textAlign = TextAlign.Center)
            }
        }
    }
}

/** Secondary call-to-action: full-width pill on the raised surface color. */
@Composable
fun SecondaryPillButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = ScreenSize.primaryButtonHeight,
    labelContent: (@Composable () -> Unit)? = null,
) {
    // Same layout as PillButton with fill and content colors swapped, and with no leading glyph
    // option.
    Surface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(height),
        shape = RoundedCornerShape(Radius.pill),
        color = raised,
        contentColor = textPrimary,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = CardPadding.hero),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // As in PillButton, labelContent replaces the text label when both are given.
            if (labelContent != null) {
                labelContent()
            } else {
                Text(text, style = TypeRamp.button, textAlign = TextAlign.Center)
            }
        }
    }
}

/** Quiet text-style action — a label with no chrome, just press feedback clipped to a circle. */
@Composable
fun TextAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clip comes before clickable so press feedback stays inside the circle-clipped shape. Padding
    // comes after clickable, so the touch area includes the padding.
    Text(
        text = text,
        modifier = modifier
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = Space.lg, vertical = Space.md),
        color = textPrimary,
        style = TypeRamp.action,
    )
}

/** Safety status chip: one tinted solid color + label; a stale reading overrides the level. */
@Composable
fun StatusChip(
    level: Level,
    modifier: Modifier = Modifier,
    label: String? = null,
    stale: Boolean = false,
) {
    // The stale check runs before the level check, so a stale reading gets the stale tint, text
    // color and label for every level. For example, Level.Danger with stale = true renders as
    // stale. The when has no else branch, so it must cover every Level value, and a new value
    // needs a row here.
    val (tint, textColor, defaultLabel) =
        if (stale) {
            Triple(staleTint, staleText, R.string.stale_label)
        } else {
            when (level) {
                Level.Safe -> Triple(safeTint, safeText, R.string.level_safe)
                Level.Caution -> Triple(cautionTint, cautionText, R.string.level_caution)
                Level.Danger -> Triple(dangerTint, dangerText, R.string.level_danger)
            }
        }
    // An explicit label replaces only the text; the colors still follow the stale flag and the
    // level. Background follows clip, so the tint fills the rounded shape, and the padding sits
    // inside the tint.
    Text(
        text = label ?: stringResource(defaultLabel),
        modifier = modifier
            .clip(CircleShape)
            .background(tint)
            .padding(horizontal = Space.sm, vertical = Space.xs),
        color = textColor,
        style = TypeRamp.label,
    )
}

/** Shared brand glyph: disc in the primary text color with a white 300° arc at a size-relative 10% stroke,
 *  drawn on a canvas so it scales to any size. */
@Composable
fun BrandMark(
    modifier: Modifier = Modifier,
    size: Dp = IllustrationSize.brandMark,
) {
    // The Box clips to a circle and fills it, and the Canvas inside has the same size, so the arc
    // is centered on the disc.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(textPrimary),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(modifier = Modifier.size(size)) {
            // The inset and stroke scale with the canvas. For a 40 px canvas, inset is 8 and
            // stroke is 4, so the arc's bounds are 24×24 at (8, 8). The stroke is centered on the
            // path and spans 10 to 30 px.
            val minDim = this.size.minDimension
            val inset = minDim * 0.20f
            val stroke = minDim * 0.10f
            // Angles run clockwise from three o'clock. The arc runs from -30° through 300° and
            // ends at 270°, which leaves a 60° gap between twelve and two o'clock.
            drawArc(
                color = Color.White,
                startAngle = -30f,
                sweepAngle = 300f,
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = Size(this.size.width - inset * 2, this.size.height - inset * 2),
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )
        }
    }
}

/** Small monochrome stroke icon; [kind] selects which drawing is used. */
@Composable
fun LineIcon(
    kind: Int,
    modifier: Modifier = Modifier,
) {
    // Only 0 and 1 select specific drawings; any other value, including negatives, draws the
    // rounded rect with the check mark. The size is applied after the caller's modifier.
    Canvas(modifier = modifier.size(IllustrationSize.smallIcon)) {
        // The outline width is 0.375 of Space.xs, so an 8 px Space.xs gives a 3 px stroke. The
        // line strokes below use a fixed 1.5 dp and don't follow that token.
        val stroke = Stroke(width = Space.xs.toPx() * 0.375f, cap = StrokeCap.Round)
        // The ink is fixed here rather than read from the theme, so these icons don't change with
        // theme colors.
        val ink = Color(0xFF6B6862)
        val w = size.width
        val h = size.height
        // Every coordinate is a fraction of w and h, so each drawing scales with the icon size.
        when (kind) {
            0 -> { // arc + needle
                // With no topLeft or size, the arc's bounds are the whole canvas. It runs from
                // 205° to 335°, an upper arc centered on twelve o'clock.
                drawArc(ink, 205f, 130f, false, style = stroke)
                // The needle and the pivot dot below share the point (0.5w, 0.52h).
                drawLine(ink, Offset(w * 0.5f, h * 0.52f), Offset(w * 0.72f, h * 0.32f), 1.5.dp.toPx(), StrokeCap.Round)
                drawCircle(ink, 1.2.dp.toPx(), Offset(w * 0.5f, h * 0.52f))
            }
            1 -> { // arc + two bars
                // This arc runs from 190° to 350°, also centered on twelve o'clock but wider. The
                // two bars below it are centered horizontally at 0.78h and 0.9h.
                drawArc(ink, 190f, 160f, false, style = stroke)
                drawLine(ink, Offset(w * 0.32f, h * 0.78f), Offset(w * 0.68f, h * 0.78f), 1.5.dp.toPx(), StrokeCap.Round)
                drawLine(ink, Offset(w * 0.42f, h * 0.9f), Offset(w * 0.58f, h * 0.9f), 1.5.dp.toPx(), StrokeCap.Round)
            }
            else -> { // rounded rect + check mark
                // The rectangle spans 20% to 80% of the width and 14% to 86% of the height, so it
                // is centered on the canvas.
                drawRoundRect(
                    ink,
                    topLeft = Offset(w * 0.2f, h * 0.14f),
                    size = Size(w * 0.6f, h * 0.72f),
                    cornerRadius = CornerRadius(4.dp.toPx()),
                    style = stroke,
                )
                // Both segments meet at (0.47w, 0.6h), which forms the check mark's lower vertex.
                drawLine(ink, Offset(w * 0.37f, h * 0.5f), Offset(w * 0.47f, h * 0.6f), 1.5.dp.toPx(), StrokeCap.Round)
                drawLine(ink, Offset(w * 0.47f, h * 0.6f), Offset(w * 0.66f, h * 0.37f), 1.5.dp.toPx(), StrokeCap.Round)
            }
        }
    }
}
