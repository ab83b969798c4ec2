package com.example.ui.screens

// Data structure to represent weekly batch items
data class WeekBreakdown(
    val weekName: String,
    val dateRangeLabel: String,
    val totalEarnings: Double,
    val totalFares: Double,
    val totalTips: Double,
    val tripCount: Int
)
