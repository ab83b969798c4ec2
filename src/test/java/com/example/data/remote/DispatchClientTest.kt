/*
 * Checks the dispatch network layer against a local MockWebServer. It covers Retrofit with the
 * shared Moshi instance for the duty POST, the connect flow of CaboyWebSocketManager for state
 * updates and server closes, and the Moshi adapters' defaults and required keys. Socket tests
 * queue one upgrade response per expected connection, and each socket reacts only to incoming
 * frames, so the manager's auth message triggers every reply.
 */
package com.example.data.remote

import com.example.data.remote.dto.ApiResponse
import com.example.data.remote.dto.DutyRequest
import com.example.data.remote.dto.RideOffer
import com.example.data.remote.dto.WsStateMessage
import com.squareup.moshi.JsonDataException
import java.net.InetAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class DispatchClientTest {
    /**
     * Port 0 lets the system pick a free loopback port.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val client = OkHttpClient()
    /**
     * This is the app's own Moshi, so the adapters under test are the same ones production parsing
     * uses.
     */
    private val moshi = NetworkModule.moshi
    private val manager = CaboyWebSocketManager(client, moshi, server.url("/ws").toString())

    @After
    fun tearDown() {
        // OkHttp's dispatcher threads are stopped along with the server, so nothing keeps running
        // after each test.
        client.dispatcher.executorService.shutdown()
        server.shutdown()
    }

    /** The next socket the server accepts answers the auth message with [onAuth]. */
    private fun socket(onAuth: (WebSocket, String) -> Unit) {
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) = onAuth(webSocket, text)
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answering the close handshake lets the client finish closing, which ends the
                // connect flow.
                webSocket.close(1000, null)
            }
        }))
    }

    @Test
    fun dutyUpdateRoundTripsThroughRetrofitAndTheAdapters() = runBlocking {
        server.enqueue(MockResponse().setBody("{}"))
        val api = Retrofit.Builder().baseUrl(server.url("/")).client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi)).build()
            .create(CaboyApiService::class.java)
        // A bare {} body decodes to success true and message null, the adapter defaults.
        assertEquals(ApiResponse(success = true, message = null), api.updateDuty(DutyRequest("CODE", "ONLINE")))
        val request = server.takeRequest()
        assertEquals("POST /driver/duty", "${request.method} ${request.path}")
        assertEquals("""{"accessCode":"CODE","duty":"ONLINE"}""", request.body.readUtf8())
    }

    @Test
    fun stateUpdateWithAnOfferReachesTheCollectorPastMalformedFrames() {
        var auth = ""
        socket { ws, text ->
            auth = text
            // The unparsable text, the pong and the message with no type are all skipped; first()
            // returns the STATE_UPDATE.
            ws.send("not json")
            ws.send("""{"type":"pong"}""")
            ws.send("""{"offer":null}""")
            ws.send("""{"type":"STATE_UPDATE","offer":{"requestId":"R1","passengerName":"Ana","pickupAddress":"1 Elm St","dropoffAddress":"Union Square","pickupLat":30.5,"pickupLng":25,"dropoffLat":70,"dropoffLng":80,"fare":14.75,"category":"CabbyXL"}}""")
        }
        val event = runBlocking { withTimeout(10_000) { manager.connect("CODE").first() } }
        assertEquals("""{"type":"auth","accessCode":"CODE"}""", auth)
        val offer = (event as WsEvent.StateUpdate).state.offer!!
        assertEquals(RideOffer("R1", "Ana", "1 Elm St", "Union Square", 30.5, 25.0, 70.0, 80.0, 14.75, category = "CabbyXL"), offer)
        // durationMin was absent from the frame, so this 10 is the adapter default.
        assertEquals(10, offer.durationMin)
    }

    @Test
    fun serverClosesBecomeAuthErrorsOrDisconnects() {
        // Responses are served in the order they were queued, so the first connect meets 4401 and
        // the second meets 1001.
        socket { ws, _ -> ws.close(4401, "access code rejected") }
        socket { ws, _ -> ws.close(1001, "going away") }
        val refused = runBlocking { withTimeout(10_000) { manager.connect("WRONG").toList() } }
        // A 4401 close with its reason becomes a single AuthError, and the flow then completes,
        // which toList needs in order to return.
        assertEquals(listOf(WsEvent.AuthError(4401, "access code rejected")), refused)
        val closed = runBlocking { withTimeout(10_000) { manager.connect("CODE").toList() } }
        // A normal going-away close yields only Disconnected.
        assertEquals(listOf(WsEvent.Disconnected), closed)
    }

    @Test
    fun adaptersApplyDefaultsAndRejectMissingOrNullRequiredKeys() {
        val offers = moshi.adapter(RideOffer::class.java)
        val required = """"requestId":"R1","passengerName":"Ana","pickupAddress":"A","dropoffAddress":"B","pickupLat":1,"pickupLng":2,"dropoffLat":3,"dropoffLng":4"""
        assertEquals(RideOffer("R1", "Ana", "A", "B", 1.0, 2.0, 3.0, 4.0, 9.0, 12, 2.5, "CabbyXL", 1.5),
            offers.fromJson("""{$required,"fare":9,"durationMin":12,"distanceMiles":2.5,"category":"CabbyXL","surgeMultiplier":1.5}"""))
        // Without fare the offer is rejected, so fare is required even though durationMin and the
        // later fields have defaults.
        assertThrows(JsonDataException::class.java) { offers.fromJson("{$required}") }
        assertThrows(JsonDataException::class.java) { offers.fromJson("""{$required,"fare":null}""") }
        // Unknown keys such as extra are ignored.
        assertEquals(WsStateMessage("STATE_UPDATE"), moshi.adapter(WsStateMessage::class.java).fromJson("""{"type":"STATE_UPDATE","extra":[1]}"""))
        // A message with no type key is rejected.
        assertThrows(JsonDataException::class.java) { moshi.adapter(WsStateMessage::class.java).fromJson("""{"duty":"ONLINE"}""") }
        assertThrows(JsonDataException::class.java) { moshi.adapter(DutyRequest::class.java).fromJson("""{"accessCode":"C","duty":null}""") }
    }
}
