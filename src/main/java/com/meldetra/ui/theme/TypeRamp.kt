package com.meldetra.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * Semantic aliases for common screen copy.
 * `title`, `body` and `label` also back the Material `headlineSmall` /
 * `bodyMedium` / `labelSmall` slots; extra roles cover rows, captions,
 * buttons, actions, brand, and micro copy.
 */
object TypeRamp {

    /** Section / card heading. */
    val title: TextStyle = TextStyle(
        fontFamily = InstrumentSans,
        fontWeight = FontWeight.SemiBold,
        fontSize = 28.sp,
        lineHeight = 34.sp,
        letterSpacing = (-0.03).em,
    )

    /** Primary body copy. */
    val body: TextStyle = TextStyle(
        fontFamily = InstrumentSans,
        fontWeight = FontWeight.Normal,
        fontSize = 15.sp,
        lineHeight = 22.sp,
    )

    /**
     * Keeps body's 15.sp/22.sp metrics at Medium weight, so it can sit inline with body copy
     * without changing line height. Because it copies body, edits to body's size or line height
     * also change this style. Object properties initialise in declaration order, so this must stay
     * below body; declared earlier, it would copy a null.
     */
    val bodyStrong: TextStyle = body.copy(fontWeight = FontWeight.Medium)

    /** Dense list rows and menu items. */
    val row: TextStyle = TextStyle(
        fontFamily = InstrumentSans,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    )

    /** Supporting captions and tertiary lines. */
    val caption: TextStyle = TextStyle(
        fontFamily = InstrumentSans,
        fontWeight = FontWeight.Normal,
        fontSize = 12.sp,
        lineHeight = 16.sp,
    )

    /** Eyebrows, stat labels (uppercase handled per call site). */
    val label: TextStyle = TypographyBase.labelSmall.label()

    /** Button and chip text. */
    val button: TextStyle = TextStyle(
        fontFamily = InstrumentSans,
        fontWeight = FontWeight.SemiBold,
        fontSize = 15.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.02.em,
    )

    /** Inline actions (Sign out, add row, links). */
    val action: TextStyle = TextStyle(
        fontFamily = InstrumentSans,
        fontWeight = FontWeight.Medium,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    )

    /** Wordmarks and closing brand lines. */
    val brand: TextStyle = TextStyle(
        fontFamily = InstrumentSans,
        fontWeight = FontWeight.SemiBold,
        fontSize = 16.sp,
        lineHeight = 24.sp,
    )

    /** Tab bar labels, keypad secondary text. */
    val micro: TextStyle = TextStyle(
        fontFamily = InstrumentSans,
        fontWeight = FontWeight.Medium,
        fontSize = 10.sp,
        lineHeight = 12.sp,
    )
}
