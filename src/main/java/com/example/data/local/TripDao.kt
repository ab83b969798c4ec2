/*
 * Declares trip storage: inserts replace a row with the same id, history is emitted newest first
 * by timestamp, and fare and tip totals are streamed as live sums.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.Trip

import kotlinx.coroutines.flow.Flow

@Dao
interface TripDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTrip(trip: Trip)

    @Query("SELECT * FROM trips ORDER BY timestamp DESC")
    fun getAllTrips(): Flow<List<Trip>>

    /**
     * SUM over no rows is NULL, hence Double?: after clearHistory both totals emit null rather
     * than 0.
     */
    @Query("SELECT SUM(fare) FROM trips")
    fun getTotalFareFlow(): Flow<Double?>

    @Query("SELECT SUM(tip) FROM trips")
    fun getTotalTipsFlow(): Flow<Double?>

    @Query("DELETE FROM trips")
    suspend fun clearHistory()
}
