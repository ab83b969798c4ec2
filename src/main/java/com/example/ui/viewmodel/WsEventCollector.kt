/*
 * Reacts to dispatch WebSocket events by updating the view model's shared state. The first state
 * update after a disconnect marks the connection live and launches a best-effort duty call
 * reporting ONLINE. State updates also pass each new offer to the view model once, and remove the
 * remembered offer from incoming requests when the server stops showing it. Auth errors,
 * disconnects and errors all clear the connected flag, and auth errors also raise a dispatch
 * alert.
 */
package com.example.ui.viewmodel

import android.util.Log

import com.example.data.remote.WsEvent
import com.example.data.remote.dto.DutyRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class WsEventCollector(private val viewModel: DriverViewModel, private val scope: CoroutineScope, private val accessCode: String) : FlowCollector<WsEvent> {
            override suspend fun emit(event: WsEvent) {
                when (event) {
                    is WsEvent.StateUpdate -> {
                        val state = event.state
                        // On first successful STATE_UPDATE tell the server we are ONLINE
                        if (!viewModel._isWsConnected.value) {
                            viewModel._isWsConnected.value = true
                            scope.launch {
                                // A failure is only logged while the flag stays set, so the call
                                // is not retried until the connection drops.
                                try {
                                    viewModel.apiService?.updateDuty(
                                        DutyRequest(accessCode, "ONLINE")
                                    )
                                } catch (e: Exception) {
                                    Log.w("DriverVM", "duty ONLINE API: ${e.message}")
                                }
                            }
                        }
                        // Route offer from server into the UI
                        if (state.offer != null) {
                            // Comparing with the last offer id stops repeated state updates that
                            // carry the same offer from handing it over again.
                            if (state.offer.requestId != viewModel._lastOfferId) {
                                viewModel._lastOfferId = state.offer.requestId
                                viewModel.receiveRealOffer(state.offer)
                            }
                        } else if (viewModel._lastOfferId != null) {
                            // The last offer is gone from the server state; drop it from incoming requests
                            val expired = viewModel._lastOfferId
                            viewModel._lastOfferId = null
                            // Only the request with the expired id is removed, and the filtered
                            // list is then persisted.
                            viewModel._incomingRequests.value = viewModel._incomingRequests.value.filter { it.id != expired }
                            viewModel.saveIncomingRequestsToLocalStorage()
                        }
                    }
                    is WsEvent.AuthError -> {
                        viewModel._isWsConnected.value = false
                        // Known close codes get a specific message, and any other code falls back
                        // to a generic one that shows the code.
                        val msg = when (event.code) {
                            4401 -> "Access code rejected (4401). Check your code in settings."
                            4429 -> "Too many attempts (4429). Please wait ~60 s and try again."
                            4409 -> "Too many sessions (4409). Another device may be logged in."
                            4408 -> "Auth timeout (4408). Reconnecting…"
                            else  -> "Dispatch connection error (${event.code})."
                        }
                        Log.w("DriverVM", "WS auth error ${event.code}: ${event.reason}")
                        viewModel.publishNotification("DISPATCH ERROR", msg, isAlert = true, category = "DISPATCH")
                    }
                    is WsEvent.Disconnected -> { viewModel._isWsConnected.value = false }
                    is WsEvent.Error        -> {
                        viewModel._isWsConnected.value = false
                        Log.w("DriverVM", "WebSocket unavailable — simulation running as fallback")
                    }
                }
            }
        }
