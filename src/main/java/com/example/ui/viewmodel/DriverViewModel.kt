/*
 * Holds the driver terminal's state in MutableStateFlows and drives a trip from request to
 * dropoff. Going online opens the dispatch socket when a manager is given, and it starts a loop
 * that adds simulated requests while dispatch is not connected. Accepting a request makes it the
 * active trip and moves its status through EN_ROUTE, ARRIVED, ON_TRIP and AT_DROPOFF, with a
 * navigation coroutine moving the driver across the map on each leg. Lists are saved as text
 * joined with RECORD and FIELD markers under the KEY_ constants. restoreState parses them back in
 * the same field order at start and resumes a saved active trip's leg.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.CommunityGate
import com.example.data.model.Trip
import com.example.data.remote.CaboyApiService
import com.example.data.remote.CaboyWebSocketManager
import com.example.data.remote.NetworkModule
import com.example.data.remote.dto.RideOffer
import com.example.data.repository.TripRepository
import com.example.ui.localization.AppLanguage
import java.util.Locale
import java.util.UUID
import kotlin.math.hypot
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * These are the keys of the values saved through the repository; restoreState reads each of them
 * back at start.
 */
const val KEY_WALLET = "wallet_balance"
const val KEY_NOTIFICATIONS = "notifications"
const val KEY_FEEDBACKS = "passenger_feedbacks"
const val KEY_SOS_CONTACTS = "sos_contacts"
const val KEY_LESSON1 = "lesson1_completed"
const val KEY_LESSON2 = "lesson2_completed"
const val KEY_LESSON3 = "lesson3_completed"
const val KEY_INCOMING_REQUESTS = "incoming_requests"
const val KEY_INBOX = "inbox_messages"
const val KEY_ACTIVE_TRIP = "active_trip"
const val KEY_RIDE_STATUS = "ride_status"

/**
 * RECORD separates the entries of a list and FIELD separates the values within one entry. For
 * example, two trips are stored as sixteen FIELD-joined values, a RECORD marker, then sixteen
 * more.
 */
private const val RECORD = "##RECORD##"
private const val FIELD = "##FIELD##"

/** Map positions are percentages of the map; this many of them make a mile. */
private const val MAP_UNITS_PER_MILE = 10f

/** Time between two steps of the navigation simulation, and between two simulated requests. */
private const val NAV_STEP_MS = 200L
/**
 * A simulated request is added only while fewer than MAX_SIM_REQUESTS requests are waiting, and
 * that count includes real dispatch offers.
 */
private const val SIM_REQUEST_MS = 8_000L
private const val MAX_SIM_REQUESTS = 4

/**
 * The shown code moves a trip's status in this order: acceptRequest sets EN_ROUTE, reaching the
 * pickup sets ARRIVED, startTrip sets ON_TRIP, and reaching the dropoff sets AT_DROPOFF.
 */
enum class RideStatus { OFFLINE, ONLINE_IDLE, EN_ROUTE, ARRIVED, ON_TRIP, AT_DROPOFF }

/** A point on the map, in percent of its width (x) and height (y). */
data class Coordinate(val x: Float, val y: Float)

/**
 * restoreState rebuilds a notification from its fields in declaration order, and it turns the text
 * "null" back into a null tripId.
 */
data class SystemNotification(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val message: String,
    val isAlert: Boolean,
    val timestamp: Long,
    val category: String,
    val tripId: String? = null
)

/**
 * When restored, tags come from a single comma-joined field with empty pieces dropped, so an empty
 * tag list reads back as empty.
 */
data class RiderFeedback(
    val id: String = UUID.randomUUID().toString(),
    val tripId: String,
    val passengerName: String,
    val rating: Int,
    val tags: List<String>,
    val comment: String,
    val timestamp: Long
)

/** Miles between two map points. */
fun mapDistanceMiles(from: Coordinate, to: Coordinate): Float =
    hypot(to.x - from.x, to.y - from.y) / MAP_UNITS_PER_MILE

/**
 * These names and addresses are used only for simulated requests.
 */
private val SIM_PASSENGERS = listOf("Maria Lopez", "Tuan Nguyen", "Grace Santos", "Wei Chen", "Amelie Dubois", "James Carter")
/**
 * simulatedRequest shuffles this list and takes two entries, so the pickup and dropoff addresses
 * always differ.
 */
