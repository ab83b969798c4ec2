/*
 * Stores the given emergency contacts under KEY_SOS_CONTACTS as one string: records joined by a
 * record marker, four fields each by a field marker.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun DriverViewModel.saveContactsToPersistence(newList: List<EmergencyContact>) {
    viewModelScope.launch {
        val serialized = newList.joinToString(separator = "##RECORD##") { c ->
            "${c.id}##FIELD##${c.name}##FIELD##${c.phone}##FIELD##${c.isCustom}"
        }
        repository.saveState(KEY_SOS_CONTACTS, serialized)
    }
}
