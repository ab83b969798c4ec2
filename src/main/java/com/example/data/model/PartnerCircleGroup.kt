/*
 * Plain immutable record of one group's fixed terms and the current user's standing in it, with no
 * behaviour of its own.
 */
package com.example.data.model

import java.util.UUID

/**
 * Leaving out id gives each construction a fresh random UUID string, so copy() keeps it but
 * separately built groups differ.
 */
data class PartnerCircleGroup(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val dailyContribution: Double,
    val maxParticipants: Int,
    val durationDays: Int,
    val participantsCount: Int,
    val status: String = "JOINABLE",
    val isJoined: Boolean = false,
    val cabboyAccessFeePaid: Boolean = false,
    val userDailyPaidForDay: Int = 0,
    val currentDay: Int = 1,
    val totalContributedByUser: Double = 0.0,
    val payoutReceiverIndex: Int = 0,
    val loanOwed: Double = 0.0,
    val missedPaymentsCount: Int = 0
)
