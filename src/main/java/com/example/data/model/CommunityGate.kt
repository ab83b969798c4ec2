/*
 * Describes one community's main gate with resident and driver confirmation counts; id, gate
 * coordinates and lastUpdated get defaults when omitted.
 */
package com.example.data.model

import java.util.UUID

data class CommunityGate(
    val id: String = UUID.randomUUID().toString(),
    val communityName: String,
    val address: String,
    val mainGateName: String,
    val description: String,
    val residentConfirmations: Int,
    val driverConfirmations: Int,
    val gateX: Float = 55f,
    val gateY: Float = 40f,
    val lastUpdated: Long = System.currentTimeMillis()
)
