package com.example.data.model

import kotlin.math.absoluteValue

// Derived from the passenger name and trip id, giving a stable rating between 4.5 and 5.0
val Trip.passengerRating: Double
    get() {
        val base = 4.5
        // Modulo 6 gives 0 to 5 tenths: a sum of 17 adds 0.5.
        val variance = ((passengerName.hashCode() + id.hashCode()).absoluteValue % 6) / 10.0
        return base + variance
    }
