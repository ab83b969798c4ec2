/*
 * Defines the app's palette. The yellows and route-line colors are fixed, while the backgrounds,
 * text and map fills are getters that pick a dark or light value from ThemeConfig.isDark each time
 * they are read.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val CabbyYellow = Color(0xFFFFB300)
val CabbyYellowLight = Color(0xFFFFD54F)
/**
 * Because isDark is Compose state, reading these getters during composition makes that composable
 * recompose when the flag changes.
 */
val CabbyDarkBackground get() = if (ThemeConfig.isDark) Color(0xFF0F1014) else Color(0xFFF5F6FA)
val CabbyDarkSurface get() = if (ThemeConfig.isDark) Color(0xFF171A21) else Color(0xFFFFFFFF)
val CabbyDarkSurfaceVariant get() = if (ThemeConfig.isDark) Color(0xFF222630) else Color(0xFFE8EAF0)
val TextWhite get() = if (ThemeConfig.isDark) Color(0xFFF5F6FA) else Color(0xFF0F1014)
val TextGray get() = if (ThemeConfig.isDark) Color(0xFF9399A8) else Color(0xFF5E6575)

val MapWater get() = if (ThemeConfig.isDark) Color(0xFF223C63) else Color(0xFFB3E5FC)
val MapPark get() = if (ThemeConfig.isDark) Color(0xFF203527) else Color(0xFFDCEDC8)
val MapRoad get() = if (ThemeConfig.isDark) Color(0xFF282C35) else Color(0xFFFFFFFF)
val MapRouteLine = Color(0xFF00E676)
val MapRouteLinePickup = Color(0xFF29B6F6)
val MapGridBorder get() = if (ThemeConfig.isDark) Color(0xFF1B1E26) else Color(0xFFECEFF1)
