/*
 * Pairs an access code with a duty string for a duty request.
 */
package com.example.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DutyRequest(
    @Json(name = "accessCode") val accessCode: String,
    @Json(name = "duty") val duty: String
)
