package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One saved value of the app's state in the `app_states` table, stored as text under its key.
 */
@Entity(tableName = "app_states")
data class AppState(
    @PrimaryKey val key: String,
    val value: String
)
