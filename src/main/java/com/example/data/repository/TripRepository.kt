/*
 * Routes trip history and saved key-value app state through two DAOs, adding no logic of its own.
 * The three flows are taken from TripDao once, when the repository is built. saveState wraps each
 * key and value in an AppState before handing it to AppStateDao.
 */
package com.example.data.repository

import com.example.data.local.AppStateDao
import com.example.data.local.TripDao
import com.example.data.model.AppState
import com.example.data.model.Trip
import kotlinx.coroutines.flow.Flow

class TripRepository(
    private val tripDao: TripDao,
    private val appStateDao: AppStateDao
) {
    val allTrips: Flow<List<Trip>> = tripDao.getAllTrips()
    val totalFare: Flow<Double?> = tripDao.getTotalFareFlow()
    val totalTips: Flow<Double?> = tripDao.getTotalTipsFlow()

    suspend fun insertTrip(trip: Trip) {
        tripDao.insertTrip(trip)
    }

    suspend fun clearHistory() {
        tripDao.clearHistory()
    }

    suspend fun saveState(key: String, value: String) {
        appStateDao.setValue(AppState(key, value))
    }

    suspend fun getState(key: String): String? {
        return appStateDao.getValue(key)
    }

    suspend fun clearState(key: String) {
        appStateDao.clearKey(key)
    }
}
