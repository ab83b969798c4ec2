/*
 * Raises the recalculating flag, waits 1000 ms, then lowers it, giving a one-second pulse.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun pulseRecalculatingIndicator(isRecalculating: MutableState<Boolean>) {
    isRecalculating.value = true
    delay(1000)
    isRecalculating.value = false
}
