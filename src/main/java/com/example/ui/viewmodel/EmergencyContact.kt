/*
 * Emergency contact entry; id defaults to a fresh random UUID.
 */
package com.example.ui.viewmodel

import java.util.UUID

data class EmergencyContact(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val phone: String,
    val isCustom: Boolean = false
)
