/*
 * Tests DriverViewModel against a real in-memory Room database and, where dispatch matters, a
 * loopback MockWebServer that serves both the duty POSTs and the WebSocket. View models are built
 * through DriverViewModelFactory, each in its own ViewModelStore, so a second instance over the
 * same repository shows what restoring from saved state gives. The main looper is driven in two
 * ways: idling it with short real sleeps to wait for database writes, or stepping simulated time
 * for simulated requests and driving. Saved values are read straight from the repository by key.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.model.Trip
import com.example.data.remote.CaboyApiService
import com.example.data.remote.CaboyWebSocketManager
import com.example.data.remote.NetworkModule
import com.example.data.remote.WsEvent
import com.example.data.repository.TripRepository
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Neither offer carries durationMin or category, so the parsed trips take the adapter defaults.
 */
private const val OFFER_1 = """{"requestId":"REQ-1","passengerName":"Ana","pickupAddress":"1 Elm St","dropoffAddress":"Union Square","pickupLat":30.0,"pickupLng":25.0,"dropoffLat":70.0,"dropoffLng":80.0,"fare":14.75}"""
private const val OFFER_2 = """{"requestId":"REQ-2","passengerName":"Ben","pickupAddress":"2 Oak St","dropoffAddress":"City Library","pickupLat":60.0,"pickupLng":40.0,"dropoffLat":20.0,"dropoffLng":10.0,"fare":9.5}"""

