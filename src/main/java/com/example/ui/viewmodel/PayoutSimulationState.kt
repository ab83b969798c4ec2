/*
 * Models each payout stage: idle, setup required, simulating, succeeded or failed.
 */
package com.example.ui.viewmodel

// State of the simulated payout flow
sealed class PayoutSimulationState {
    object Idle : PayoutSimulationState()
    object SetupRequired : PayoutSimulationState()
    /**
     * Carries a step number, its display text and a list of log lines.
     */
    data class Simulating(val step: Int, val text: String, val logs: List<String>) : PayoutSimulationState()
    data class Success(val amount: Double, val destination: String, val txId: String, val timestamp: Long) : PayoutSimulationState()
    data class Error(val message: String) : PayoutSimulationState()
}
