/*
 * Holds an access code and a PIN, both required strings, written to JSON under those same names.
 */
package com.example.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifyPinRequest(
    @Json(name = "accessCode") val accessCode: String,
    @Json(name = "pin") val pin: String
)
