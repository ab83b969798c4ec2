/*
 * Prepends new rider feedback to the observed list so it shows first, then persists the whole list
 * in the background as one delimited string.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun DriverViewModel.logPassengerFeedback(newFeedback: RiderFeedback) {
    val updated = _passengerFeedbacks.value.toMutableList()
    updated.add(0, newFeedback) // prepend
    _passengerFeedbacks.value = updated

    viewModelScope.launch {
        // Persist
        val serialized = updated.joinToString(separator = "##RECORD##") { f ->
            "${f.id}##FIELD##${f.tripId}##FIELD##${f.passengerName}##FIELD##${f.rating}##FIELD##${f.tags.joinToString(",")}##FIELD##${f.comment}##FIELD##${f.timestamp}"
        }
        // Overwrites the value stored under KEY_FEEDBACKS with the full list, newest first, so
        // older entries are kept only through this rewrite.
        repository.saveState(KEY_FEEDBACKS, serialized)
    }
}
