package com.example.data.remote

import com.example.data.remote.dto.ApiResponse
import com.example.data.remote.dto.DutyRequest
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The dispatch server's HTTP API, as far as the app calls it.
 */
interface CaboyApiService {
    /**
     * Tells dispatch whether the driver is ONLINE or OFFLINE.
     */
    @POST("driver/duty")
    suspend fun updateDuty(@Body request: DutyRequest): ApiResponse
}
