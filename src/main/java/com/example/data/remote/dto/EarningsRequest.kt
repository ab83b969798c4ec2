/*
 * Carries the access code sent when requesting earnings data.
 */
package com.example.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EarningsRequest(
    @Json(name = "accessCode") val accessCode: String
)