private val SIM_ADDRESSES = listOf(
    "12 Harbor Street", "Oakwood Gated Estates", "Central Transit Hub", "48 Park Avenue",
    "Riverside Market", "9 Hillcrest Road", "Union Square", "City Library"
)

/**
 * The driver terminal's state: duty, dispatch offers, the active trip and its simulation, wallet,
 * notifications, gates, academy and inbox. Values are saved through [repository] and read back at
 * start.
 */
class DriverViewModel(
    application: Application,
    internal val repository: TripRepository,
    private val wsManager: CaboyWebSocketManager?,
    internal val apiService: CaboyApiService?
) : AndroidViewModel(application) {

    // This is the duty switch, flipped only by toggleOnline.
    private val _isOnline = MutableStateFlow(false)
    val isOnline: StateFlow<Boolean> = _isOnline

    internal val _appLanguage = MutableStateFlow(AppLanguage.fromCode(Locale.getDefault().language).code)
    val appLanguage: StateFlow<String> = _appLanguage

    // Copied from NetworkModule when the view model is built. toggleOnline reads it once for each
    // connection it opens.
    internal var _accessCode: String = NetworkModule.accessCode
    // The simulation loop adds requests only while this is false. Going offline resets it.
    internal val _isWsConnected = MutableStateFlow(false)
    // Cleared when the driver goes offline.
    internal var _lastOfferId: String? = null

    // Real offers are put first and simulated ones are appended. The list is saved after every
    // change so it survives a restart.
    internal val _incomingRequests = MutableStateFlow<List<Trip>>(emptyList())
    val incomingRequests: StateFlow<List<Trip>> = _incomingRequests
    internal val _activeTrip = MutableStateFlow<Trip?>(null)
    val activeTrip: StateFlow<Trip?> = _activeTrip
    // Holds trips that were accepted while another trip was active. acceptRequest appends them in
    // order.
    internal val _queuedTrips = MutableStateFlow<List<Trip>>(emptyList())
    internal val _rideStatus = MutableStateFlow(RideStatus.OFFLINE)
    val rideStatus: StateFlow<RideStatus> = _rideStatus
    // The driver starts at the centre of the map. The position is not among the saved keys.
    internal val _driverLocation = MutableStateFlow(Coordinate(50f, 50f))
    val driverLocation: StateFlow<Coordinate> = _driverLocation
    // Set when the dropoff is reached and handed to completion by completeTrip.
    internal val _simulatedTip = MutableStateFlow(0.0)
    // This is the number of map units moved per navigation step. The default of 3 gives 15 units,
    // or 1.5 miles, per second.
    private val _simSpeed = MutableStateFlow(3)
    val simSpeed: StateFlow<Int> = _simSpeed

    internal val _walletBalance = MutableStateFlow(0.0)
    val walletBalance: StateFlow<Double> = _walletBalance
    internal val _rating = MutableStateFlow(4.9f)
    val rating: StateFlow<Float> = _rating
    // This is a cold flow, so each collector starts its own collection of repository.allTrips.
    val totalEarnings: Flow<Double> = CompletedEarningsFlow(repository.allTrips)

    internal val _notificationsList = MutableStateFlow<List<SystemNotification>>(emptyList())
    internal val _systemNotification = MutableStateFlow<SystemNotification?>(null)
    val systemNotification: StateFlow<SystemNotification?> = _systemNotification
    internal val _pushNotificationsEnabled = MutableStateFlow(true)
    internal val _pushNotificationSound = MutableStateFlow(true)
    internal val _pushNotificationVibrate = MutableStateFlow(true)

    internal val _passengerFeedbacks = MutableStateFlow<List<RiderFeedback>>(emptyList())
    internal val _emergencyContacts = MutableStateFlow<List<EmergencyContact>>(emptyList())
    internal val _inboxMessages = MutableStateFlow<List<InboxMessage>>(emptyList())

    internal val _completedLesson1 = MutableStateFlow(false)
    internal val _completedLesson2 = MutableStateFlow(false)
    internal val _completedLesson3 = MutableStateFlow(false)
    // Shared eagerly, so a value is available at once: all false until restoreState sets the
    // lesson flags.
    val completedLessons: StateFlow<List<Boolean>> =
        combine(_completedLesson1, _completedLesson2, _completedLesson3) { a, b, c -> listOf(a, b, c) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, listOf(false, false, false))
    // Also shared eagerly, with false as its value until the three lesson flows have been
    // combined.
    val isAcademyGraduate: StateFlow<Boolean> =
        combine(_completedLesson1, _completedLesson2, _completedLesson3, ::combineAcademyGraduate)
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val _communityGates = MutableStateFlow<List<CommunityGate>>(emptyList())
    val communityGates: StateFlow<List<CommunityGate>> = _communityGates

    // The positions are percentages of the map, like every other Coordinate.
    val landmarks: List<Landmark> = listOf(
        Landmark("Riverside Park", 22f, 30f, 1),
        Landmark("Union Square", 62f, 44f, 2),
        Landmark("Central Transit Hub", 40f, 72f, 3),
        Landmark("Harbor Market", 80f, 18f, 2)
    )

    // Each job is kept so that starting again, or going offline, can cancel the one already
    // running.
    private var wsJob: Job? = null
    private var simulationJob: Job? = null
    private var navigationJob: Job? = null

    init {
        viewModelScope.launch {
            // Read back first, so the collectors below start by saving the restored values.
            restoreState()
            collectActiveTrip()
            collectRideStatus()
        }
    }

    fun setSimSpeed(speed: Int) {
        _simSpeed.value = speed
    }

    // Flips duty. Each direction starts or stops the socket and the simulation loop together.
    fun toggleOnline() {
        _isOnline.value = !_isOnline.value
        if (_isOnline.value) {
            // The status changes only when there is no active trip, so a driver in the middle of a
            // trip keeps its trip status.
            if (_activeTrip.value == null) _rideStatus.value = RideStatus.ONLINE_IDLE
            // Read once here, so the connection uses the code as it was when the driver went
            // online.
            val accessCode = _accessCode
            // Without a manager no socket is opened, and only the simulation loop supplies
            // requests.
            wsManager?.let { ws ->
                wsJob = viewModelScope.launch {
                    // Collection runs until the socket flow ends or wsJob is cancelled.
                    ws.connect(accessCode).collect(WsEventCollector(this@DriverViewModel, viewModelScope, accessCode))
                }
            }
            // Restarted on every switch to online, which replaces any loop still running.
            startSimulationLoop()
        } else {
            wsJob?.cancel() // stops collecting, which closes the socket
            simulationJob?.cancel()
            _isWsConnected.value = false
            _lastOfferId = null
            if (_activeTrip.value == null) _rideStatus.value = RideStatus.OFFLINE
            viewModelScope.launch { sendOfflineDuty() }
        }
    }

    /**
     * Adds a simulated request now and then while the driver is online, has no trip and dispatch is
     * not connected. Ends when the driver goes offline or takes a trip.
     */
    fun startSimulationLoop() {
        // Cancelling first keeps at most one loop running.
        simulationJob?.cancel()
        simulationJob = viewModelScope.launch {
            // The loop ends at the first check after the driver goes offline or takes a trip.
            // acceptRequest also cancels it directly.
            while (_isOnline.value && _activeTrip.value == null) {
                delay(SIM_REQUEST_MS)
                // The conditions are checked again because any of them may change during the 8 s
                // delay. While dispatch is connected, no simulated request is added.
                if (_isOnline.value && _activeTrip.value == null && !_isWsConnected.value &&
                    _incomingRequests.value.size < MAX_SIM_REQUESTS
                ) {
                    _incomingRequests.value = _incomingRequests.value + simulatedRequest()
                    saveIncomingRequestsToLocalStorage()
                }
            }
        }
    }

    private fun simulatedRequest(): Trip {
        // nextInt(5, 96) returns 5 to 95, so both points stay at least 5% away from every edge of
        // the map.
        val pickup = Coordinate(Random.nextInt(5, 96).toFloat(), Random.nextInt(5, 96).toFloat())
        val dropoff = Coordinate(Random.nextInt(5, 96).toFloat(), Random.nextInt(5, 96).toFloat())
        // Rounded to one decimal: from (10,10) to (20,25) is hypot(10,15) ≈ 18.03 units, which is
        // 1.803 miles and becomes 1.8.
        val miles = Math.round(mapDistanceMiles(pickup, dropoff) * 10) / 10f
        val addresses = SIM_ADDRESSES.shuffled().take(2)
        // With 1.8 miles the fare is 3.5 + 1.8 × 2.25 = 7.55 and the duration is max(3, 5) = 5
        // minutes. The id is "SIM-" followed by the first 8 characters of a random UUID.
        return Trip(
            id = "SIM-" + UUID.randomUUID().toString().take(8),
            passengerName = SIM_PASSENGERS.random(),
            pickupAddress = addresses[0],
            dropoffAddress = addresses[1],
            pickupLat = pickup.x,
            pickupLng = pickup.y,
            dropoffLat = dropoff.x,
            dropoffLng = dropoff.y,
            fare = Math.round((3.5 + miles * 2.25) * 100.0) / 100.0,
            tip = 0.0,
            durationMin = maxOf(3, (miles * 3).toInt()),
            distanceMiles = miles,
            status = "REQUESTED",
            timestamp = System.currentTimeMillis()
        )
    }

    /** Turns a dispatch offer into an incoming request. */
    fun receiveRealOffer(offer: RideOffer) {
        // The offer's coordinates and distance are narrowed to Float to fit Trip.
        val trip = Trip(
            id = offer.requestId,
            passengerName = offer.passengerName,
            pickupAddress = offer.pickupAddress,
            dropoffAddress = offer.dropoffAddress,
            pickupLat = offer.pickupLat.toFloat(),
            pickupLng = offer.pickupLng.toFloat(),
            dropoffLat = offer.dropoffLat.toFloat(),
            dropoffLng = offer.dropoffLng.toFloat(),
            fare = offer.fare,
            tip = 0.0,
            durationMin = offer.durationMin,
            distanceMiles = offer.distanceMiles.toFloat(),
            status = "REQUESTED",
            timestamp = System.currentTimeMillis(),
            category = offer.category,
            surgeMultiplier = offer.surgeMultiplier
        )
        // A new offer goes first, and an offer with a requestId already in the list replaces the
        // older entry instead of adding a duplicate.
        _incomingRequests.value = listOf(trip) + _incomingRequests.value.filter { it.id != trip.id }
        saveIncomingRequestsToLocalStorage()
        publishNotification(
            title = "NEW DISPATCH OFFER",
            message = "${offer.passengerName}: ${offer.pickupAddress} → ${offer.dropoffAddress}",
            isAlert = true,
            category = "DISPATCH",
            tripId = trip.id
        )
    }

    // The whole list is written as one string on each call. An empty list joins to an empty
    // string, which loadRecords reads back as no requests.
    fun saveIncomingRequestsToLocalStorage() {
        val serialized = _incomingRequests.value.joinToString(RECORD) { serializeTrip(it) }
        viewModelScope.launch { repository.saveState(KEY_INCOMING_REQUESTS, serialized) }
    }

    /** Takes an incoming request: it becomes the active trip, or waits behind the active one. */
    fun acceptRequest(trip: Trip) {
        // The request leaves the incoming list whether it becomes active or is queued.
        _incomingRequests.value = _incomingRequests.value.filter { it.id != trip.id }
        saveIncomingRequestsToLocalStorage()
        // While a trip is active, the request waits in the queue and the current trip's status is
        // left alone.
        if (_activeTrip.value != null) {
            _queuedTrips.value = _queuedTrips.value + trip
            return
        }
        // The simulation loop is stopped so that no simulated requests arrive while the driver is
        // busy.
        simulationJob?.cancel()
        _activeTrip.value = trip
        _rideStatus.value = RideStatus.EN_ROUTE
        // driveCurrentLeg sees EN_ROUTE, which was just set, and drives to the pickup.
        driveCurrentLeg(trip)
    }

    // An id that is not in the list leaves it unchanged, but the list is still saved.
    fun declineRequest(trip: Trip) {
        _incomingRequests.value = _incomingRequests.value.filter { it.id != trip.id }
        saveIncomingRequestsToLocalStorage()
    }

    /** The passenger is aboard: drive to the dropoff. */
    fun startTrip() {
        // With no active trip, or with any status other than ARRIVED, the call does nothing. A
        // second tap after the status has moved on is therefore ignored.
        val trip = _activeTrip.value ?: return
        if (_rideStatus.value != RideStatus.ARRIVED) return
        _rideStatus.value = RideStatus.ON_TRIP
        driveCurrentLeg(trip)
    }

    /** At the dropoff: the passenger rates 1-5 and the trip is completed. */
    fun completeTrip(passengerRating: Int) {
        // The call is ignored unless the status is AT_DROPOFF. The tip is the one drawn when the
        // dropoff was reached.
        val trip = _activeTrip.value ?: return
        if (_rideStatus.value != RideStatus.AT_DROPOFF) return
        collectEarningsAndComplete(trip, _simulatedTip.value, passengerRating)
    }

    /** Drives the leg that the ride status stands for: to the pickup when EN_ROUTE, to the dropoff when ON_TRIP. */
    private fun driveCurrentLeg(trip: Trip) {
        // Other statuses start no movement, so a restored ARRIVED or AT_DROPOFF trip keeps the
        // driver where it is.
        when (_rideStatus.value) {
            RideStatus.EN_ROUTE -> startNavigationSimulation(
                startLoc = _driverLocation.value,
                endLoc = Coordinate(trip.pickupLat, trip.pickupLng),
                targetName = trip.pickupAddress,
                onComplete = { _rideStatus.value = RideStatus.ARRIVED }
            )
            RideStatus.ON_TRIP -> startNavigationSimulation(
                startLoc = _driverLocation.value,
                endLoc = Coordinate(trip.dropoffLat, trip.dropoffLng),
                targetName = trip.dropoffAddress,
                onComplete = {
                    _simulatedTip.value = Math.round(trip.fare * Random.nextInt(5, 21)) / 100.0
                    _rideStatus.value = RideStatus.AT_DROPOFF
                }
            )
            else -> {}
        }
    }

    /** Moves the driver from [startLoc] to [endLoc] a step at a time, faster with a higher sim speed. */
    fun startNavigationSimulation(startLoc: Coordinate, endLoc: Coordinate, targetName: String, onComplete: () -> Unit) {
        // Cancelling first means a new leg takes over from any leg still moving the driver.
        navigationJob?.cancel()
        navigationJob = viewModelScope.launch {
            Log.d("DriverVM", "navigating to $targetName")
            var loc = startLoc
            // The driver is placed at the start of the leg right away.
            _driverLocation.value = loc
            while (true) {
                val remaining = hypot(endLoc.x - loc.x, endLoc.y - loc.y)
                // The speed is read on every step, so a change takes effect in the middle of a
                // leg. A value of 0 or less still moves 1 unit per step.
                val step = _simSpeed.value.coerceAtLeast(1).toFloat()
                // Once the end is within one step, the loop stops and the final move snaps to the
                // end.
                if (remaining <= step) break
                // Moves exactly one step along the straight line. From (50,50) to (80,90), with 50
                // units remaining and a step of 3, the driver moves to (51.8, 52.4), and the leg
                // takes 17 steps, or about 3.4 s.
                loc = Coordinate(loc.x + (endLoc.x - loc.x) * step / remaining, loc.y + (endLoc.y - loc.y) * step / remaining)
                delay(NAV_STEP_MS)
                _driverLocation.value = loc
            }
            // The final snap waits one more step interval, so the arrival shows on the map before
            // onComplete changes the status.
            delay(NAV_STEP_MS)
            _driverLocation.value = endLoc
            onComplete()
        }
    }

    // Clears the banner only; the notifications list keeps its entries.
    fun dismissNotification() {
        _systemNotification.value = null
    }

    // Confirmation counts start at 0.
    fun addCommunityGate(name: String, address: String, mainGateName: String, description: String) {
        _communityGates.value = _communityGates.value + CommunityGate(
            communityName = name,
            address = address,
            mainGateName = mainGateName,
            description = description,
            residentConfirmations = 0,
            driverConfirmations = 0
        )
    }

    // Gates with other ids are left as they are, so an unknown id changes nothing. A match also
    // refreshes lastUpdated.
    fun updateCommunityGate(gateId: String, newName: String, newDescription: String) {
        _communityGates.value = _communityGates.value.map {
            if (it.id == gateId) it.copy(mainGateName = newName, description = newDescription, lastUpdated = System.currentTimeMillis()) else it
        }
    }

    /** A resident's or a fellow driver's confirmation that the gate is where it is registered. */
    fun confirmCommunityGateExistence(gateId: String, isResident: Boolean) {
        // Exactly one counter of the matching gate goes up by 1, chosen by isResident, and
        // lastUpdated is refreshed.
        _communityGates.value = _communityGates.value.map {
            when {
                it.id != gateId -> it
                isResident -> it.copy(residentConfirmations = it.residentConfirmations + 1, lastUpdated = System.currentTimeMillis())
                else -> it.copy(driverConfirmations = it.driverConfirmations + 1, lastUpdated = System.currentTimeMillis())
            }
        }
    }

    // Goes through saveInbox, so the change is saved as well as shown.
    fun markInboxMessageRead(id: String) {
        saveInbox(_inboxMessages.value.map { if (it.id == id) it.copy(isRead = true) else it })
    }

    fun deleteInboxMessage(id: String) {
        saveInbox(_inboxMessages.value.filter { it.id != id })
    }

    // The field order must match the InboxMessage parse in restoreState. A null actionPayload is
    // written as "null" and read back as null.
    private fun saveInbox(messages: List<InboxMessage>) {
        _inboxMessages.value = messages
        val serialized = messages.joinToString(RECORD) { m ->
            listOf(m.id, m.sender, m.title, m.body, m.timestamp, m.isRead, m.isActionable, m.actionPayload).joinToString(FIELD)
        }
        viewModelScope.launch { repository.saveState(KEY_INBOX, serialized) }
    }

    // Writes the 16 fields in Trip's constructor order, which deserializeTrip reads by position.
    fun serializeTrip(trip: Trip): String = with(trip) {
        listOf(
            id, passengerName, pickupAddress, dropoffAddress, pickupLat, pickupLng, dropoffLat, dropoffLng,
            fare, tip, durationMin, distanceMiles, status, timestamp, category, surgeMultiplier
        ).joinToString(FIELD)
    }

    // Reads by position, 0 to 15. A record with fewer fields, or a number that does not parse,
    // throws.
    private fun deserializeTrip(f: List<String>): Trip {
        return Trip(
            f[0], f[1], f[2], f[3], f[4].toFloat(), f[5].toFloat(), f[6].toFloat(), f[7].toFloat(),
            f[8].toDouble(), f[9].toDouble(), f[10].toInt(), f[11].toFloat(), f[12], f[13].toLong(), f[14], f[15].toDouble()
        )
    }

    /** Splits what the save code wrote into records of fields; "" is an empty list. */
    private suspend fun loadRecords(key: String): List<List<String>> {
        // A missing key and an empty saved value both give an empty list.
        val saved = repository.getState(key)
        if (saved.isNullOrEmpty()) return emptyList()
        return saved.split(RECORD).map { it.split(FIELD) }
    }

    private suspend fun restoreState() {
        // The wallet is set only when the saved text parses as a Double; otherwise it stays at
        // 0.0.
        repository.getState(KEY_WALLET)?.toDoubleOrNull()?.let { _walletBalance.value = it }
        _notificationsList.value = loadRecords(KEY_NOTIFICATIONS).map { f ->
            SystemNotification(f[0], f[1], f[2], f[3].toBoolean(), f[4].toLong(), f[5], f[6].takeIf { it != "null" })
        }
        _passengerFeedbacks.value = loadRecords(KEY_FEEDBACKS).map { f ->
            RiderFeedback(f[0], f[1], f[2], f[3].toInt(), f[4].split(",").filter { it.isNotEmpty() }, f[5], f[6].toLong())
        }
        _emergencyContacts.value = loadRecords(KEY_SOS_CONTACTS).map { f -> EmergencyContact(f[0], f[1], f[2], f[3].toBoolean()) }
        _inboxMessages.value = loadRecords(KEY_INBOX).map { f ->
            InboxMessage(f[0], f[1], f[2], f[3], f[4], f[5].toBoolean(), f[6].toBoolean(), f[7].takeIf { it != "null" })
        }
        // A lesson counts as done only when its stored text is exactly "true". A missing key gives
        // false.
        _completedLesson1.value = repository.getState(KEY_LESSON1) == "true"
        _completedLesson2.value = repository.getState(KEY_LESSON2) == "true"
        _completedLesson3.value = repository.getState(KEY_LESSON3) == "true"
        _incomingRequests.value = loadRecords(KEY_INCOMING_REQUESTS).map { deserializeTrip(it) }
        // The saved status is matched against the enum names. An unknown name leaves the status as
        // it is.
        repository.getState(KEY_RIDE_STATUS)?.let { saved ->
            RideStatus.values().find { it.name == saved }?.let { _rideStatus.value = it }
        }
        // The trip is restored after the ride status, so driveCurrentLeg resumes the leg that the
        // restored status stands for, starting from the driver's current map position.
        val savedTrip = repository.getState(KEY_ACTIVE_TRIP)
        if (!savedTrip.isNullOrEmpty()) {
            val trip = deserializeTrip(savedTrip.split(FIELD))
            _activeTrip.value = trip
            driveCurrentLeg(trip)
        }
    }
}
