/*
 * On disposal of a Compose effect, stops any speech in progress, then shuts down the TextToSpeech
 * engine.
 */
package com.example.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

class TtsDisposable(private val tts: TextToSpeech) : DisposableEffectResult {
    override fun dispose() {
        tts.stop()
        tts.shutdown()
    }
}
