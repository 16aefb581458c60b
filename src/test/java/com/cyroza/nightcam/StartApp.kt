// The app's start in its host (README): the phone it needs, MainActivity after App, a PNG of the screen.
// Run it with: mvn -q test -Dtest=StartApp
package com.cyroza.nightcam

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * NATIVE graphics make root.draw fill the bitmap with real pixels, so the PNG shows the rendered
 * screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        CameraTestHost.setUpPhone()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // settles until the store has answered and the banner shows
        IntroKit.waitFor { activity.findViewById<View>(R.id.adView).isShown }
        val root = activity.window.decorView
        // createBitmap throws on a zero size, so this relies on the decor view having been laid
        // out by setup() and the wait.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path lands under the directory the test runs from; PNG is lossless, so the
        // quality of 100 is ignored.
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath}")
    }
}
