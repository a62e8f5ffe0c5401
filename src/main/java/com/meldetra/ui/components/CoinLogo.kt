/*
 * Draws a circular logo: the ticker is matched to a bundled drawable, and either that image or a
 * text fallback is drawn inside one clipped, filled circle that can also carry a border.
 */
package com.meldetra.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp

import com.meldetra.R
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.ground

/**
 * One coin/equity logo — the bundled drawable for the supported tickers,
 * the initial letter for anything we have no art for (so an unknown ticker
 * still renders).
 *
 * <p>{@code imageInset} pads the image inside the container WITHOUT changing
 * the circle.</p>
 */
@Composable
fun CoinLogo(
    asset: String,
    size: Dp,
    modifier: Modifier = Modifier,
    imageInset: Dp = Space.none,
    containerColor: Color = ground,
    borderColor: Color? = null,
) {
    // The match ignores case because the ticker is uppercased first, so "btc" and "Btc" both
    // resolve to logo_btc; any other string gives null and takes the text path.
    val resId: Int? = when (asset.uppercase()) {
        "BTC" -> R.drawable.logo_btc
        "ETH" -> R.drawable.logo_eth
        "SOL" -> R.drawable.logo_sol
        "HYPE" -> R.drawable.logo_hype
        "ZEC" -> R.drawable.logo_zec
        "JUP" -> R.drawable.logo_jup
        "USDC" -> R.drawable.logo_usdc
        "SNDK" -> R.drawable.logo_sndk
        "SPCX" -> R.drawable.logo_spcx
        "SKHYNIX" -> R.drawable.logo_skhynix
        else -> null
    }
    // The clip comes before the background, so the fill is circular. The border is added only when
    // a colour is given; otherwise the empty Modifier leaves the chain unchanged. The caller's
    // modifier is applied before size.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(containerColor)
            .then(
                if (borderColor != null)
                    Modifier.border(IllustrationSize.hairline, borderColor, CircleShape)
                else Modifier,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A null id means there is no bundled art for this ticker.
        if (resId == null) {
            // take(1) keeps the first character as given, not uppercased, so "eth2" shows "e"; an
            // empty asset shows no letter.
            Text(
                text = asset.take(1),
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
            )
        } else {
            // The image fills the circle, and padding then shrinks it by imageInset on every side.
            // Fit scales it without cropping, and the inner clip rounds square art. A null
            // contentDescription makes accessibility services skip it.
            Image(
                painter = painterResource(resId),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(imageInset)
                    .clip(CircleShape),
                contentScale = ContentScale.Fit,
            )
        }
    }
}
