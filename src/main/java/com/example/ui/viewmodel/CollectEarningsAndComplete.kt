/*
 * Finishes a trip in one coroutine. It records the trip as completed, credits fare plus tip to the
 * persisted wallet and nudges the driver rating. It then either activates the next queued trip
 * with navigation to its pickup, or returns to idle simulation.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.viewModelScope

import com.example.data.model.Trip

import kotlinx.coroutines.launch

fun DriverViewModel.collectEarningsAndComplete(trip: Trip, tip: Double, passengerRating: Int) {
    viewModelScope.launch {
        // Store the completed trip with its tip
        val completedTrip = trip.copy(
            tip = tip,
            status = "COMPLETED",
            timestamp = System.currentTimeMillis()
        )
        repository.insertTrip(completedTrip)

        // Update wallet balance
        val updatedWallet = _walletBalance.value + trip.fare + tip
        // Rounds to cents, e.g. 12.345 becomes 1234.5 when multiplied by 100, which rounds to 1235
        // and gives 12.35.
        _walletBalance.value = Math.round(updatedWallet * 100.0) / 100.0
        repository.saveState(KEY_WALLET, _walletBalance.value.toString())

        // Adjust star rating based on passenger rating, kept within 3.5..5.0
        val ratingAdjustment = if (passengerRating >= 4) 0.01f else -0.04f
        // A passenger rating of 4 or 5 adds 0.01 and anything lower subtracts 0.04; e.g. 3.52 -
        // 0.04 = 3.48 is clamped up to 3.5.
        _rating.value = kotlin.math.min(5.0f, kotlin.math.max(3.5f, _rating.value + ratingAdjustment))

        // Reset active trip state
        _activeTrip.value = null
        _simulatedTip.value = 0.0

        // Activate the next queued trip, if any
        val nextInQueue = _queuedTrips.value.firstOrNull()
        if (nextInQueue != null) {
            // Drop from queue
            _queuedTrips.value = _queuedTrips.value.drop(1)
            // The popped trip becomes active with status EN_ROUTE, and the navigation below sets
            // ARRIVED when it completes.
            _activeTrip.value = nextInQueue
            _rideStatus.value = RideStatus.EN_ROUTE
            publishNotification(
                title = "NEXT QUEUED TRIP ACTIVATED",
                message = "Routing to pickup for queued rider ${nextInQueue.passengerName} next!",
                isAlert = false,
                category = "TRIP"
            )
            
            // Navigate to the next pickup
            startNavigationSimulation(
                startLoc = _driverLocation.value,
                endLoc = Coordinate(nextInQueue.pickupLat, nextInQueue.pickupLng),
                targetName = nextInQueue.pickupAddress,
                onComplete = { _rideStatus.value = RideStatus.ARRIVED }
            )
        } else {
            // With nothing queued the driver goes idle and the simulation loop restarts.
            _rideStatus.value = RideStatus.ONLINE_IDLE
            startSimulationLoop()
        }
    }
    }
