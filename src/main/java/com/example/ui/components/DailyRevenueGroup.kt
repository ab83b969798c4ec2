/*
 * Bundles one day's trips with revenue, fare and tip totals and date labels.
 */
package com.example.ui.components

import com.example.data.model.Trip

data class DailyRevenueGroup(
    val dateKey: String,
    val dateDisplay: String,
    val totalRevenue: Double,
    val totalFare: Double,
    val totalTip: Double,
    val trips: List<Trip>
)
