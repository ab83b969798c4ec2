/*
 * Persists the name of each ride status the flow emits, so the stored status follows every change.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

fun DriverViewModel.collectRideStatus() {
            viewModelScope.launch {
                _rideStatus.collect { status ->
                    repository.saveState(KEY_RIDE_STATUS, status.name)
                }
            }
        }
