package com.meldetra.ui.theme

import androidx.compose.ui.graphics.Color

/** Canvas + surfaces + structure. */
val Ground = Color(0xFFF4F2EC)
val Raised = Color(0xFFFFFFFF)
val Hairline = Color(0xFFE4E1D8)
/**
 * Slightly darker than Hairline so card edges read stronger than dividers.
 */
val CardBorder = Color(0xFFD6D1C4)

/** Ink. */
val TextPrimary = Color(0xFF141414)
val TextSecondary = Color(0xFF6B6862)

/** Status — saturated base colors; Tint = fill; Text = text drawn on the tint. */
val Safe = Color(0xFF1E9E6A)
val Caution = Color(0xFFC08400)
val Danger = Color(0xFFD4362A)
val Stale = Color(0xFF8A867E)

/**
 * Each Tint pairs with the Text on the next line: fill with the Tint and draw the Text on it.
 */
val SafeTint = Color(0xFFE4F3EC)
val SafeText = Color(0xFF145B40)
val CautionTint = Color(0xFFFAF0D4)
val CautionText = Color(0xFF674600)
val DangerTint = Color(0xFFFCE9E7)
val DangerText = Color(0xFF8B211A)
val StaleTint = Color(0xFFECEAE5)
val StaleText = Color(0xFF59564F)
