/*
 * Immutable record of one trip: endpoints, money, timing, status and category, all read as plain
 * values.
 */
package com.example.data.model

/**
 * Changing passengerName or id changes the derived passengerRating, since it hashes both.
 */
data class Trip(
    val id: String,
    val passengerName: String,
    val pickupAddress: String,
    val dropoffAddress: String,
    val pickupLat: Float,
    val pickupLng: Float,
    val dropoffLat: Float,
    val dropoffLng: Float,
    val fare: Double,
    val tip: Double,
    val durationMin: Int,
    val distanceMiles: Float,
    val status: String,
    val timestamp: Long,
    val category: String = "CabbyEco",
    val surgeMultiplier: Double = 1.0
)
