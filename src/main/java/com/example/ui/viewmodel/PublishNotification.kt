/*
 * Records a notification, persists the full notification list, and may alert the driver, all
 * inside one coroutine. The record gets the current time, is prepended to the observed list, and
 * every record is saved as text joined by record and field markers. A trip id adds a long toast
 * with a translated header. When push notifications are enabled, the sound and vibration settings
 * each add their own alert, and the record becomes the latest system notification.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.example.ui.localization.CabbyTranslator
import kotlinx.coroutines.launch

fun DriverViewModel.publishNotification(
    title: String,
    message: String,
    isAlert: Boolean,
    category: String,
    tripId: String? = null
) {
    viewModelScope.launch {
        val notif = SystemNotification(
            title = title,
            message = message,
            isAlert = isAlert,
            timestamp = System.currentTimeMillis(),
            category = category,
            tripId = tripId
        )

        // Builds a new list with the notification at index 0, newest first, then replaces the
        // observed value with it.
        val current = _notificationsList.value.toMutableList()
        current.add(0, notif) // prepend
        _notificationsList.value = current

        // Persist
        val serialized = current.joinToString(separator = "##RECORD##") { n ->
            "${n.id}##FIELD##${n.title}##FIELD##${n.message}##FIELD##${n.isAlert}##FIELD##${n.timestamp}##FIELD##${n.category}##FIELD##${n.tripId}"
        }
        // Stored before any toast or alert runs, so a failing alert cannot prevent saving.
        repository.saveState(KEY_NOTIFICATIONS, serialized)

        // --- TRIGGER CO-OP DISPATCH TOAST WHEN RELATED TO A TRIP ---
        if (tripId != null) {
            // Each alert call is wrapped so an exception from the toast, ringtone or vibrator is
            // swallowed and later steps still run.
            try {
                // Show a long toast with the translated dispatch header
                val alertPrefix = CabbyTranslator.translate("coop_dispatch", _appLanguage.value)
                val toastMessage = "🚨 $alertPrefix\n$title\n$message"
                android.widget.Toast.makeText(getApplication<Application>(), toastMessage, android.widget.Toast.LENGTH_LONG).show()
            } catch (e: Exception) {}
        }

        // --- TRIGGER SYSTEM SOUND & VIBRATION ALERTS IF ENABLED ---
        if (_pushNotificationsEnabled.value) {
            if (_pushNotificationSound.value) {
                try {
                    // Play the default notification tone
                    val notificationUri = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION)
                    val ringtone = android.media.RingtoneManager.getRingtone(getApplication<Application>(), notificationUri)
                    ringtone.play()
                } catch (e: Exception) {}
            }

            if (_pushNotificationVibrate.value) {
                try {
                    val vibrator = getApplication<Application>().getSystemService(android.content.Context.VIBRATOR_SERVICE) as android.os.Vibrator
                    // API 26 and later take a 250 ms one-shot VibrationEffect at default
                    // amplitude; older devices use the deprecated millisecond overload with the
                    // same length.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        vibrator.vibrate(android.os.VibrationEffect.createOneShot(250, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        @Suppress("DEPRECATION")
                        vibrator.vibrate(250)
                    }
                } catch (e: Exception) {}
            }

            // Expose the latest notification to observers
            _systemNotification.value = notif
        }
    }
}
