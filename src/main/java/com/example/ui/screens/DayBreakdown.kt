package com.example.ui.screens

// Data structure to represent daily batch items
data class DayBreakdown(
    val dayName: String,
    val dateLabel: String,
    val totalEarnings: Double,
    val totalFares: Double,
    val totalTips: Double,
    val tripCount: Int
)
