package com.meldetra.ui.theme

import androidx.compose.ui.unit.dp

/** Card elevation: shadowed or flat. */
object Elevation {
    val card = 4.dp
    /**
     * Zero elevation draws no shadow.
     */
    val flat = 0.dp
}
