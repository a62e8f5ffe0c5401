package com.meldetra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.meldetra.R
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary

// Content of the coverage illustration: venue tiles, then the crypto and stock coin stacks.
// Only the tile at activeVenue gets activeVenueWeight, and only while venueActive is set.
@Composable
private fun CoverageIllustrationContent(
    venueActive: Boolean,
    activeVenue: Int,
    activeVenueWeight: Float,
    fanActive: Boolean,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(CardPadding.content),
        verticalArrangement = Arrangement.spacedBy(Space.md),
    ) {
        Text(
            text = stringResource(R.string.intro_venues_label),
            style = TypeRamp.label,
            color = textSecondary,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(Space.sm)) {
            // Each tile's place in this Row is its activeVenue index, 0 to 2. Equal weights keep
            // all three the same width whichever tile is highlighted.
            VenueTile(
                "SOL",
                R.string.intro_venue_solana,
                Modifier.weight(1f),
                if (venueActive && activeVenue == 0) activeVenueWeight else 0f,
            )
            VenueTile(
                "JUP",
                R.string.intro_venue_perps,
                Modifier.weight(1f),
                if (venueActive && activeVenue == 1) activeVenueWeight else 0f,
            )
            // Shares the "JUP" code with the previous tile, so only the string resource tells them
            // apart. An activeVenue outside 0 to 2 highlights no tile.
            VenueTile(
                "JUP",
                R.string.intro_venue_beta,
                Modifier.weight(1f),
                if (venueActive && activeVenue == 2) activeVenueWeight else 0f,
            )
        }

        Text(
            text = stringResource(R.string.intro_crypto_label),
            style = TypeRamp.label,
            color = textSecondary,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FanCoinStack(
                listOf("SOL", "ETH", "BTC", "JUP", "HYPE", "ZEC"),
                fanActive,
            )
            // weight(1f) gives the caption only the width the coin stack leaves, so long text
            // wraps instead of pushing the stack.
            Text(
                text = stringResource(R.string.intro_crypto_assets),
                modifier = Modifier.weight(1f).padding(start = Space.sm),
                style = TypeRamp.caption,
                color = textPrimary,
            )
        }

        Text(
            text = stringResource(R.string.intro_stocks_label),
            style = TypeRamp.label,
            color = textSecondary,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Passes 6 as a third argument where the crypto stack keeps the default. Both stacks
            // read fanActive, so they fan together.
            FanCoinStack(listOf("SPCX", "SNDK", "SKHYNIX"), fanActive, 6)
            Text(
                text = stringResource(R.string.intro_stock_names),
                modifier = Modifier.weight(1f).padding(start = Space.sm),
                style = TypeRamp.caption,
                color = textPrimary,
            )
        }
    }
}
