package com.example.ui.theme

import androidx.compose.material3.Typography

/**
 * Material 3's default type scale; screens set their own sizes and weights where they differ.
 */
val typography = Typography()
