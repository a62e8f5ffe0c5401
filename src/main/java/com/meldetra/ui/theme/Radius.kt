/*
 * Corner radius scale in Dp, from sm at 12 up to pill at 50.
 */
package com.meldetra.ui.theme

import androidx.compose.ui.unit.dp

/** Corner radius tokens. */
object Radius {
    val sm = 12.dp
    val md = 16.dp
    val lg = 24.dp
    val pill = 50.dp
}
