/*
 * Callback that ends gate editing by clearing the shared editing-gate id to null.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

private class ClearEditingGateId(
    private val editingGateId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        editingGateId.value = null
    }
}
