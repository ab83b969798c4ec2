/*
 * Save callback that sends the edited name and description for the captured gate to the view
 * model, then ends editing by clearing the editing-gate id.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.model.CommunityGate
import com.example.ui.viewmodel.DriverViewModel

private class SaveGateEdit(
    private val viewModel: DriverViewModel,
    private val gate: CommunityGate,
    private val editGateName: MutableState<String>,
    private val editDescription: MutableState<String>,
    private val editingGateId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // A blank name or description stops the save here and leaves editing open.
        if (editGateName.value.isBlank() || editDescription.value.isBlank()) return
        viewModel.updateCommunityGate(gate.id, editGateName.value, editDescription.value)
        editingGateId.value = null
    }
}
