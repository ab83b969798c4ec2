/*
 * Text-change callback that writes each new description string into the shared edit description
 * state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

private class EditDescriptionChange(
    private val editDescription: MutableState<String>
) : (String) -> Unit {
    override fun invoke(description: String) {
        editDescription.value = description
    }
}
