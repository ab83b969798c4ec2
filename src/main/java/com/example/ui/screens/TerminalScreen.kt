/*
 * Shows the driver terminal as one scrolling column: a map, a row of route-mode buttons, the
 * active trip panel, a horizontal list of incoming requests and, below it, the selected request in
 * full. All trip data comes from DriverViewModel's state flows, and every action goes back to the
 * view model. The selected request id, the route mode and the recalculation flag live only in this
 * composition. The selection is kept as an id, so the selected request is looked up again on each
 * recomposition and disappears once the view model drops it from the list. A TextToSpeech engine
 * is created once per composition and can read the selected pickup aloud after its init callback
 * reports success.
 */
package com.example.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.Trip
import com.example.ui.components.NavigationMap
import com.example.ui.components.TripRequestComponent
import com.example.ui.theme.CabbyDarkBackground
import com.example.ui.theme.CabbyDarkSurface
import com.example.ui.theme.CabbyDarkSurfaceVariant
import com.example.ui.theme.CabbyYellow
import com.example.ui.theme.TextGray
import com.example.ui.theme.TextWhite
import com.example.ui.viewmodel.Coordinate
import com.example.ui.viewmodel.DriverViewModel
import com.example.ui.viewmodel.RideStatus
import com.example.ui.viewmodel.mapDistanceMiles
import java.text.DecimalFormat
import kotlinx.coroutines.launch

/**
 * The Terminal tab: the map, the route modes, the active trip and the incoming requests, one of
 * which can be selected, narrated, accepted or declined.
 */
