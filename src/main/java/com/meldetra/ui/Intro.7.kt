package com.meldetra.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.meldetra.ui.components.CoinLogo
import com.meldetra.ui.theme.ground
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.TypeRamp

// Venue tile: a coin logo above a caption, inside a clipped, tinted box
// whose height depends on the font scale.
@Composable
private fun VenueTile(asset: String, @StringRes nameResource: Int, modifier: Modifier = Modifier, pulseAlpha: Float = 0f) {
    val fs = LocalDensity.current.fontScale
    // Any font scale above 1.0 selects the taller tile; exactly 1.0 or smaller keeps the default
    // height.
    val tileHeight = if (fs > 1.0f) IllustrationSize.VenueHeightLarge else IllustrationSize.VenueHeight
    // Clip comes before background so the tint takes the rounded shape, and padding comes after so
    // the tint also fills the padded area. A pulseAlpha of 0 gives plain Ground, 1 gives
    // TextPrimary, and 0.5 a mid blend.
    Column(
        modifier = modifier
            .height(tileHeight)
            .clip(RoundedCornerShape(Radius.sm))
            .background(lerp(ground, textPrimary, pulseAlpha))
            .padding(horizontal = Space.xs, vertical = Space.sm),
        verticalArrangement = Arrangement.spacedBy(Space.xs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CoinLogo(asset, IllustrationSize.VenueLogo)
        // Caption is capped at two lines so it fits the fixed tile height.
        Text(
            text = stringResource(nameResource),
            color = textPrimary,
            textAlign = TextAlign.Center,
            maxLines = 2,
            style = TypeRamp.caption,
        )
    }
}
