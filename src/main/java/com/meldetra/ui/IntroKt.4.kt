package com.meldetra.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import com.meldetra.R
import com.meldetra.domain.Watched
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.DemoLayout
import com.meldetra.ui.theme.Elevation
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Motion
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.textSecondary
import com.meldetra.ui.theme.TypeRamp
import kotlin.math.sin

// Fades and slides a fan coin in; once fully revealed and drifting, it bobs on a sine wave
// whose phase is offset by the coin's position in the fan.
private fun GraphicsLayerScope.fanCoinLayer(
  reveal: Animatable<Float, AnimationVector1D>,
  density: Density,
  drifting: Boolean,
  driftPhase: Float,
  index: Int,
  coins: List<*>,
) {
  alpha = reveal.value
  // Starts Space.sm to the right at reveal 0 and reaches 0 at reveal 1.
  translationX = with(density) { (Space.sm * (1f - reveal.value)).toPx() }
  translationY =
    if (reveal.value >= 1f && drifting) {
      // index * 2π / coins.size spreads the phases evenly over one full cycle; with 4 coins,
      // neighbours are a quarter turn apart.
      with(density) { Motion.iconDriftAmplitude.toPx() } * sin(driftPhase + index * 6.2831855f / coins.size)
    } else {
      0f
    }
  // Grows from 0.9 at reveal 0 to 1.0 at reveal 1.
  scaleX = reveal.value * 0.1f + 0.9f
  scaleY = reveal.value * 0.1f + 0.9f
}

// Same reveal and drift as fanCoinLayer, for the second layer of each coin.
private fun GraphicsLayerScope.fanCoinSecondLayer(
  reveal: Animatable<Float, AnimationVector1D>,
  density: Density,
  drifting: Boolean,
  driftPhase: Float,
  index: Int,
  coins: List<*>,
) {
  alpha = reveal.value
  translationX = with(density) { (Space.sm * (1f - reveal.value)).toPx() }
  translationY =
    if (reveal.value >= 1f && drifting) {
      with(density) { Motion.iconDriftAmplitude.toPx() } * sin(driftPhase + index * 6.2831855f / coins.size)
    } else {
      0f
    }
  scaleX = reveal.value * 0.1f + 0.9f
  scaleY = reveal.value * 0.1f + 0.9f
}

// Bubble caption demo: cycles through the intro captions over a looping timeline while the
// mini phone animates. A non-null timeMs pins the timeline to that moment.
@Composable
fun BubbleDemo(
  sample: Watched,
  timeMs: Long?,
  modifier: Modifier = Modifier,
) {
  val reducedMotion = LocalReducedMotion.current
  val hasDemoScene = LocalAnimatedScope.current != null
  // Length of one pass of the looping demo timeline.
  val loopMs = 7_000
  val elapsedMs =
    when {
      // 2100 ms falls inside stage 1.
      reducedMotion -> 2_100f
      // The double modulo keeps negative times inside [0, loopMs); for example, -500 gives -500 %
      // 7000 = -500, then +7000 = 6500.
      timeMs != null -> (((timeMs % loopMs) + loopMs) % loopMs).toFloat()
      !hasDemoScene -> 0f
      else ->
        rememberInfiniteTransition(label = "bubble-demo")
          .animateFloat(
            0f,
            loopMs.toFloat(),
            infiniteRepeatable(tween(loopMs, easing = LinearEasing)),
            label = "bubble-demo-time",
          )
          .value
    }
  // Stage windows in ms are 0–1200, 1200–2800, 2800–4600 and 4600–6400. The last 600 ms return to
  // stage 0, so the caption already matches the start when the loop wraps.
  val stage =
    when {
      elapsedMs < 1_200f -> 0
      elapsedMs < 2_800f -> 1
      elapsedMs < 4_600f -> 2
      elapsedMs < 6_400f -> 3
      else -> 0
    }
  // Order must match the stage numbers above, because each stage is used as an index into this
  // list.
  val labels =
    listOf(
      R.string.intro_demo_caption_overlay,
      R.string.intro_demo_caption_tap,
      R.string.intro_demo_caption_drag,
      R.string.intro_demo_caption_hide,
    )

  // With reduced motion, or with neither a pinned time nor an animated scope, the static demo is
  // drawn instead of the timeline.
  if (reducedMotion || (timeMs == null && !hasDemoScene)) {
    ReducedMotionDemo(sample, modifier)
    return
  }

  Surface(
    modifier = modifier.cardBorder(RoundedCornerShape(Radius.lg)),
    shape = RoundedCornerShape(Radius.lg),
    color = raised,
    shadowElevation = Elevation.card,
  ) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
      // Leaves Space.xxxl for the caption, but the phone is never shorter than miniPhoneHeight.
      val phoneHeight = (maxHeight - Space.xxxl).coerceAtLeast(IllustrationSize.miniPhoneHeight)
      AnimatedContent(
        targetState = stage,
        modifier =
          Modifier.align(Alignment.BottomCenter)
            .fillMaxWidth()
            .padding(
              start = CardPadding.content,
              end = CardPadding.content,
              bottom = CardPadding.content,
            ),
        transitionSpec = { fadeIn(tween(250)) togetherWith fadeOut(tween(250)) },
        label = "bubble-demo-caption",
      ) { index ->
        Text(
          text = stringResource(labels[index]),
          style = TypeRamp.caption,
          color = textSecondary,
          textAlign = TextAlign.Center,
        )
      }
      Box(modifier = Modifier.align(Alignment.TopCenter).padding(top = DemoLayout.phoneTop)) {
        AnimatedDemoPhone(sample, elapsedMs, Modifier.height(phoneHeight))
      }
    }
  }
}
