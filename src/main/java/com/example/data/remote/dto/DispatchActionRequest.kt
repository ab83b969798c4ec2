/*
 * Carries the access code sent with a dispatch action request.
 */
package com.example.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DispatchActionRequest(
    @Json(name = "accessCode") val accessCode: String
)
