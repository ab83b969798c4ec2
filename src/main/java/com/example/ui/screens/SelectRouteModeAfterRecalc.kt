/*
 * Shows the recalculating flag for 1200 ms, then applies the new route mode before clearing the
 * flag.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun selectRouteModeAfterRecalc(modeKey: String, isRecalculating: MutableState<Boolean>, selectedRouteMode: MutableState<String>) {
    isRecalculating.value = true
    delay(1200)
    selectedRouteMode.value = modeKey
    isRecalculating.value = false
}
