/*
 * Inbox message record, defaulting to a random UUID id, unread, not actionable, no payload.
 */
package com.example.ui.viewmodel

import java.util.UUID

data class InboxMessage(
    val id: String = UUID.randomUUID().toString(),
    val sender: String,
    val title: String,
    val body: String,
    val timestamp: String,
    val isRead: Boolean = false,
    val isActionable: Boolean = false,
    val actionPayload: String? = null
)
