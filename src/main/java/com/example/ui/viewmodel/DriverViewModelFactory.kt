/*
 * Builds DriverViewModel instances for the lifecycle provider from the application, repository and
 * the optional API service and WebSocket manager this factory holds.
 */
package com.example.ui.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.data.remote.CaboyApiService
import com.example.data.remote.CaboyWebSocketManager
import com.example.data.repository.TripRepository

class DriverViewModelFactory(
    private val application: Application,
    private val repository: TripRepository,
    private val apiService: CaboyApiService? = null,
    private val wsManager: CaboyWebSocketManager? = null
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DriverViewModel::class.java)) {
            // Arguments follow the view model's order, socket manager before API service, which
            // differs from this constructor's order.
            return DriverViewModel(application, repository, wsManager, apiService) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
