/*
 * Click callback that tells the view model the captured gate does exist, by passing true with its
 * id.
 */
package com.example.ui.screens

import com.example.data.model.CommunityGate
import com.example.ui.viewmodel.DriverViewModel

private class ConfirmGateClick(
    private val viewModel: DriverViewModel,
    private val gate: CommunityGate
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmCommunityGateExistence(gate.id, true)
    }
}
