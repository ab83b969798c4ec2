package com.example

import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.example.ui.viewmodel.DriverViewModel
import com.example.data.local.AppDatabase
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /** Each test's app opens its own database, not the one an earlier test left in the singleton. */
    private val freshDatabase = object : ExternalResource() {
        override fun before() {
            AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(freshDatabase).around(composeRule)

    private val viewModel get() = ViewModelProvider(composeRule.activity)[DriverViewModel::class.java]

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
}
