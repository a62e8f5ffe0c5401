package com.meldetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.meldetra.R
import com.meldetra.ui.components.BrandMark
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

object ComposableSingletons {

    object ScreensKt {

        /**
         * Padding is applied twice: CardPadding.content on all sides, then a further Space.xxl +
         * Space.sm at the end, so the text wraps short of the trailing edge.
         */
        internal val lambda_1647141432: @Composable () -> Unit = {
            // Static mock notification preview.
            androidx.compose.foundation.layout.Row(
                modifier = androidx.compose.ui.Modifier
                    .padding(CardPadding.content)
                    .padding(end = Space.xxl + Space.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BrandMark()
                androidx.compose.foundation.layout.Column(
                    modifier = androidx.compose.ui.Modifier.padding(start = Space.sm),
                ) {
                    Text(
                        text = stringResource(R.string.notification_preview_title),
                        style = TypeRamp.bodyStrong,
                        color = textPrimary,
                    )
                    // Space.xs top padding separates the body from the title.
                    Text(
                        text = stringResource(R.string.notification_preview_body),
                        style = TypeRamp.caption,
                        color = textSecondary,
                        modifier = androidx.compose.ui.Modifier.padding(top = Space.xs),
                    )
                }
            }
        }

        /**
         * The caller supplies the height; the width always fills the box, and the illustration is
         * drawn simplified and without a border.
         */
        internal val lambda_790292950: @Composable BoxScope.(Dp) -> Unit = { illustHeight ->
            CoverageIllustration(
                simplified = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(illustHeight),
                bordered = false,
            )
        }

        internal val lambda_1407032821: @Composable BoxScope.() -> Unit = {
            BrandMark()
        }

        /**
         * A null content description leaves the image out of accessibility. Fit keeps its aspect
         * ratio inside the 48dp square.
         */
        internal val lambda_938302584: @Composable BoxScope.() -> Unit = {
            // Decorative bell illustration.
            Image(
                painterResource(R.drawable.illus_bell),
                null,
                Modifier.size(48.dp),
                contentScale = ContentScale.Fit,
            )
        }

        internal val lambda_962601824: @Composable BoxScope.() -> Unit = {
            BrandMark()
        }
    }

    /**
     * Intro button label: "get started" on the last page, "continue" otherwise.
     */
    object IntroKt {
        /**
         * The flag is the animated target state, so the label switches between the two strings as
         * the last-page flag changes.
         */
        internal val lambda_827750291: @Composable AnimatedContentScope.(Boolean) -> Unit = { isLastPage ->
            Text(
                text = stringResource(if (isLastPage) R.string.intro_get_started else R.string.intro_continue),
                style = TypeRamp.button,
                textAlign = TextAlign.Center,
            )
        }
    }
}
