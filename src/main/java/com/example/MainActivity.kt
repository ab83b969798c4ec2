/*
 * Builds the driver app's single activity and its Compose interface: a header with the online
 * switch, a bottom bar of four tabs, and the screen for the chosen tab. The activity gets one
 * DriverViewModel, built from the application's shared clients, and passes it down to every
 * composable here. Each composable reads view-model flows through collectAsState, so it redraws
 * when they emit, and sends user actions back as view-model calls. A notification banner is laid
 * over the current screen while the view model holds a notification.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider

import com.example.ui.localization.translate
import com.example.ui.theme.CabbyDarkBackground
import com.example.ui.theme.CabbyDarkSurface
import com.example.ui.theme.CabbyDarkSurfaceVariant
import com.example.ui.screens.GateCenterScreen
import com.example.ui.screens.TerminalScreen
import com.example.ui.theme.CabbyYellow
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.theme.TextGray
import com.example.ui.theme.TextWhite
import com.example.ui.viewmodel.DriverViewModel
import com.example.ui.viewmodel.DriverViewModelFactory
import com.example.ui.viewmodel.SystemNotification
import com.example.ui.viewmodel.setLessonCompleted
import java.text.DecimalFormat

/**
 * Draws the top bar for the chosen tab. Tab 0 and any unknown index fall to the else branch, so
 * they share one title. The whole pill and its switch both flip the driver's online state.
 */
