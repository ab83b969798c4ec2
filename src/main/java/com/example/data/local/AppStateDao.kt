/*
 * Key/value store over app_states: setValue overwrites any row with the same key, getValue returns
 * the stored text or null, and clearKey removes a key.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.AppState

@Dao
interface AppStateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun setValue(state: AppState)

    @Query("SELECT value FROM app_states WHERE `key` = :key")
    suspend fun getValue(key: String): String?

    @Query("DELETE FROM app_states WHERE `key` = :key")
    suspend fun clearKey(key: String)
}
