package com.meldetra.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.meldetra.R

/**
 * Only Normal, Medium and SemiBold are bundled. A style that asks for any other weight has no
 * exact file in this family.
 */
internal val InstrumentSans = FontFamily(
    Font(R.font.instrument_sans_regular, FontWeight.Normal),
    Font(R.font.instrument_sans_medium, FontWeight.Medium),
    Font(R.font.instrument_sans_semibold, FontWeight.SemiBold),
)

/**
 * Replaces only the family. Size, weight and spacing from the Material baseline stay.
 */
private fun TextStyle.instrumentSans() = copy(fontFamily = InstrumentSans)

/**
 * Default Material typography. MeldetraTypography and TypeRamp.label both copy from it, so its values
 * carry over wherever they are not overridden.
 */
internal val TypographyBase = Typography()

/**
 * Baseline Material mapped ramps, all Instrument Sans. Built on first use: TypeRamp reads this
 * file's values as it loads, so building this with the file would read TypeRamp half-loaded.
 */
val MeldetraTypography by lazy { TypographyBase.copy(
    displayLarge = TypographyBase.displayLarge.instrumentSans(),
    displayMedium = TypographyBase.displayMedium.instrumentSans(),
    displaySmall = TypographyBase.displaySmall.instrumentSans(),
    headlineLarge = TypographyBase.headlineLarge.instrumentSans(),
    headlineMedium = TypographyBase.headlineMedium.instrumentSans(),
    headlineSmall = TypeRamp.title,
    titleLarge = TypographyBase.titleLarge.instrumentSans(),
    titleMedium = TypographyBase.titleMedium.instrumentSans(),
    titleSmall = TypographyBase.titleSmall.instrumentSans(),
    bodyLarge = TypographyBase.bodyLarge.instrumentSans(),
    bodyMedium = TypeRamp.body,
    bodySmall = TypographyBase.bodySmall.instrumentSans(),
    labelLarge = TypographyBase.labelLarge.label(),
    labelMedium = TypographyBase.labelMedium.label(),
    labelSmall = TypeRamp.label,
) }

/**
 * Forces SemiBold at 11.sp/14.sp on any receiver, so labelLarge and labelMedium lose their
 * Material sizes and match labelSmall. At 11.sp, 0.08.em is about 0.88.sp of tracking.
 */
internal fun TextStyle.label() = copy(
    fontFamily = InstrumentSans,
    fontWeight = FontWeight.SemiBold,
    fontSize = 11.sp,
    lineHeight = 14.sp,
    letterSpacing = 0.08.em,
)
