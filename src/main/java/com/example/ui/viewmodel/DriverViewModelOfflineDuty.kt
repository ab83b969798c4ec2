/*
 * Sends OFFLINE duty with the access code; no-op without an API service, errors only logged.
 */
package com.example.ui.viewmodel

import android.util.Log

import com.example.data.remote.dto.DutyRequest

suspend fun DriverViewModel.sendOfflineDuty() {
    try {
        apiService?.updateDuty(DutyRequest(_accessCode, "OFFLINE"))
    } catch (e: Exception) { Log.w("DriverVM", "duty OFFLINE API: ${e.message}") }
}
