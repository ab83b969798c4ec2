package com.example.ui.viewmodel

import com.example.data.model.Trip
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps a flow of trips to the total fare plus tip of the completed ones
class CompletedEarningsFlow(private val sourceFlow: Flow<List<Trip>>) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        // Each upstream list produces exactly one total, computed in the collector's coroutine.
        sourceFlow.collect(CompletedEarningsCollector(collector))
    }
}
