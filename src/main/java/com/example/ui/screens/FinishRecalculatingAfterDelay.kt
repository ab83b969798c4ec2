/*
 * Clears the recalculating flag after 1200 ms; if cancelled during the delay, the flag stays set.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun finishRecalculatingAfterDelay(isRecalculating: MutableState<Boolean>) {
    delay(1200)
    isRecalculating.value = false
}
