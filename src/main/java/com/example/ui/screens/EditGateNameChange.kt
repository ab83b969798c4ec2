/*
 * Text-change callback that stores each new gate name in the shared edit name state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

private class EditGateNameChange(
    private val editGateName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(name: String) {
        editGateName.value = name
    }
}