@RunWith(RobolectricTestRunner::class)
class DriverViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A fresh in-memory database for each test instance; tearDown closes it after the view models
     * are cleared.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    private val repository = TripRepository(db.tripDao(), db.appStateDao())
    /**
     * Clearing each store calls onCleared, which cancels the view models' coroutines before the
     * database closes.
     */
    private val stores = mutableListOf<ViewModelStore>()
    private var server: MockWebServer? = null

    @After
    fun tearDown() {
        stores.forEach { it.clear() }
        server?.shutdown()
        db.close()
    }

    /** Builds the view model the way MainActivity does, through the factory, and lets it restore. */
    private fun newViewModel(api: CaboyApiService? = null, ws: CaboyWebSocketManager? = null): DriverViewModel {
        val store = ViewModelStore().also { stores += it }
        // Passing null for api and ws gives a view model with no dispatch, which produces
        // simulated requests once it goes online.
        return ViewModelProvider(store, DriverViewModelFactory(app, repository, api, ws))[DriverViewModel::class.java]
    }

    /**
     * Waits for the ride status key to appear in the repository before the test touches the view
     * model.
     */
    private fun freshViewModel(api: CaboyApiService? = null, ws: CaboyWebSocketManager? = null) =
        newViewModel(api, ws).also { waitUntil { saved(KEY_RIDE_STATUS) != null } }

    /**
     * Blocks on the repository read; null means the key was never written.
     */
    private fun saved(key: String): String? = runBlocking { repository.getState(key) }

    private fun waitUntil(condition: () -> Boolean) {
        // Runs up to 1000 rounds of idling the looper and sleeping 5 ms, about five seconds of
        // real time for Room writes and socket traffic off the main thread.
        repeat(1000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        fail("condition not met")
    }

    /** Lets simulated time pass until [condition] holds. */
    private fun advanceUntil(condition: () -> Boolean) {
        // 600 steps of 200 ms allow up to two simulated minutes with no real waiting.
        repeat(600) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        fail("condition not met")
    }

    private fun simulatedRequests(vm: DriverViewModel, count: Int): List<Trip> {
        // With no socket manager, going online starts the simulated request feed, and requests
        // build up until there are count of them.
        vm.toggleOnline()
        advanceUntil { vm.incomingRequests.value.size == count }
        return vm.incomingRequests.value
    }

    private fun driveToDropoff(vm: DriverViewModel) {
        advanceUntil { vm.rideStatus.value == RideStatus.ARRIVED }
        // Arrival at pickup happens by itself. Starting the trip must switch to ON_TRIP at once,
        // and the drive to dropoff then runs on simulated time.
        vm.startTrip()
        assertEquals(RideStatus.ON_TRIP, vm.rideStatus.value)
        advanceUntil { vm.rideStatus.value == RideStatus.AT_DROPOFF }
    }

    /** A dispatch server on loopback: its socket answers auth with [onAuth], duty posts are kept. */
    private fun dispatchServer(onAuth: (WebSocket) -> Unit): Pair<CaboyApiService, CaboyWebSocketManager> {
        val srv = MockWebServer().also { server = it }
        srv.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path == "/ws") MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onMessage(webSocket: WebSocket, text: String) {
                        // Only the auth frame triggers onAuth, so later client frames are ignored.
                        if (text.contains("\"auth\"")) onAuth(webSocket)
                    }
                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        webSocket.close(1000, null)
                    }
                }) else MockResponse().setBody("""{"success":true}""")
        }
        srv.start(InetAddress.getByName("127.0.0.1"), 0)
        val client = OkHttpClient()
        val api = Retrofit.Builder().baseUrl(srv.url("/")).client(client)
            .addConverterFactory(MoshiConverterFactory.create(NetworkModule.moshi)).build()
            .create(CaboyApiService::class.java)
        return api to CaboyWebSocketManager(client, NetworkModule.moshi, srv.url("/ws").toString())
    }

    /**
     * Skips the /ws upgrade requests and returns the next request body. If nothing arrives within
     * 5 seconds, the sequence ends and first throws.
     */
    private fun nextDuty(): String? = server!!.let { srv ->
        generateSequence { srv.takeRequest(5, TimeUnit.SECONDS) }.first { it.path != "/ws" }.body.readUtf8()
    }

    @Test
    fun goingOnlineConnectsDispatchAndGoingOfflineReportsDuty() {
        val (api, ws) = dispatchServer { it.send("""{"type":"STATE_UPDATE"}""") }
        val vm = freshViewModel(api, ws)
        // The access code is set before going online, so both duty posts carry it.
        vm._accessCode = "CODE-7"

        vm.toggleOnline()
        assertTrue(vm.isOnline.value)
        assertEquals(RideStatus.ONLINE_IDLE, vm.rideStatus.value)
        waitUntil { vm._isWsConnected.value }
        // Going online both opens the socket and posts ONLINE duty.
        assertEquals("""{"accessCode":"CODE-7","duty":"ONLINE"}""", nextDuty())

        vm.toggleOnline()
        // Going offline updates the flags and the status at once; the OFFLINE post follows.
        assertFalse(vm.isOnline.value)
        assertFalse(vm._isWsConnected.value)
        assertEquals(RideStatus.OFFLINE, vm.rideStatus.value)
        assertEquals("""{"accessCode":"CODE-7","duty":"OFFLINE"}""", nextDuty())
    }

    @Test
    fun dispatchOfferArrivesOnceAndIsDroppedWhenItDisappears() {
        val sockets = LinkedBlockingQueue<WebSocket>()
        val (api, ws) = dispatchServer { sockets.add(it) }
        val vm = freshViewModel(api, ws)
        vm.toggleOnline()
        val socket = sockets.poll(10, TimeUnit.SECONDS)!!
        socket.send("""{"type":"STATE_UPDATE","offer":$OFFER_1}""")
        // The repeated REQ-1 offer is not added twice, so only two requests result.
        socket.send("""{"type":"STATE_UPDATE","offer":$OFFER_1}""")
        socket.send("""{"type":"STATE_UPDATE","offer":$OFFER_2}""")
        waitUntil { vm.incomingRequests.value.size == 2 }
        // New offers go to the front of the list, so REQ-1, sent first, ends up last.
        val offer = vm.incomingRequests.value.last()
        assertEquals("REQ-1", offer.id)
        assertEquals(14.75, offer.fare, 0.0)
        // The 30.0 latitude is stored as a Float, and the durationMin of 10 is the default.
        assertEquals(30f, offer.pickupLat)
        assertEquals(10, offer.durationMin)
        waitUntil { vm._notificationsList.value.size == 2 }
        // Notifications are also kept newest first.
        assertEquals(listOf("REQ-2", "REQ-1"), vm._notificationsList.value.map { it.tripId })

        // Only the last offer is tracked: when it is gone from the state, it alone is dropped.
        socket.send("""{"type":"STATE_UPDATE"}""")
        waitUntil { vm.incomingRequests.value.size == 1 }
        assertEquals("REQ-1", vm.incomingRequests.value.single().id)
        // Persistence follows: the saved request record starts with REQ-1 and no longer mentions
        // REQ-2.
        waitUntil { saved(KEY_INCOMING_REQUESTS)?.startsWith("REQ-1##FIELD##") == true && !saved(KEY_INCOMING_REQUESTS)!!.contains("REQ-2") }
    }

    @Test
    fun authErrorsBecomeAlarmsAndDropTheConnection() {
        val vm = freshViewModel()
        // The connected flag is forced on to show that each auth error turns it off.
        vm._isWsConnected.value = true
        // The collector is fed events directly, with no socket behind it.
        val collector = WsEventCollector(vm, vm.viewModelScope, "CODE")
        val codes = listOf(4401, 4429, 4409, 4408, 4403)
        runBlocking { codes.forEach { collector.emit(WsEvent.AuthError(it, "refused")) } }
        waitUntil { vm._notificationsList.value.size == codes.size }
        assertFalse(vm._isWsConnected.value)
        // The messages appear newest first, so their order is the reverse of codes.
        assertEquals(
            listOf(
                "Dispatch connection error (4403).",
                "Auth timeout (4408). Reconnecting…",
                "Too many sessions (4409). Another device may be logged in.",
                "Too many attempts (4429). Please wait ~60 s and try again.",
                "Access code rejected (4401). Check your code in settings."
            ),
            vm._notificationsList.value.map { it.message }
        )
        assertTrue(vm._notificationsList.value.all { it.isAlert && it.title == "DISPATCH ERROR" })

        vm._isWsConnected.value = true
        // A plain Disconnected also clears the flag.
        runBlocking { collector.emit(WsEvent.Disconnected) }
        assertFalse(vm._isWsConnected.value)
    }

    @Test
    fun acceptedRequestIsDrivenAndCompletedIntoRoomWalletAndRating() {
        val vm = freshViewModel()
        val trip = simulatedRequests(vm, 1).single()
        // Simulated trips keep their coordinates within 0 to 100 and have a positive fare.
        assertTrue(trip.pickupLat in 0f..100f && trip.dropoffLng in 0f..100f && trip.fare > 0)

        vm.acceptRequest(trip)
        assertEquals(trip, vm.activeTrip.value)
        assertEquals(RideStatus.EN_ROUTE, vm.rideStatus.value)
        // Accepting moves the request out of the incoming list.
        assertTrue(vm.incomingRequests.value.isEmpty())
        advanceUntil { vm.rideStatus.value == RideStatus.ARRIVED }
        // On arrival the driver sits exactly at the pickup point.
        assertEquals(Coordinate(trip.pickupLat, trip.pickupLng), vm.driverLocation.value)
        driveToDropoff(vm)
        assertEquals(Coordinate(trip.dropoffLat, trip.dropoffLng), vm.driverLocation.value)
        val tip = vm._simulatedTip.value
        // Reaching dropoff has set a positive simulated tip.
        assertTrue(tip > 0)

        vm.completeTrip(5)
        waitUntil { vm.activeTrip.value == null && saved(KEY_WALLET) != null }
        val stored = runBlocking { repository.allTrips.first() }.single()
        // The stored trip is the accepted one plus the tip, COMPLETED status and a timestamp set
        // on save.
        assertEquals(trip.copy(tip = tip, status = "COMPLETED", timestamp = stored.timestamp), stored)
        // The wallet holds fare plus tip rounded to cents; for example, 14.75 + 2.338 = 17.088
        // gives 17.09.
        assertEquals(Math.round((trip.fare + tip) * 100) / 100.0, vm.walletBalance.value, 1e-9)
        assertEquals(4.91f, vm.rating.value, 1e-4f)
        assertEquals(RideStatus.ONLINE_IDLE, vm.rideStatus.value)
        // totalEarnings sums the unrounded fare and tip.
        assertEquals(trip.fare + tip, runBlocking { vm.totalEarnings.first() }, 1e-9)
    }

    @Test
    fun requestAcceptedDuringATripIsQueuedAndStartsAfterIt() {
        val vm = freshViewModel()
        val (first, second) = simulatedRequests(vm, 2)
        vm.acceptRequest(first)
        // A second accept while a trip is active is queued rather than replacing the active trip.
        vm.acceptRequest(second)
        assertEquals(first, vm.activeTrip.value)
        assertEquals(listOf(second), vm._queuedTrips.value)

        driveToDropoff(vm)
        vm.completeTrip(5)
        // Completing the first trip promotes the queued one straight to EN_ROUTE.
        waitUntil { vm.activeTrip.value == second }
        assertTrue(vm._queuedTrips.value.isEmpty())
        assertEquals(RideStatus.EN_ROUTE, vm.rideStatus.value)
        waitUntil { vm._notificationsList.value.any { it.title == "NEXT QUEUED TRIP ACTIVATED" } }
        advanceUntil { vm.rideStatus.value == RideStatus.ARRIVED }
        assertEquals(Coordinate(second.pickupLat, second.pickupLng), vm.driverLocation.value)
    }

    @Test
    fun earningsRulesRoundTheWalletAndKeepTheRatingWithinBounds() {
        val vm = freshViewModel()
        // A fare of 10.005 sits right on a rounding edge.
        val trip = Trip("T1", "Ann", "A St", "B St", 10f, 10f, 20f, 20f, 10.005, 0.0, 5, 1f, "ARRIVED", 0L)
        vm._rating.value = 3.52f
        vm.collectEarningsAndComplete(trip, 2.3333, passengerRating = 2)
        waitUntil { vm.rating.value != 3.52f }
        // 10.005 + 2.3333 = 12.3383, which rounds to 12.34.
        assertEquals(12.34, vm.walletBalance.value, 0.0)
        // Starting from a 3.52 rating, a passenger score of 2 gives a new rating of 3.5.
        assertEquals(3.5f, vm.rating.value)
        // A second stored trip with a 1.0 tip makes the totals sum two rows.
        runBlocking { repository.insertTrip(trip.copy(id = "T2", tip = 1.0)) }
        // Two fares of 10.005 give 20.01, and tips of 2.3333 + 1.0 give 3.3333, so the first trip
        // was saved with the tip passed in.
        assertEquals(20.01, runBlocking { repository.totalFare.first() }!!, 1e-9)
        assertEquals(3.3333, runBlocking { repository.totalTips.first() }!!, 1e-9)

        vm._rating.value = 4.995f
        vm.collectEarningsAndComplete(trip, 0.0, passengerRating = 4)
        waitUntil { vm.rating.value != 4.995f }
        // From 4.995 the result is exactly 5.0 and no higher, the upper bound the test name refers
        // to.
        assertEquals(5.0f, vm.rating.value)
    }

    @Test
    fun notificationsAreKeptAndTheBannerFollowsThePushSettings() {
        val vm = freshViewModel()
        vm.publishNotification("SHIFT", "Peak hours", isAlert = false, category = "INFO")
        waitUntil { vm.systemNotification.value != null }
        assertEquals("SHIFT", vm._notificationsList.value.single().title)
        // The banner shows the same notification that was added to the list.
        assertEquals(vm._notificationsList.value.single(), vm.systemNotification.value)
        vm.dismissNotification()
        assertNull(vm.systemNotification.value)

        vm._pushNotificationsEnabled.value = false
        vm.publishNotification("QUIET", "No banner", isAlert = true, category = "INFO", tripId = "T9")
        waitUntil { vm._notificationsList.value.size == 2 }
        // With push notifications off, even an alert is only listed and gets no banner.
        assertNull(vm.systemNotification.value)
    }

    @Test
    fun gatesAreRegisteredEditedAndVerified() {
        val vm = freshViewModel()
        vm.addCommunityGate("Oakwood", "1 Oak Rd", "North Gate", "Show ID")
        val gate = vm.communityGates.value.single()
        assertEquals(listOf("Oakwood", "1 Oak Rd", "North Gate", "Show ID"), listOf(gate.communityName, gate.address, gate.mainGateName, gate.description))

        vm.updateCommunityGate(gate.id, "South Gate", "Call ahead")
        vm.confirmCommunityGateExistence(gate.id, isResident = true)
        vm.confirmCommunityGateExistence(gate.id, isResident = true)
        // Two resident checks and one driver check are counted separately.
        vm.confirmCommunityGateExistence(gate.id, isResident = false)
        val edited = vm.communityGates.value.single()
        // Editing changes only the gate name and description; the community name stays.
        assertEquals(listOf("Oakwood", "South Gate", "Call ahead"), listOf(edited.communityName, edited.mainGateName, edited.description))
        assertEquals(2, edited.residentConfirmations)
        assertEquals(1, edited.driverConfirmations)
    }

    @Test
    fun everySavedValueIsRestoredByTheNextViewModelAndTheTripCanBeFinished() {
        val vm = freshViewModel()
        val (first, second) = simulatedRequests(vm, 2)
        vm.acceptRequest(first)
        advanceUntil { vm.rideStatus.value == RideStatus.ARRIVED }
        vm.logPassengerFeedback(RiderFeedback(tripId = first.id, passengerName = first.passengerName, rating = 4, tags = listOf("friendly", "clean"), comment = "Thanks", timestamp = 5L))
        val contacts = listOf(EmergencyContact(name = "Dana", phone = "555-0100", isCustom = true))
        vm.saveContactsToPersistence(contacts)
        // Only lesson 2 is marked, which restores as false, true, false.
        vm.setLessonCompleted(2, true)
        vm.publishNotification("SHIFT", "Peak hours", isAlert = false, category = "INFO")
        vm._inboxMessages.value = listOf(
            InboxMessage(sender = "Co-op", title = "Welcome", body = "Hi", timestamp = "09:00"),
            InboxMessage(sender = "Co-op", title = "Old", body = "Bye", timestamp = "08:00", actionPayload = "open")
        )
        // Both messages are read back from the list to learn their ids.
        val (kept, deleted) = vm._inboxMessages.value
        vm.markInboxMessageRead(kept.id)
        vm.deleteInboxMessage(deleted.id)
        // Every key must be written, the ride status must read ARRIVED, and the deleted message
        // must be gone before a second view model reads the state.
        waitUntil {
            listOf(KEY_FEEDBACKS, KEY_SOS_CONTACTS, KEY_LESSON2, KEY_NOTIFICATIONS, KEY_INBOX).all { saved(it) != null } &&
                saved(KEY_RIDE_STATUS) == "ARRIVED" && saved(KEY_INBOX)?.contains(deleted.id) == false
        }

        // This uses newViewModel because the ride status key is already saved; the wait is on the
        // restored active trip instead.
        val restored = newViewModel()
        waitUntil { restored.activeTrip.value != null }
        assertEquals(first, restored.activeTrip.value)
        assertEquals(RideStatus.ARRIVED, restored.rideStatus.value)
        assertEquals(listOf(second), restored.incomingRequests.value)
        assertEquals(vm._passengerFeedbacks.value, restored._passengerFeedbacks.value)
        assertEquals(contacts, restored._emergencyContacts.value)
        assertEquals(listOf(false, true, false), restored.completedLessons.value)
        assertEquals(vm._notificationsList.value, restored._notificationsList.value)
        // The deleted message stays gone, and the kept one restores as read.
        assertEquals(listOf(kept.copy(isRead = true)), restored._inboxMessages.value)

        // The restored trip continues from ARRIVED, so starting it works as it would in the first
        // view model.
        restored.startTrip()
        advanceUntil { restored.rideStatus.value == RideStatus.AT_DROPOFF }
        restored.completeTrip(4)
        // Completion clears the saved active trip to an empty string.
        waitUntil { saved(KEY_WALLET) != null && saved(KEY_ACTIVE_TRIP) == "" }
        // A third view model restores the same wallet balance.
        assertEquals(restored.walletBalance.value, newViewModel().let { next -> waitUntil { next.walletBalance.value > 0 }; next.walletBalance.value }, 0.0)
    }
}
