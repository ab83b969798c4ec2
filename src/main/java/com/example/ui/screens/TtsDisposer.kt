/*
 * Ends a Compose effect by stopping speech, then shutting down the TextToSpeech engine, which
 * cannot be reused afterwards.
 */
package com.example.ui.screens

import android.speech.tts.TextToSpeech

import androidx.compose.runtime.DisposableEffectResult

class TtsDisposer(private val tts: TextToSpeech) : DisposableEffectResult {
    override fun dispose() {
        tts.stop()
        tts.shutdown()
    }
}
