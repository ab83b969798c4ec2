/*
 * Holds a trip's required id and status plus three optional text fields defaulting to null, read
 * and written by TripAssignmentJsonAdapter.
 */
package com.example.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TripAssignment(
    @Json(name = "tripId") val tripId: String,
    @Json(name = "status") val status: String,
    @Json(name = "passengerName") val passengerName: String? = null,
    @Json(name = "pickupAddress") val pickupAddress: String? = null,
    @Json(name = "dropoffAddress") val dropoffAddress: String? = null
)