@Composable
fun MainAppHeader(selectedTab: Int, viewModel: DriverViewModel) {
    // Collecting here redraws the pill's colours, label and switch each time the online flow
    // emits.
    val isOnline by viewModel.isOnline.collectAsState()
    
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .testTag("global_main_header"),
        color = CabbyDarkSurface,
        tonalElevation = 8.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Header title for the selected tab
            val headerText = when (selectedTab) {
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
                // Only the translation key is chosen here, so the visible word comes from
                // translate and follows the view model's language.
                val label = if (isOnline) "online_label" else "offline_label"
                Text(
                    text = translate(label, viewModel),
                    color = if (isOnline) Color(0xFF00E676) else TextGray,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 0.5.sp
                )
                
                // The new checked value is ignored and toggleOnline is called, so the switch and
                // the pill's click behave the same. The shown state always comes back from
                // isOnline.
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

/**
 * The app's start: joins the application's repository and dispatch clients to the view model and
 * shows the four tabs under the header.
 */
class MainActivity : ComponentActivity() {
    /**
     * The view model is built once, before setContent, and the same instance is passed to the
     * whole tree.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast succeeds only when the manifest names MainApplication as the application class;
        // otherwise it throws ClassCastException.
        val app = application as MainApplication
        // ViewModelProvider keeps the instance across configuration changes, so the factory runs
        // only when no view model exists yet for this activity.
        val viewModel = ViewModelProvider(
            this,
            DriverViewModelFactory(app, app.repository, app.apiService, app.webSocketManager)
        )[DriverViewModel::class.java]
        setContent {
            MyApplicationTheme {
                DriverTerminalApp(viewModel)
            }
        }
    }
}

/**
 * The list order sets each tab's index: 0 terminal, 1 circles, 2 earnings, 3 profile. The when
 * blocks in the header and the body switch on these same indexes, so reordering one means changing
 * all three.
 */
private val tabs = listOf(
    "terminal_tab" to ComposableSingletonsMainActivity.terminalTabIcon,
    "circles_tab" to ComposableSingletonsMainActivity.circlesTabIcon,
    "earnings_tab" to ComposableSingletonsMainActivity.earningsTabIcon,
    "profile_tab" to ComposableSingletonsMainActivity.profileTabIcon
)

/**
 * Holds the chosen tab, lays out the header, bottom bar and body, and overlays the notification
 * banner.
 */
@Composable
fun DriverTerminalApp(viewModel: DriverViewModel) {
    // rememberSaveable keeps the chosen tab through rotation and saved-state restore. A plain
    // remember would send the driver back to tab 0.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    // The State object itself is kept, not its value, because dismissSystemNotification receives
    // the State.
    val systemNotification = viewModel.systemNotification.collectAsState()
    // Each new notification restarts the 6.5 s countdown that clears the banner.
    LaunchedEffect(systemNotification.value) { dismissSystemNotification(viewModel, systemNotification) }

    Scaffold(
        topBar = { MainAppHeader(selectedTab, viewModel) },
        bottomBar = {
            NavigationBar(containerColor = CabbyDarkSurface) {
                // Each pair is split into its translation key and icon. The index written on click
                // is the same number the body's when reads.
                tabs.forEachIndexed { index, (key, icon) ->
                    NavigationBarItem(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        icon = icon,
                        label = { Text(translate(key, viewModel), fontSize = 10.sp) },
                        modifier = Modifier.testTag("bottom_tab_$index"),
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = CabbyDarkBackground,
                            selectedTextColor = CabbyYellow,
                            indicatorColor = CabbyYellow,
                            unselectedIconColor = TextGray,
                            unselectedTextColor = TextGray
                        )
                    )
                }
            }
        },
        containerColor = CabbyDarkBackground
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Index 3, and any index above it, opens the academy screen. This is the screen the
            // profile tab shows.
            when (selectedTab) {
                0 -> TerminalScreen(viewModel)
                1 -> GateCenterScreen(viewModel)
                2 -> EarningsScreen(viewModel)
                else -> AcademyScreen(viewModel)
            }
            // Box draws later children on top, so the banner lies over the screen. When the value
            // turns null, the banner leaves the tree.
            systemNotification.value?.let {
                NotificationBanner(it, viewModel, Modifier.align(Alignment.TopCenter))
            }
        }
    }
}

/**
 * Shows one notification's title and message. An alert gets a red border; any other notification
 * gets a yellow one.
 */
@Composable
private fun NotificationBanner(notification: SystemNotification, viewModel: DriverViewModel, modifier: Modifier) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(12.dp)
            .testTag("system_notification_banner"),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CabbyDarkSurfaceVariant),
        border = BorderStroke(1.dp, if (notification.isAlert) Color(0xFFE53935) else CabbyYellow)
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(notification.title, color = CabbyYellow, fontSize = 12.sp, fontWeight = FontWeight.Black)
                Text(notification.message, color = TextWhite, fontSize = 11.sp)
            }
            // Dismissing goes through the view model. The banner vanishes only when the
            // notification flow turns null.
            TextButton(
                onClick = { viewModel.dismissNotification() },
                modifier = Modifier.testTag("dismiss_notification_btn")
            ) {
                Text(translate("dismiss", viewModel), color = CabbyYellow, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Shows wallet balance, total earnings, rating, and the list of completed trips from the
 * repository.
 */
@Composable
private fun EarningsScreen(viewModel: DriverViewModel) {
    val walletBalance by viewModel.walletBalance.collectAsState()
    val rating by viewModel.rating.collectAsState()
    // totalEarnings and allTrips need an initial value. Until their first emission, the screen
    // shows $0.00 and an empty list.
    val totalEarnings by viewModel.totalEarnings.collectAsState(initial = 0.0)
    val trips by viewModel.repository.allTrips.collectAsState(initial = emptyList())
    // The $ is a literal prefix, and the pattern adds grouping and two decimals: 1234.5 becomes
    // "$1,234.50". remember keeps one formatter instead of building a new one on every redraw.
    val df = remember { DecimalFormat("$#,##0.00") }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(14.dp)
            .testTag("earnings_screen"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Text(translate("wallet_balance", viewModel), color = TextGray, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            Text(
                df.format(walletBalance),
                modifier = Modifier.testTag("wallet_balance_value"),
                color = Color(0xFF00E676),
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.headlineMedium
            )
            // The rating uses the default locale with two decimals, so 4.876 shows as "4.88", or
            // "4,88" in a comma locale.
            Text(
                "TOTAL ${df.format(totalEarnings)}  •  ★ ${String.format("%.2f", rating)}",
                modifier = Modifier.testTag("earnings_summary"),
                color = TextWhite,
                fontSize = 12.sp
            )
        }
        item {
            Text(translate("recent_completed_trips", viewModel), color = CabbyYellow, fontSize = 10.sp, fontWeight = FontWeight.Black)
        }
        // Only trips whose status is exactly "COMPLETED" are listed. LazyColumn needs unique keys,
        // so two trips with the same id would throw.
        items(trips.filter { it.status == "COMPLETED" }, key = { it.id }) { trip ->
            Row(modifier = Modifier.fillMaxWidth().testTag("completed_trip_${trip.id}")) {
                Text("${trip.passengerName} • ${trip.dropoffAddress}", modifier = Modifier.weight(1f), color = TextWhite, fontSize = 11.sp)
                // The amount shown is fare plus tip: 12.0 + 3.5 shows as "$15.50".
                Text(df.format(trip.fare + trip.tip), color = Color(0xFF00E676), fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Shows one checkbox per entry in completedLessons, plus a line of graduation status.
 */
@Composable
private fun AcademyScreen(viewModel: DriverViewModel) {
    val lessons by viewModel.completedLessons.collectAsState()
    val isGraduate by viewModel.isAcademyGraduate.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(14.dp)
            .testTag("academy_screen"),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The list is zero-based but lessons are numbered from 1. Index 0 is "LESSON 1" and calls
        // setLessonCompleted(1, checked).
        lessons.forEachIndexed { index, done ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = done,
                    onCheckedChange = { viewModel.setLessonCompleted(index + 1, it) },
                    modifier = Modifier.testTag("lesson_${index + 1}_checkbox")
                )
                Text("LESSON ${index + 1}", color = TextWhite, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        // Graduate status comes from its own flow and is not worked out from the checkboxes here.
        Text(
            if (isGraduate) "ACADEMY GRADUATE" else "COMPLETE ALL THREE LESSONS TO GRADUATE",
            modifier = Modifier.testTag("academy_graduate_status"),
            color = if (isGraduate) Color(0xFF00E676) else TextGray,
            fontSize = 12.sp,
            fontWeight = FontWeight.Black
        )
    }
}
