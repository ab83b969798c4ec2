/*
 * Mirrors every value of the active-trip flow into persisted state, writing the serialized trip,
 * or an empty string when no trip is active.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

fun DriverViewModel.collectActiveTrip() {
            viewModelScope.launch {
                _activeTrip.collect { trip ->
                    if (trip != null) {
                        repository.saveState(KEY_ACTIVE_TRIP, serializeTrip(trip))
                    } else {
                        repository.saveState(KEY_ACTIVE_TRIP, "")
                    }
                }
            }
        }
