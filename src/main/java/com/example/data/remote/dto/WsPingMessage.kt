/*
 * Message with only a type field, defaulting to ping.
 */
package com.example.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WsPingMessage(
    @Json(name = "type") val type: String = "ping"
)
