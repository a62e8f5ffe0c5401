package com.meldetra.ui.theme

import androidx.compose.ui.graphics.Color

/** Canvas + surfaces + structure. */
val ground = Color(0xFFF4F2EC)
val raised = Color(0xFFFFFFFF)
val hairline = Color(0xFFE4E1D8)
/**
 * Slightly darker than Hairline so card edges read stronger than dividers.
 */
val cardBorder = Color(0xFFD6D1C4)

/** Ink. */
val textPrimary = Color(0xFF141414)
val textSecondary = Color(0xFF6B6862)

/** Status — saturated base colors; Tint = fill; Text = text drawn on the tint. */
val safe = Color(0xFF1E9E6A)
val caution = Color(0xFFC08400)
val danger = Color(0xFFD4362A)
val stale = Color(0xFF8A867E)

/**
 * Each Tint pairs with the Text on the next line: fill with the Tint and draw the Text on it.
 */
val safeTint = Color(0xFFE4F3EC)
val safeText = Color(0xFF145B40)
val cautionTint = Color(0xFFFAF0D4)
val cautionText = Color(0xFF674600)
val dangerTint = Color(0xFFFCE9E7)
val dangerText = Color(0xFF8B211A)
val staleTint = Color(0xFFECEAE5)
val staleText = Color(0xFF59564F)
