package com.example

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.localization.translate
import com.example.ui.theme.CabbyDarkBackground
import com.example.ui.theme.CabbyDarkSurface
import com.example.ui.theme.CabbyDarkSurfaceVariant
import com.example.ui.theme.CabbyYellow
import com.example.ui.theme.TextGray
import com.example.ui.viewmodel.DriverViewModel

/**
 * Title text depends on selectedTab; the online pill and switch always reflect the view model's
 * state and write back through toggleOnline.
 */
@Composable
fun MainAppHeader(selectedTab: Int, viewModel: DriverViewModel) {
    // collectAsState recomposes the header whenever the view model's online state changes, so
    // label, colours and switch stay in step.
    val isOnline by viewModel.isOnline.collectAsState()
    
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .testTag("global_main_header"),
        color = CabbyDarkSurface,
        tonalElevation = 8.dp
    ) {
        // The status bar padding applied just above keeps the title and toggle below the system
        // status bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Header title for the selected tab
            val headerText = when (selectedTab) {
                // Tabs 1 to 3 get their own titles; 0 and any unknown index fall back to "cabby".
                1 -> translate("co_op_circles", viewModel)
                2 -> translate("driver_earnings", viewModel)
                3 -> translate("cabby_academy", viewModel)
                else -> translate("cabby", viewModel)
            }
            Text(
                text = headerText,
                color = CabbyYellow,
                fontWeight = FontWeight.Black,
                letterSpacing = 0.5.sp,
                style = MaterialTheme.typography.titleMedium
            )

            // Global Driver Online Switch & Badge toggle
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(32.dp))
                    .background(if (isOnline) Color(0xFF00E676).copy(alpha = 0.15f) else CabbyDarkSurfaceVariant.copy(alpha = 0.5f))
                    .border(
                        1.dp,
                        if (isOnline) Color(0xFF00E676).copy(alpha = 0.4f) else CabbyDarkSurfaceVariant,
                        RoundedCornerShape(32.dp)
                    )
                    .clickable { viewModel.toggleOnline() }
                    .padding(horizontal = 10.dp, vertical = 2.dp)
                    .testTag("global_online_toggle_container"),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // These are localization keys, not display text.
                val label = if (isOnline) "online_label" else "offline_label"
                Text(
                    text = translate(label, viewModel),
                    color = if (isOnline) Color(0xFF00E676) else TextGray,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 0.5.sp
                )
                
                // The Switch handles its own taps, so a tap on it calls toggleOnline once rather
                // than also firing the row's clickable. The new checked value is ignored; the view
                // model flips the state and isOnline redraws the switch.
                Switch(
                    checked = isOnline,
                    onCheckedChange = { viewModel.toggleOnline() },
                    modifier = Modifier
                        .scale(0.8f)
                        .testTag("global_online_toggle_btn"),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(0xFF00E676),
                        checkedTrackColor = Color(0xFF00E676).copy(alpha = 0.3f),
                        uncheckedThumbColor = TextGray,
                        uncheckedTrackColor = CabbyDarkBackground
                    )
                )
            }
        }
    }
}
