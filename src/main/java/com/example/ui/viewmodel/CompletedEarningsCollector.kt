/*
 * Turns each incoming trip list into one emitted total of fare plus tip over trips with status
 * COMPLETED; an empty list emits 0.0.
 */
package com.example.ui.viewmodel

import com.example.data.model.Trip
import kotlinx.coroutines.flow.FlowCollector

class CompletedEarningsCollector(private val downstream: FlowCollector<Double>) : FlowCollector<List<Trip>> {
    override suspend fun emit(value: List<Trip>) {
        val sum = value.filter { it.status == "COMPLETED" }
            .sumOf { it.fare + it.tip }

        downstream.emit(sum)
    }
}
