/*
 * Plays a timed draw animation by writing to Compose state holders: drawState moves from POOLING
 * to CHOOSING to WON, while the pool amount climbs and a shuffling ID cycles, and the winner
 * fields are set before WON.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun runCabboyDraw(partnerDreams: List<Pair<String, String>>, drawState: MutableState<String>, simulatedPoolAmt: MutableDoubleState, shufflingId: MutableState<String>, userDream: MutableState<String>, winnerName: MutableState<String>, winnerDream: MutableState<String>) {
    drawState.value = "POOLING"
    for (i in 1..10) {
        // Ten 100 ms steps raise the pool from 100000 to 1000000.
        simulatedPoolAmt.doubleValue = 100000.0 * i
        delay(100)
    }

    drawState.value = "CHOOSING"
    for (i in 1..15) {
        // Fifteen random six-digit IDs, 80 ms apart, take about 1.2 s in all.
        shufflingId.value = "CAB-${(100000..999999).random()}"
        delay(80)
    }

    // The user can only win with a non-blank dream, and then on a coin flip
    val isUserWinner = userDream.value.isNotBlank() && (0..1).random() == 0

    if (isUserWinner) {
        winnerName.value = "You (Companion CAB-754129)"
        winnerDream.value = userDream.value
    } else {
        // random() throws on an empty partner list.
        val randomPartner = partnerDreams.random()
        winnerName.value = randomPartner.first
        winnerDream.value = randomPartner.second
    }
    drawState.value = "WON"
}
