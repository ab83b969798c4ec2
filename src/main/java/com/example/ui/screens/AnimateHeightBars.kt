package com.example.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

// Animates a narration sound bar while a lesson's script is being spoken.
internal suspend fun animateHeightBars(
    idx: Int,
    speakingLessonId: MutableState<Int?>,
    heightVal: MutableFloatState
) {
    // Runs until the listener clears the lesson id; bar 1 gets heights 7 to 17, refreshed every
    // 120 ms.
    while (speakingLessonId.value != null) {
        // Randomized height offset per bar index
        heightVal.floatValue = idx * 2 + 3f + (2..12).random()
        delay(120)
    }
}
