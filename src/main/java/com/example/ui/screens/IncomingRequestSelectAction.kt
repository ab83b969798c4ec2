/*
 * A function object that, when invoked, writes the bound trip's id into the shared selected-id
 * state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.model.Trip

internal class IncomingRequestSelectAction(private val request: Trip, private val selectedId: MutableState<String>) : () -> Unit {
    override fun invoke() {
        selectedId.value = request.id
    }
}
