package com.example

import androidx.compose.runtime.State
import com.example.ui.viewmodel.DriverViewModel
import com.example.ui.viewmodel.SystemNotification
import kotlinx.coroutines.delay

/** Dismisses the shown system notification, if any, after a fixed delay. */
suspend fun dismissSystemNotification(
    viewModel: DriverViewModel,
    systemNotification: State<SystemNotification?>
) {
    // Null means nothing is shown, so it returns at once without waiting.
    if (systemNotification.value != null) {
        // 6500 ms is 6.5 seconds.
        delay(6500)
        viewModel.dismissNotification()
    }
}
