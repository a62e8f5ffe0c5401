package com.meldetra.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Only a light scheme exists, and MeldetraTheme applies it whatever the system dark mode. Raised is
 * the foreground on primary, error and tertiary.
 */
private val MeldetraLightColorScheme = lightColorScheme(
    primary = textPrimary,
    onPrimary = raised,
    secondary = caution,
    onSecondary = textPrimary,
    tertiary = danger,
    onTertiary = raised,
    background = ground,
    onBackground = textPrimary,
    surface = raised,
    onSurface = textPrimary,
    onSurfaceVariant = textSecondary,
    error = danger,
    onError = raised,
    outline = hairline,
    outlineVariant = stale,
)

@Composable
fun MeldetraTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = MeldetraLightColorScheme,
        typography = MeldetraTypography,
        content = content,
    )
}
