/*
 * Runs both draw functions against the same one-partner list and fresh state holders. Each must
 * end in WON with a 1,000,000 pool, a CAB- ticket of six digits, and the only partner as the
 * winner.
 */
package com.example.ui.screens

import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawTest {
    private val partners = listOf("Lena" to "A bakery")

    @Test
    fun drawsPoolTheFundAndPickAPartnerWhenTheDriverHasNoDream() = runTest {
        // Function references let one loop apply the same assertions to both variants.
        for (draw in listOf(::runDraw, ::runCabboyDraw)) {
            val state = mutableStateOf("IDLE")
            val pool = mutableDoubleStateOf(0.0)
            val shuffling = mutableStateOf("")
            val winnerName = mutableStateOf("")
            val winnerDream = mutableStateOf("")
            // The fifth state is passed empty, the no-dream case the test name describes, so the
            // winner's dream comes from the partner.
            draw(partners, state, pool, shuffling, mutableStateOf(""), winnerName, winnerDream)
            assertEquals("WON", state.value)
            assertEquals(1_000_000.0, pool.doubleValue, 0.0)
            assertTrue(shuffling.value.matches(Regex("CAB-\\d{6}")))
            assertTrue(winnerName.value.startsWith("Lena"))
            assertEquals("A bakery", winnerDream.value)
        }
    }
}
