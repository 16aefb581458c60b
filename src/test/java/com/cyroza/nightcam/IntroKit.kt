/*
 * Helpers for the intro and gallery tests: they make photo files where PhotosViewModel looks,
 * start MainActivity, and advance the main looper until a condition holds.
 */
package com.cyroza.nightcam

import android.content.Intent
import android.os.Looper
import app.photos.PhotosViewModel
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

object IntroKit {
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Writes sixteen zero bytes, since the tests rely only on the file's name and existence.
     */
    fun photo(name: String) = File(PhotosViewModel(app).photosDir, name).apply { writeBytes(ByteArray(16)) }

    fun startMain(intent: Intent = Intent()): MainActivity =
            Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun waitFor(condition: () -> Boolean) {
        // Makes up to 250 tries with a 20 ms sleep each, then fails the test. On success, one more
        // idle lets follow-up work land.
        repeat(250) {
            idle()
            if (condition()) return idle()
            Thread.sleep(20)
        }
        fail("timed out")
    }
}
