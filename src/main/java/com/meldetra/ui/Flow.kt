/*
 * Animates changes between app screens and exposes the animation scopes to modifiers further down
 * the tree. ScreenHost wraps AnimatedContent in a SharedTransitionLayout, so each screen change
 * slides and fades, or only fades when leaving Splash. Both the entering and leaving content blur
 * while they move. ScreenHost places the two scopes in composition locals around each screen's
 * content. The stagger and sharedTicket modifiers read those locals and return the modifier
 * unchanged when reduced motion is on or when they are used outside ScreenHost's content.
 */
package com.meldetra.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.BoundsTransform
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterExitState
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import com.meldetra.ui.theme.Motion
import kotlinx.coroutines.delay

/**
 * When true, ScreenHost uses no enter or exit animation and no blur, and both modifiers return the
 * receiver unchanged; the default is false.
 */
val LocalReducedMotion = staticCompositionLocalOf { false }

/**
 * Stays null outside ScreenHost's content, and the modifiers below treat null as a reason to do
 * nothing.
 */
val LocalSharedScope = staticCompositionLocalOf<SharedTransitionScope?> { null }

val LocalAnimatedScope = staticCompositionLocalOf<AnimatedVisibilityScope?> { null }

@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun ScreenHost(
    screen: AppScreen,
    forward: Boolean,
    content: @Composable (AppScreen) -> Unit,
) {
    val reduced = LocalReducedMotion.current
    val density = LocalDensity.current
    // Rounded to whole pixels because the slide offset lambdas return Int.
    val slidePx = with(density) { Motion.pageSlide.roundToPx() }
    val blurPx = with(density) { Motion.pageBlur.toPx() }
    SharedTransitionLayout {
        AnimatedContent(
            targetState = screen,
            transitionSpec = remember(reduced, forward, slidePx) {
                {
                    // Branch order matters: reduced wins over everything, and leaving Splash only
                    // fades even when forward is true.
                    val spec = when {
                        reduced ->
                            EnterTransition.None togetherWith ExitTransition.None
                        initialState == AppScreen.Splash ->
                            fadeIn(tween(250, easing = Motion.smoothOut)) togetherWith
                                fadeOut(tween(150))
                        // Going forward, the new screen enters from +slidePx (the right) and the
                        // old one leaves to -slidePx; the else branch mirrors this.
                        forward ->
                            slideInHorizontally(tween(250, easing = Motion.smoothOut)) { slidePx } +
                                fadeIn(tween(250, easing = Motion.smoothOut)) togetherWith
                                slideOutHorizontally(tween(250, easing = Motion.smoothOut)) { -slidePx } +
                                fadeOut(tween(150))
                        else ->
                            slideInHorizontally(tween(250, easing = Motion.smoothOut)) { -slidePx } +
                                fadeIn(tween(250, easing = Motion.smoothOut)) togetherWith
                                slideOutHorizontally(tween(250, easing = Motion.smoothOut)) { slidePx } +
                                fadeOut(tween(150))
                    }
                    // Incoming screen is drawn above the outgoing one.
                    ContentTransform(
                        spec.targetContentEnter,
                        spec.initialContentExit,
                        targetContentZIndex = 1f,
                    ) using SizeTransform(clip = false)
                }
            },
        ) { target ->
            val blur by transition.animateFloat(
                transitionSpec = { spring() },
                label = "page-blur",
            ) { state ->
                if (!reduced && state != EnterExitState.Visible) blurPx else 0f
            }
            // The blur follows each child's own enter/exit state: it is blurPx in PreEnter and
            // PostExit and 0 when Visible, so the incoming screen sharpens while the outgoing one
            // blurs, both through a spring.
            CompositionLocalProvider(
                LocalSharedScope provides this@SharedTransitionLayout,
                LocalAnimatedScope provides this@AnimatedContent,
            ) {
                Box(
                    Modifier.graphicsLayer {
                        // The effect is set to null at exactly 0, so a screen that has settled
                        // draws with no blur layer.
                        renderEffect = if (blur == 0f) null
                        else BlurEffect(blur, blur, edgeTreatment = TileMode.Decal)
                    },
                ) { content(target) }
            }
        }
    }
}

/**
 * Each call site gets its own Animatable, which starts at 0 and runs once after waiting index ×
 * Motion.Stagger ms; for example, index 3 starts three stagger steps after index 0.
 */
fun Modifier.stagger(index: Int): Modifier = composed {
    val reduced = LocalReducedMotion.current
    val scope = LocalAnimatedScope.current
    if (reduced || scope == null) return@composed this
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        delay((index * Motion.Stagger).toLong())
        progress.animateTo(1f, tween(500, easing = Motion.smoothOut))
    }
    graphicsLayer {
        // At p = 0 the element is invisible, shifted down by textReveal and fully blurred; at p =
        // 0.5 each of these is halfway; at p = 1 there is no offset and no blur.
        val p = progress.value
        alpha = p
        translationY = Motion.textReveal.toPx() * (1f - p)
        val b = (1f - p) * Motion.revealBlur.toPx()
        renderEffect = if (b == 0f) null else BlurEffect(b, b, edgeTreatment = TileMode.Decal)
    }
}

@OptIn(ExperimentalSharedTransitionApi::class)
fun Modifier.sharedTicket(): Modifier = composed {
    val shared = LocalSharedScope.current
    val anim = LocalAnimatedScope.current
    val reduced = LocalReducedMotion.current
    if (reduced || shared == null || anim == null) return@composed this
    with(shared) {
        sharedBounds(
            rememberSharedContentState("ticket"),
            anim,
            enter = fadeIn(tween(250)),
            exit = fadeOut(tween(150)),
            boundsTransform = remember {
                // Remembered so that the same BoundsTransform instance is reused across
                // recompositions.
                BoundsTransform { _, _ -> tween(400, easing = Motion.smoothOut) }
            },
        )
    }
}
