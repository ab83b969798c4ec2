package com.example.data.remote

import com.example.data.remote.dto.WsAuthMessage
import com.example.data.remote.dto.WsEnvelope
import com.example.data.remote.dto.WsPingMessage
import com.example.data.remote.dto.WsStateMessage
import com.squareup.moshi.Moshi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** Close codes 4400..4499 are the server's refusals of the access code or session. */
private val AUTH_CLOSE_CODES = 4400..4499
private const val PING_INTERVAL_MS = 25_000L

/**
 * The dispatch WebSocket: authenticates with the driver's access code, keeps the link alive with
 * pings and turns what the server sends into [WsEvent]s.
 */
class CaboyWebSocketManager(
    private val client: OkHttpClient,
    moshi: Moshi,
    private val url: String
) {
    private val envelopeAdapter = moshi.adapter(WsEnvelope::class.java)
    private val stateAdapter = moshi.adapter(WsStateMessage::class.java)
    private val authAdapter = moshi.adapter(WsAuthMessage::class.java)
    private val pingAdapter = moshi.adapter(WsPingMessage::class.java)

    /**
     * Opens the socket and emits its events until the server closes it or it fails. When the
     * collector stops collecting, the socket is closed: that is how the driver disconnects.
     */
    fun connect(accessCode: String): Flow<WsEvent> = callbackFlow {
        val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                webSocket.send(authAdapter.toJson(WsAuthMessage(accessCode = accessCode)))
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // A frame that is not JSON, has no type or is of another type is skipped.
                val state = runCatching {
                    if (envelopeAdapter.fromJson(text)?.type == "STATE_UPDATE") stateAdapter.fromJson(text) else null
                }.getOrNull()
                if (state != null) trySend(WsEvent.StateUpdate(state))
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
                trySend(if (code in AUTH_CLOSE_CODES) WsEvent.AuthError(code, reason) else WsEvent.Disconnected)
                channel.close()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                trySend(WsEvent.Error(t.message))
                channel.close()
            }
        }
        val ws = client.newWebSocket(Request.Builder().url(url).build(), listener)
        val pinger = launch {
            while (true) {
                delay(PING_INTERVAL_MS)
                ws.send(pingAdapter.toJson(WsPingMessage()))
            }
        }
        awaitClose {
            pinger.cancel()
            ws.close(1000, "driver offline")
        }
    }
}
