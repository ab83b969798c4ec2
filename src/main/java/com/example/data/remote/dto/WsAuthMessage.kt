/*
 * Message carrying an access code, with type defaulting to auth when not supplied.
 */
package com.example.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WsAuthMessage(
    @Json(name = "type") val type: String = "auth",
    @Json(name = "accessCode") val accessCode: String
)
