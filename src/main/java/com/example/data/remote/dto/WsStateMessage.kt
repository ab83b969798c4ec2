/*
 * Message whose type is required, while offer, assignment, duty and unreadMessages each default to
 * null when absent from the JSON.
 */
package com.example.data.remote.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WsStateMessage(
    @Json(name = "type") val type: String,
    @Json(name = "offer") val offer: RideOffer? = null,
    @Json(name = "assignment") val assignment: TripAssignment? = null,
    @Json(name = "duty") val duty: String? = null,
    @Json(name = "unreadMessages") val unreadMessages: Int? = null
)
