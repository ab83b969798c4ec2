package com.example.ui.localization

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState

import com.example.ui.viewmodel.DriverViewModel

@Composable
fun translate(key: String, viewModel: DriverViewModel): String {
    // Collecting as state recomposes the caller whenever the selected language changes.
    val langCode by viewModel.appLanguage.collectAsState()
    return CabbyTranslator.translate(key, langCode)
}
