/*
 * Clears the shared speakingLessonId when a text-to-speech utterance finishes or fails, which ends
 * loops that run while it is non-null. Callbacks may arrive off the main thread, so each write is
 * posted to the main looper.
 */
package com.example.ui.screens

import android.os.Handler
import android.os.Looper
import android.speech.tts.UtteranceProgressListener

import androidx.compose.runtime.MutableState

class SpeakingLessonListener(private val speakingLessonId: MutableState<Int?>) : UtteranceProgressListener() {
    override fun onStart(utteranceId: String?) {}
    override fun onDone(utteranceId: String?) {
        Handler(Looper.getMainLooper()).post { speakingLessonId.value = null }
    }
    override fun onError(utteranceId: String?) {
        Handler(Looper.getMainLooper()).post { speakingLessonId.value = null }
    }
}
