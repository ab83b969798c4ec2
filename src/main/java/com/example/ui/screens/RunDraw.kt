/*
 * Plays a draw in three phases by writing to caller-owned Compose state: drawState goes POOLING,
 * then CHOOSING, then WON. The delays add up to about 2.2 s (10 × 100 ms plus 15 × 80 ms). It must
 * run in a coroutine, and cancelling it leaves the state at the current phase.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

// Simulates the dream pool draw animation and picks a winner.
internal suspend fun runDraw(
        partnerDreams: List<Pair<String, String>>,
        drawState: MutableState<String>,
        simulatedPoolAmt: MutableDoubleState,
        shufflingId: MutableState<String>,
        userDream: MutableState<String>,
        winnerName: MutableState<String>,
        winnerDream: MutableState<String>
    ) {
        // Phase 1: Pool Buildup Animation
        drawState.value = "POOLING"
        for (i in 1..10) {
            simulatedPoolAmt.doubleValue = i * 100000.0
            delay(100)
        }

        // Phase 2: Random Pick Algorithm Reel Spinning
        drawState.value = "CHOOSING"
        for (i in 1..15) {
            shufflingId.value = "CAB-${(100000..999999).random()}"
            delay(80)
        }

        // Select winner randomly with user chance
        val isUserWinner = userDream.value.isNotBlank() && (0..1).random() == 0
        // The user can win only with a non-blank dream, and then only on a 50% draw.
        if (isUserWinner) {
            winnerName.value = "You (Companion ID: CAB-754129)"
            winnerDream.value = userDream.value
        } else {
            // random() throws on an empty list, so partnerDreams must be non-empty whenever the
            // user does not win.
            val lucky = partnerDreams.random()
            winnerName.value = "${lucky.first} (Companion ID: CAB-${(200000..899999).random()})"
            winnerDream.value = lucky.second
        }

        // Set last, so observers see WON only after both winner fields are filled.
        drawState.value = "WON"
    }
