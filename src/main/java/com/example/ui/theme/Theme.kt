/*
 * Wraps content in a Material 3 theme, choosing between two prebuilt color schemes by a dark flag
 * that defaults to ThemeConfig.isDark.
 */
package com.example.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Built once on first access to this file's values, so the getter-based colors keep whatever
 * ThemeConfig.isDark held then.
 */
private val DarkColorScheme = darkColorScheme(
    primary = CabbyYellow,
    onPrimary = CabbyDarkBackground,
    primaryContainer = CabbyDarkSurfaceVariant,
    onPrimaryContainer = CabbyYellow,
    secondary = CabbyYellowLight,
    onSecondary = CabbyDarkBackground,
    background = CabbyDarkBackground,
    onBackground = TextWhite,
    surface = CabbyDarkSurface,
    onSurface = TextWhite,
    surfaceVariant = CabbyDarkSurfaceVariant,
    onSurfaceVariant = TextGray
)

/**
 * These literal colors equal the light branches of the Color.kt getters, so this scheme never
 * depends on ThemeConfig.
 */
private val LightColorScheme = lightColorScheme(
    primary = CabbyYellow,
    onPrimary = Color(0xFF0F1014),
    primaryContainer = Color(0xFFFFF8E1),
    onPrimaryContainer = Color(0xFFE65100),
    secondary = CabbyYellowLight,
    onSecondary = Color(0xFF0F1014),
    background = Color(0xFFF5F6FA),
    onBackground = Color(0xFF0F1014),
    surface = Color.White,
    onSurface = Color(0xFF0F1014),
    surfaceVariant = Color(0xFFE8EAF0),
    onSurfaceVariant = Color(0xFF5E6575)
)

/**
 * The default reads Compose state, so toggling ThemeConfig.isDark recomposes callers that use it
 * and swaps the scheme.
 */
@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = ThemeConfig.isDark,
    // Not used when picking the color scheme
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) {
        DarkColorScheme
    } else {
        LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content
    )
}
