/*
 * Holds the app-wide dark-mode flag as observable Compose state, dark by default.
 */
package com.example.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object ThemeConfig {
    var isDark by mutableStateOf(true)
}
