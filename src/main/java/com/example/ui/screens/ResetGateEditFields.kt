/*
 * Toggle callback for gate editing that cancels an edit in progress, or starts one by copying the
 * gate's name and description into the edit fields.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.model.CommunityGate

internal class ResetGateEditFields(
    private val isEditing: Boolean,
    private val gate: CommunityGate,
    private val editingGateId: MutableState<String?>,
    private val editGateName: MutableState<String>,
    private val editDescription: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (isEditing) {
            // Cancelling only clears the id, so the name and description keep their text until the
            // next edit overwrites them.
            editingGateId.value = null
        } else {
            editingGateId.value = gate.id
            editGateName.value = gate.mainGateName
            editDescription.value = gate.description
        }
    }
}
