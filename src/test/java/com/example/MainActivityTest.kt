/*
 * Exercises MainActivity end to end through Compose semantics under Robolectric: tab titles and
 * the online pill, a simulated request from narration to wallet credit, gate registration,
 * notification banners, map route modes and landmark taps, academy graduation, and locale choice.
 * Each test gets a freshly launched activity, and the database singleton is cleared before launch.
 * Tests reach the activity's DriverViewModel to read the values the screen should show. Time moves
 * either by idling Robolectric's main looper or by stepping the Compose main clock, and
 * advanceUntilShown polls for nodes that appear only after simulated driving.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.example.ui.viewmodel.DriverViewModel
import com.example.ui.viewmodel.publishNotification
import java.text.DecimalFormat
import org.robolectric.shadows.ShadowTextToSpeech
import com.example.data.local.AppDatabase
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    /**
     * This is not a rule by itself; it runs inside the chain below.
     */
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /** Each test's app opens its own database, not the one an earlier test left in the singleton. */
    private val freshDatabase = object : ExternalResource() {
        override fun before() {
            // Reflection sets the static INSTANCE field to null, so AppDatabase builds a new
            // instance when the activity asks for one.
            AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(freshDatabase).around(composeRule)

    /**
     * The activity is the ViewModelStoreOwner, so this returns the same DriverViewModel the screen
     * uses rather than a new one.
     */
    private val viewModel get() = ViewModelProvider(composeRule.activity)[DriverViewModel::class.java]

    /**
     * Moves the looper's clock forward, then lets Compose settle on the result.
     */
    private fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        composeRule.waitForIdle()
    }

    @Test
    fun headerTitleFollowsTabAndSwitchFlipsPill() {
        composeRule.onNodeWithText("CABBY").assertExists()
        composeRule.onNodeWithTag("bottom_tab_1").performClick()
        composeRule.onNodeWithText("CO-OP CIRCLES").assertExists()
        composeRule.onNodeWithTag("bottom_tab_3").performClick()
        composeRule.onNodeWithText("CABBY ACADEMY").assertExists()
        composeRule.onNodeWithText("OFFLINE").assertExists()
        composeRule.onNodeWithTag("global_online_toggle_btn").performClick()
        composeRule.onNodeWithText("ONLINE").assertExists()
    }

    @Test
    fun simulatedRequestIsNarratedAcceptedDrivenCompletedAndEarned() {
        composeRule.onNodeWithTag("global_online_toggle_btn").performClick()
        // 8.1 s of simulated time online produces exactly one simulated request here, which
        // single() requires.
        advance(8_100)
        val request = viewModel.incomingRequests.value.single()
        composeRule.onNodeWithTag("incoming_request_${request.id}").performScrollTo().performClick()
        composeRule.onNodeWithTag("trip_request_passenger_name").assertTextEquals(request.passengerName)
        composeRule.onNodeWithTag("trip_request_speak_btn").performScrollTo().performClick()
        val spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText
        // The spoken text is also the failure message, so a mismatch shows what was actually said.
        assertTrue(spoken, spoken.contains(request.pickupAddress))

        composeRule.onNodeWithTag("decline_alert_btn").assertTextEquals("DECLINE")
        composeRule.onNodeWithTag("accept_alert_btn").assertTextEquals("ACCEPT DISPATCH").performScrollTo().performClick()
        composeRule.onNodeWithTag("active_trip_status").assertTextContains("EN ROUTE", substring = true)
        // The drives to pickup and to dropoff run on simulated time, so each button is waited for
        // before it is clicked.
        advanceUntilShown("start_trip_btn")
        composeRule.onNodeWithTag("start_trip_btn").performScrollTo().performClick()
        advanceUntilShown("complete_trip_btn")
        composeRule.onNodeWithTag("rate_passenger_4").performScrollTo().performClick()
        // The tip is read before completion because the wallet check below needs fare plus tip.
        val tip = viewModel._simulatedTip.value
        composeRule.onNodeWithTag("complete_trip_btn").performScrollTo().performClick()
        composeRule.waitUntil(5_000) { idle(); viewModel.activeTrip.value == null }

        composeRule.onNodeWithTag("bottom_tab_2").performClick()
        composeRule.waitUntil(5_000) { idle(); composeRule.onAllNodesWithTag("completed_trip_${request.id}").fetchSemanticsNodes().isNotEmpty() }
        // For example, a 14.75 fare with a 2.50 tip must show as $17.25.
        composeRule.onNodeWithTag("wallet_balance_value").assertTextEquals(DecimalFormat("$#,##0.00").format(request.fare + tip))
    }

    @Test
    fun gateIsRegisteredOnceTheRequiredFieldsAreFilledAndThenVerified() {
        composeRule.onNodeWithTag("bottom_tab_1").performClick()
        composeRule.onNodeWithTag("toggle_add_gate_form_btn").performClick()
        composeRule.onNodeWithTag("input_new_community_name").performTextInput("Oakwood")
        composeRule.onNodeWithTag("input_new_community_address").performTextInput("1 Oak Rd")
        // Name and address alone leave submit disabled; filling in the main gate name is what
        // enables it.
        composeRule.onNodeWithTag("submit_new_gate_btn").assertIsNotEnabled()
        composeRule.onNodeWithTag("input_new_main_gate_name").performTextInput("North Gate")
        composeRule.onNodeWithTag("submit_new_gate_btn").assertIsEnabled().performClick()

        val gate = viewModel.communityGates.value.single()
        // No description was typed, so the stored gate carries this default text.
        assertEquals("Visitor registration required.", gate.description)
        composeRule.onNodeWithText("Oakwood").assertExists()
        composeRule.onNodeWithTag("check_resident_btn_${gate.id}").performClick()
        // One resident check raises the member count to 1.
        composeRule.onNodeWithText("Co-op Members Verified (1)").assertExists()
    }

    @Test
    fun bannerShowsUntilDismissedOrForSixAndAHalfSeconds() {
        viewModel.publishNotification("SHIFT ALERT", "Peak hours downtown", isAlert = true, category = "INFO")
        composeRule.waitUntil(5_000) { idle(); viewModel.systemNotification.value != null }
        composeRule.onNodeWithText("SHIFT ALERT").assertExists()
        composeRule.onNodeWithTag("dismiss_notification_btn").assertTextEquals("DISMISS").performClick()
        composeRule.onNodeWithTag("system_notification_banner").assertDoesNotExist()

        viewModel.publishNotification("SECOND", "Gone soon", isAlert = false, category = "INFO")
        composeRule.waitUntil(5_000) { idle(); viewModel.systemNotification.value != null }
        // 6,600 ms on the Compose clock is past the six and a half seconds in the test name, so
        // the banner that was not dismissed must be gone.
        composeRule.mainClock.advanceTimeBy(6_600)
        composeRule.onNodeWithTag("system_notification_banner").assertDoesNotExist()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun mapSwitchesRouteModeAfterRecalculatingAndShowsTappedLandmark() {
        // With auto-advance off, the clock moves only by the explicit steps below. That makes the
        // short RECALCULATING state observable: it shows 100 ms after the tap and is gone by 1,400
        // ms.
        composeRule.mainClock.autoAdvance = false
        composeRule.onNodeWithTag("route_mode_ZEN").performClick()
        composeRule.mainClock.advanceTimeBy(100)
        composeRule.onNodeWithText("RECALCULATING...").assertExists()
        composeRule.mainClock.advanceTimeBy(1_300)
        composeRule.onNodeWithText("ZEN SCENIC").assertExists()
        composeRule.onNodeWithText("RECALCULATING...").assertDoesNotExist()
        composeRule.mainClock.autoAdvance = true

        val landmark = viewModel.landmarks[1]
        drawFrame() // the map takes taps only once it has been drawn
        composeRule.onNodeWithTag("navigation_map_canvas").performTouchInput {
            // Landmark coordinates are percentages of the canvas, so x = 25 on a 1,000 px wide
            // canvas is tapped at 250 px.
            click(Offset(width * landmark.x / 100f, height * landmark.y / 100f))
        }
        composeRule.onNodeWithTag("landmark_details_dialog").assertExists()
        composeRule.onNodeWithText(landmark.name).assertExists()
    }

    @Test
    fun academyGraduatesWhenAllThreeLessonsAreDone() {
        composeRule.onNodeWithTag("bottom_tab_3").performClick()
        composeRule.onNodeWithText("COMPLETE ALL THREE LESSONS TO GRADUATE").assertExists()
        (1..3).forEach { composeRule.onNodeWithTag("lesson_${it}_checkbox").performClick() }
        composeRule.waitUntil(5_000) { idle(); viewModel.isAcademyGraduate.value }
        composeRule.onNodeWithText("ACADEMY GRADUATE").assertExists()
    }

    @Test
    @Config(qualifiers = "+fr")
    fun deviceLocaleChoosesTheLanguage() {
        composeRule.onNodeWithText("HORS LIGNE").assertExists()
        composeRule.onNodeWithText("Cercles").assertExists()
    }

    /**
     * Renders the decor view once into a throwaway bitmap on the UI thread.
     */
    private fun drawFrame() = composeRule.runOnUiThread {
        val view = composeRule.activity.window.decorView
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun advanceUntilShown(tag: String) {
        // Checks up to 300 times, 200 ms of simulated time apart, so a node gets 60 s to appear.
        // If it never does, the closing assertion gives the usual not-found failure.
        repeat(300) {
            if (composeRule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()) return
            advance(200)
        }
        composeRule.onNodeWithTag(tag).assertExists()
    }
}
