/*
 * Holds the process-wide database, repository, API and socket clients that MainActivity hands to
 * the view model factory. Each is made lazily on first read and kept for the life of the
 * application.
 */
package com.example

import android.app.Application
import com.example.data.local.AppDatabase
import com.example.data.remote.CaboyApiService
import com.example.data.remote.CaboyWebSocketManager
import com.example.data.remote.NetworkModule
import com.example.data.repository.TripRepository

class MainApplication : Application() {
    /**
     * The first read of repository also opens the database here.
     */
    val database: AppDatabase by lazy { AppDatabase.getDatabase(this) }
    val repository: TripRepository by lazy { TripRepository(database.tripDao(), database.appStateDao()) }
    val apiService: CaboyApiService by lazy { NetworkModule.apiService }
    val webSocketManager: CaboyWebSocketManager by lazy { NetworkModule.webSocketManager }
}
