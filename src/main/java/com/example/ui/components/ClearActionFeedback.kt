package com.example.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

// Clears the shown action feedback after a short delay.
internal class ClearActionFeedback(
    actionFeedbackDelegate: MutableState<String>,
) {
    /**
     * Writes go to the MutableState, so Compose readers recompose when it clears.
     */
    var actionFeedback: String by actionFeedbackDelegate

    suspend operator fun invoke() {
        // Cancelling during the delay skips the reset and leaves the text shown.
        delay(4200)
        actionFeedback = ""
    }
}
