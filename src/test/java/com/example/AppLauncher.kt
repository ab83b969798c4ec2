/*
 * Drives MainActivity under Robolectric for a set time and then reports on it. The main looper is
 * advanced in 100 ms steps, with the compose rule's idling between steps, and every semantics node
 * carrying text adds its strings to the printed list. The decor view is then copied pixel by pixel
 * into a bitmap, which is written as a PNG.
 */
package com.example

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the README's start command runs it to launch the app under Robolectric, its host
 * here. The app runs for a while untouched; then the visible texts are printed and the screen is
 * saved to target/screenshots/app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppLauncher {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        // The launch.seconds system property sets how long to run, and it is 20 when unset. Each
        // second becomes ten 100 ms steps, so 5 gives 50 steps.
        val seconds = System.getProperty("launch.seconds")?.toLong() ?: 20L
        repeat(seconds.toInt() * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            rule.waitForIdle()
            // The real sleep keeps wall time roughly in step with simulated time, so work that
            // runs off the main looper also gets time to finish.
            Thread.sleep(100)
        }
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
            .fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("=== visible texts ===")
        texts.forEach { println(it) }

        val activity = rule.activity
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // -1 is not PixelCopy.SUCCESS, so the assertion below fails if the copy callback never
        // runs.
        var result = -1
        PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        // The callback is posted to a main-looper handler and runs only when this idles the
        // looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PixelCopy.SUCCESS, result)
        val file = File("target/screenshots/app.png")
        // The relative path always has a parent directory, so the non-null assertion holds.
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: ${file.absolutePath} ===")
    }
}