@Composable
fun TerminalScreen(viewModel: DriverViewModel) {
    // Each collected flow recomposes the screen whenever the view model emits a new value.
    val driverLocation by viewModel.driverLocation.collectAsState()
    val activeTrip by viewModel.activeTrip.collectAsState()
    val rideStatus by viewModel.rideStatus.collectAsState()
    val simSpeed by viewModel.simSpeed.collectAsState()
    val requests by viewModel.incomingRequests.collectAsState()
    // Selection is stored as the request id rather than the Trip, so it still matches after the
    // list is rebuilt; accept and decline both clear it.
    val selectedId = remember { mutableStateOf("") }
    // Starts on FASTEST, which is one of the three labels the mode row below compares against.
    val selectedRouteMode = remember { mutableStateOf("FASTEST") }
    // While true, every mode button is disabled and the map is told a recalculation is running.
    val isRecalculating = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Climbs linearly from 0 to 26 over each 1000 ms and then starts again, giving the map a
    // steadily advancing phase value.
    val linePhase by rememberInfiniteTransition(label = "route").animateFloat(
        initialValue = 0f,
        targetValue = 26f,
        animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing)),
        label = "linePhase"
    )
    // For example, 1234.5 is formatted as "$1,234.50" and 7.5 as "$7.50". The formatter is
    // remembered, so it is not rebuilt on every recomposition.
    val df = remember { DecimalFormat("$#,##0.00") }
    // This is null when nothing is selected or when the selected id is no longer among the
    // requests, for example after the view model removes it.
    val selected = requests.find { it.id == selectedId.value }

    val context = LocalContext.current
    // Set only from the engine's init callback, so the speak action sees false until the engine
    // reports SUCCESS, and it stays false on failure.
    var ttsReady by remember { mutableStateOf(false) }
    // remember keeps a single engine across recompositions. Its callback runs after construction
    // and flips ttsReady.
    val tts = remember { TextToSpeech(context) { status -> ttsReady = status == TextToSpeech.SUCCESS } }
    // Because the effect is keyed on tts, it runs once for the engine this composition holds.
    DisposableEffect(tts) { TtsDisposer(tts) }

    // Vertical scrolling lets the fixed 300 dp map and the panels below it grow past the screen
    // height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .testTag("terminal_screen")
    ) {
        Box(modifier = Modifier.fillMaxWidth().height(300.dp)) {
            NavigationMap(
                driverLocation = driverLocation,
                activeTrip = activeTrip,
                rideStatus = rideStatus,
                landmarks = viewModel.landmarks,
                simSpeed = simSpeed,
                onChangeSpeed = viewModel::setSimSpeed,
                selectedRouteMode = selectedRouteMode.value,
                isRecalculating = isRecalculating.value,
                linePhase = linePhase,
                // The map draws a preview as the pickup leg, so only while no trip is active.
                previewTrip = if (activeTrip == null) selected else null
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Each label serves as the mode value, the button text and the test-tag suffix, for
            // example route_mode_ECO.
            listOf("FASTEST", "ZEN", "ECO").forEach { mode ->
                val isSelected = selectedRouteMode.value == mode
                // The click launches in the composition's coroutine scope, so the handler may
                // suspend and is cancelled if the screen leaves composition.
                Button(
                    onClick = { scope.launch { selectRouteModeAfterRecalc(mode, isRecalculating, selectedRouteMode) } },
                    enabled = !isRecalculating.value,
                    modifier = Modifier.weight(1f).height(32.dp).testTag("route_mode_$mode"),
                    contentPadding = PaddingValues(0.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (isSelected) CabbyYellow else CabbyDarkSurfaceVariant,
                        contentColor = if (isSelected) CabbyDarkBackground else TextWhite
                    )
                ) {
                    Text(mode, fontSize = 10.sp, fontWeight = FontWeight.Black)
                }
            }
        }

        // The panel is shown only while the view model holds an active trip.
        activeTrip?.let { ActiveTripPanel(it, rideStatus, viewModel) }

        // The row is left out entirely when there are no requests.
        if (requests.isNotEmpty()) {
            LazyRow(
                modifier = Modifier.fillMaxWidth().testTag("incoming_requests_list"),
                contentPadding = PaddingValues(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Cards are keyed by trip id, so each card stays tied to its request when the list
                // is reordered, for example when a new dispatch offer is put first. The card whose
                // id matches the selection gets the variant surface colour.
                items(requests, key = { it.id }, contentType = IncomingRequestsContentType) { request ->
                    Card(
                        onClick = IncomingRequestSelectAction(request, selectedId),
                        modifier = Modifier.width(180.dp).testTag("incoming_request_${request.id}"),
                        colors = CardDefaults.cardColors(
                            containerColor = if (request.id == selectedId.value) CabbyDarkSurfaceVariant else CabbyDarkSurface
                        )
                    ) {
                        IncomingRequestCardContent(request, df)
                    }
                }
            }
        }

        if (selected != null) {
            // The distance is measured from the driver's current map position. For example, a
            // driver at (50,50) and a pickup at (80,90) are hypot(30,40) = 50 units apart, which
            // is 5.0 miles and is spoken as "5.0 miles away".
            val pickupDistance = mapDistanceMiles(driverLocation, Coordinate(selected.pickupLat, selected.pickupLng))
            // Accept and decline first call the view model and then clear the selection, which
            // closes this panel. Speech uses QUEUE_FLUSH, which drops any utterance still queued,
            // and tags the utterance with the trip id.
            TripRequestComponent(
                trip = selected,
                onAccept = {
                    viewModel.acceptRequest(selected)
                    selectedId.value = ""
                },
                onDecline = {
                    viewModel.declineRequest(selected)
                    selectedId.value = ""
                },
                modifier = Modifier.padding(8.dp),
                pickupDistanceMiles = pickupDistance,
                ttsReady = ttsReady,
                onSpeakPickup = {
                    tts.speak(
                        "Pickup ${selected.passengerName} at ${selected.pickupAddress}, " +
                            "${String.format("%.1f", pickupDistance)} miles away.",
                        TextToSpeech.QUEUE_FLUSH,
                        null,
                        selected.id
                    )
                }
            )
        }
    }
}

/** The active trip's status and the one action that moves it on. */
@Composable
private fun ActiveTripPanel(trip: Trip, rideStatus: RideStatus, viewModel: DriverViewModel) {
    // The state is keyed on the trip id, so each new trip starts at 5 stars instead of keeping the
    // previous trip's choice.
    var passengerRating by remember(trip.id) { mutableIntStateOf(5) }
    Card(
        modifier = Modifier.fillMaxWidth().padding(8.dp).testTag("active_trip_panel"),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CabbyDarkSurface)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // For example, AT_DROPOFF with passenger Maria Lopez is shown as "AT DROPOFF • Maria
            // Lopez".
            Text(
                "${rideStatus.name.replace('_', ' ')} • ${trip.passengerName}",
                modifier = Modifier.testTag("active_trip_status"),
                color = CabbyYellow,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black
            )
            // Before the passenger is aboard, the pickup address is shown. For ON_TRIP, AT_DROPOFF
            // and every other status, the dropoff address is shown.
            val toPickup = rideStatus == RideStatus.EN_ROUTE || rideStatus == RideStatus.ARRIVED
            Text(if (toPickup) trip.pickupAddress else trip.dropoffAddress, color = TextWhite, fontSize = 11.sp)
            // Only ARRIVED and AT_DROPOFF offer a button. EN_ROUTE and ON_TRIP move on by
            // themselves when the view model's navigation simulation reaches the end of the leg.
            when (rideStatus) {
                RideStatus.ARRIVED -> Button(
                    onClick = { viewModel.startTrip() },
                    modifier = Modifier.fillMaxWidth().testTag("start_trip_btn")
                ) {
                    Text("START TRIP", fontWeight = FontWeight.Black)
                }
                RideStatus.AT_DROPOFF -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("PASSENGER", color = TextGray, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        (1..5).forEach { stars ->
                            TextButton(
                                onClick = { passengerRating = stars },
                                modifier = Modifier.testTag("rate_passenger_$stars")
                            ) {
                                // Star n is lit when n is at most the current rating: after
                                // tapping 3, stars 1 to 3 are yellow and stars 4 and 5 are gray.
                                Text("★", color = if (stars <= passengerRating) CabbyYellow else TextGray, fontSize = 16.sp)
                            }
                        }
                    }
                    // Sends the locally chosen rating. completeTrip ignores the call unless the
                    // status is still AT_DROPOFF.
                    Button(
                        onClick = { viewModel.completeTrip(passengerRating) },
                        modifier = Modifier.fillMaxWidth().testTag("complete_trip_btn")
                    ) {
                        Text("COMPLETE TRIP", fontWeight = FontWeight.Black)
                    }
                }
                else -> {}
            }
        }
    }
}
