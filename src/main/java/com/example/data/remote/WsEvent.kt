package com.example.data.remote

import com.example.data.remote.dto.WsStateMessage

/**
 * What the dispatch WebSocket reports to the view model.
 */
sealed class WsEvent {
    data class StateUpdate(val state: WsStateMessage) : WsEvent()
    data class AuthError(val code: Int, val reason: String) : WsEvent()
    object Disconnected : WsEvent()
    data class Error(val message: String?) : WsEvent()
}
