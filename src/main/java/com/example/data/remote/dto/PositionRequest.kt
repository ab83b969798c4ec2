/*
 * Carries an access code with latitude and longitude as doubles for a position request.
 */
package com.example.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PositionRequest(
    @Json(name = "accessCode") val accessCode: String,
    @Json(name = "lat") val lat: Double,
    @Json(name = "lng") val lng: Double
)
