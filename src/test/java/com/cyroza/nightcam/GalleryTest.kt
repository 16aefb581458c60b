/*
 * Checks the photo gallery pager, reached in two ways: from the intro grid, and as the camera
 * thumbnail opens it. The grid lists files newest first, so grid position 1 is the older photo,
 * while a gallery started with the GALLERY extra begins at the newest. tapPageOpens finds the page
 * on screen and checks the viewer intent that a tap on it sends.
 */
package com.cyroza.nightcam

import android.app.Activity
import android.content.Intent
import android.graphics.Insets
import android.view.DisplayCutout
import android.view.View
import android.view.WindowInsets
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cyroza.nightcam.IntroKit.app
import com.cyroza.nightcam.IntroKit.idle
import com.cyroza.nightcam.IntroKit.photo
import com.cyroza.nightcam.IntroKit.startMain
import com.cyroza.nightcam.IntroKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    /** Taps the page the pager shows and checks that it opens [file] in a viewer through the FileProvider. */
    private fun tapPageOpens(a: Activity, file: File, type: String): View {
        val pager = a.findViewById<ViewPager>(R.id.view_pager)
        // The page on screen is the child whose left edge equals the pager's scroll offset;
        // single() fails if none or two match.
        val page = (0 until pager.childCount).map(pager::getChildAt).single { it.left == pager.scrollX }
        page.performClick()
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The file is shared through the app's FileProvider authority with a read grant, not as a
        // file path.
        assertEquals("content://com.example.nightcam.provider", "${view.data!!.scheme}://${view.data!!.authority}")
        assertEquals(file.name, view.data!!.lastPathSegment)
        assertEquals(type, view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        return page
    }

    @Test
    fun gridTapOpensGalleryAtThatFileClearOfTheCutoutAndCameraThumbnailOpensItAtFirstFile() {
        val older = photo("IMG_20240101_120000.jpg")
        val newest = photo("VID_20240102_120000.mp4")
        val intro = startMain()
        val grid = intro.findViewById<RecyclerView>(R.id.recycler_images)
        waitFor { grid.adapter!!.itemCount == 2 }
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertNull(intro.findViewById(R.id.recycler_images))
        tapPageOpens(intro, older, "image/jpeg")
        // a display cutout pads the gallery by its safe insets
        val pager = intro.findViewById<ViewPager>(R.id.view_pager)
        pager.dispatchApplyWindowInsets(WindowInsets.Builder()
                .setDisplayCutout(DisplayCutout(Insets.of(0, 40, 0, 20), null, null, null, null)).build())
        assertEquals(listOf(0, 40, 0, 20), listOf(pager.paddingLeft, pager.paddingTop, pager.paddingRight, pager.paddingBottom))
        // Back from a gallery opened from the grid returns to the grid and keeps the activity
        // alive.
        intro.onBackPressed()
        idle()
        assertNotNull(intro.findViewById(R.id.recycler_images))
        assertFalse(intro.isFinishing)

        // as the camera's thumbnail starts it
        val gallery = startMain(Intent().putExtra("GALLERY", true))
        waitFor { gallery.findViewById<ViewPager>(R.id.view_pager).adapter != null }
        assertTrue(tapPageOpens(gallery, newest, "video/mp4").findViewById<View>(R.id.image_play).isShown)
        // When the activity was opened straight into the gallery, back finishes it instead.
        gallery.onBackPressed()
        idle()
        assertTrue(gallery.isFinishing)
    }
}
