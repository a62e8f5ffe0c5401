package com.meldetra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import com.meldetra.R
import com.meldetra.domain.Level
import com.meldetra.domain.Watched
import com.meldetra.domain.distanceText
import com.meldetra.ui.theme.DemoLayout
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.caution
import com.meldetra.ui.theme.danger
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.safe
import com.meldetra.ui.theme.textPrimary

/**
 * The third value is the complement of travelled: 0.3 gives 0.7.
 */
fun sampleBubbleUi(sample: Watched): BubbleUi =
    BubbleUi(
        distanceText(sample.distance),
        BubbleState.Sample,
        1f - sample.travelled.toFloat(),
        false,
        sample.position.asset,
        sample.position.side
    )

private fun levelColor(level: Level): Color =
    when (level) {
        Level.Safe -> safe
        Level.Caution -> caution
        Level.Danger -> danger
    }

/** 시연에서 숨기기 대상을 나타내는 원형 표식입니다. */
@Composable
private fun HideTarget(modifier: Modifier = Modifier, size: Dp = IllustrationSize.hideTarget) {
    Box(
        modifier =
            modifier
                .size(size)
                .clip(CircleShape)
                .background(textPrimary.copy(alpha = 0.8f)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            stringResource(R.string.hide_glyph),
            color = raised,
            style = TypeRamp.bodyStrong.copy(fontSize = 20.sp, lineHeight = 24.sp)
        )
    }
}

/** 시연에서 보여 주는 손가락 표식입니다. */
@Composable
private fun Finger(modifier: Modifier = Modifier) {
    Box(
        modifier =
            modifier
                .size(IllustrationSize.demoFinger)
                .clip(CircleShape)
                .background(textPrimary.copy(alpha = 0.25f))
                .border(Space.xs * 0.375f, textPrimary.copy(alpha = 0.5f), CircleShape)
    )
}

/** 시연 경과 시간(ms)에 따른 손가락의 위치, 크기, 투명도를 구합니다. */
private fun fingerPosition(
    elapsedMillis: Float,
    pageWidthPx: Float,
    motionHeightPx: Float,
    bubbleX: Float,
    bubbleY: Float
): FingerPosition {
    // Kept invisible for the first 1200 ms, parked at 70% of the motion height.
    if (elapsedMillis < 1200f)
        return FingerPosition(
            DemoLayout.fingerTravelStartX.value,
            motionHeightPx * 0.7f,
            alpha = 0f
        )
    if (elapsedMillis < 1550f) {
        // Moves from the travel start to the top-right start point over 350 ms, eased at both
        // ends.
        val progress = smooth((elapsedMillis - 1200f) / 350f)
        return FingerPosition(
            x = lerp(DemoLayout.fingerTravelStartX.value, pageWidthPx - DemoLayout.fingerStartXInset.value, progress),
            y = lerp(motionHeightPx * 0.7f, DemoLayout.fingerStartY.value, progress)
        )
    }
    if (elapsedMillis < 2800f) {
        // The press starts at 1650 ms, not 1550, so for 100 ms the clamp holds the finger still at
        // full size. It then shrinks to 0.85 by 1800 ms and holds until 2800 ms, when the panel
        // has finished closing.
        val pressProgress = smooth(((elapsedMillis - 1650f) / 150f).coerceIn(0f, 1f))
        return FingerPosition(
            x = pageWidthPx - DemoLayout.fingerStartXInset.value,
            y = DemoLayout.fingerStartY.value,
            scale = 1f - pressProgress * 0.15f
        )
    }
    if (elapsedMillis < 4600f) {
        return FingerPosition(
            x = bubbleX + DemoLayout.fingerCenterOffset.value,
            y = bubbleY + DemoLayout.fingerTapOffset.value
        )
    }
    if (elapsedMillis < 6400f) {
        return FingerPosition(
            x = bubbleX + DemoLayout.fingerCenterOffset.value,
            y = bubbleY + DemoLayout.fingerHideOffset.value
        )
    }
    // Fades out over 600 ms, so from 7000 ms on the alpha stays at 0.
    val fadeProgress = smooth((elapsedMillis - 6400f) / 600f)
    return FingerPosition(
        x = bubbleX + DemoLayout.fingerCenterOffset.value,
        y = bubbleY + DemoLayout.fingerHideOffset.value,
        alpha = 1f - fadeProgress
    )
}

/** 시연 경과 시간(ms)에 따라 패널이 열린 정도(0..1)를 구합니다. */
private fun panelProgress(elapsedMillis: Float): Float =
    if (elapsedMillis < 1450f) 0f
    else if (elapsedMillis < 1750f) smooth((elapsedMillis - 1450f) / 300f)
    else if (elapsedMillis < 2350f) 1f
    else if (elapsedMillis < 2800f) 1f - smooth((elapsedMillis - 2350f) / 450f) else 0f

/**
 * Smoothstep over a clamped input, so out-of-range times give 0 or 1. For example, 0.25 gives
 * 0.15625.
 */
private fun smooth(value: Float): Float {
    val clamped = value.coerceIn(0f, 1f)
    return clamped * clamped * (3f - 2f * clamped)
}

/**
 * Overshoots 1 before settling. At 0.8 it gives about 1.018, and it gives exactly 0 at 0 and 1 at
 * 1.
 */
private fun easeOutBack(value: Float): Float {
    val clamped = value.coerceIn(0f, 1f)
    val shifted = clamped - 1f
    return 1f + shifted * shifted * (1.8f * shifted + 0.8f)
}

/**
 * The amount is clamped, so this never extrapolates past either end.
 */
private fun lerp(start: Float, end: Float, amount: Float): Float =
    start + (end - start) * amount.coerceIn(0f, 1f)
