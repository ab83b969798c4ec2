package com.example.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The part every WebSocket frame shares: its type, read before the frame is parsed as a whole.
 */
@JsonClass(generateAdapter = true)
data class WsEnvelope(
    @Json(name = "type") val type: String
)
