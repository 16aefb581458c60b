/*
 * Tests the intro screen of MainActivity: its buttons and banner, the photo grid following the
 * files on disk, and the checks made before the camera opens. No activity is really started here;
 * each check takes the next started intent from the shadow application. That includes the
 * permission dialog, whose answer answerPermissions feeds back. tapCamera sets the reported OpenGL
 * ES version before each tap, so the version check runs against the value the test chose.
 */
package com.cyroza.nightcam

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ConfigurationInfo
import android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES
import android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.FileObserver
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.glide.ImageAdapter
import app.photos.PhotosViewModel
import com.cyroza.nightcam.CameraTestHost.installStore
import com.cyroza.nightcam.IntroKit.app
import com.cyroza.nightcam.IntroKit.idle
import com.cyroza.nightcam.IntroKit.photo
import com.cyroza.nightcam.IntroKit.startMain
import com.cyroza.nightcam.IntroKit.waitFor
import com.farshidabz.vita.VitaOwner
import com.farshidabz.vita.vita
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IntroScreenTest {

    private fun grant() = shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE)

    /**
     * 0x30000 is the OpenGL ES 3 value the camera needs; tests pass a lower value to see the
     * refusal.
     */
    private fun tapCamera(a: Activity, glEs: Int = 0x30000) {
        shadowOf(app.getSystemService(ActivityManager::class.java))
                .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = glEs })
        a.findViewById<View>(R.id.button_night_camera).performClick()
    }

    private fun assertCameraStarted() {
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CameraActivity::class.java.name, started.component!!.className)
        // Both extras must be true, meaning the camera starts in green mode with the watermark.
        assertTrue(started.getBooleanExtra("green", false) && started.getBooleanExtra("watermark", false))
    }

    private fun answerPermissions(a: Activity, vararg results: Int) {
        // The permission request shows up as a started intent, and its names must list camera and
        // storage in that order.
        val dialog = shadowOf(app).nextStartedActivity
        val names = dialog.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        assertEquals(listOf(CAMERA, WRITE_EXTERNAL_STORAGE), names.toList())
        // Delivers the given results as the dialog's answer, so the activity's permission result
        // handling runs.
        shadowOf(a).receiveResult(dialog, Activity.RESULT_OK,
                Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
    }

    @Test
    fun introShowsItsButtonsAndTheBannerWithAdsOn() {
        installStore()
        val a = startMain()
        // The banner is not shown right after start, so the test waits for it before checking
        // every view.
        waitFor { a.findViewById<View>(R.id.adView).isShown }
        for (id in listOf(R.id.button_night_camera, R.id.button_light_camera, R.id.button_rate, R.id.button_pay,
                        R.id.button_share, R.id.recycler_images, R.id.adView))
            assertTrue(a.resources.getResourceEntryName(id), a.findViewById<View>(id).isShown)
    }

    @Test
    fun gridFollowsFilesNewestFirstWithPlayMarkOnVideos() {
        val old = photo("IMG_20240101_120000.jpg")
        val video = photo("VID_20240102_120000.mp4")
        val a = startMain()
        val grid = a.findViewById<RecyclerView>(R.id.recycler_images)
        // Reads the list afresh on each call, so waitFor sees the current files.
        val files = { (grid.adapter as ImageAdapter).files }
        waitFor { files().size == 2 }
        assertEquals(listOf(video, old), files())
        assertEquals(listOf(true, false), (0..1).map {
            grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.image_play).isShown
        })
        // the system reports a file written after the scan
        val newest = photo("IMG_20240103_120000.jpg")
        val photos = vita.with(VitaOwner.Multiple(a)).getViewModel<PhotosViewModel>()
        (PhotosViewModel::class.java.getDeclaredField("observer").apply { isAccessible = true }.get(photos) as FileObserver)
                .onEvent(FileObserver.CLOSE_WRITE, newest.name)
        waitFor { files().size == 3 }
        assertEquals(listOf(newest, video, old), files())
        // Deleting a file must also drop it from the grid.
        assertTrue(video.delete())
        waitFor { files().size == 2 }
        assertEquals(listOf(newest, old), files())
    }

    @Test
    fun belowGlEs3ShowsMessageAndStays() {
        grant()
        // 0x20000 is below the required version, so the tap gives a toast and starts no activity.
        tapCamera(startMain(), 0x20000)
        assertEquals(app.getString(R.string.gl_version_error), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun grantedPermissionsStartCameraWithModeAndWatermark() {
        grant()
        tapCamera(startMain())
        assertCameraStarted()
    }

    @Test
    fun cameraWaitsForPermissionsAndStaysWhenCameraIsDenied() {
        val a = startMain()
        tapCamera(a)
        // With camera denied and storage granted, the tap shows a toast and starts nothing. With
        // camera granted and storage denied, it still starts the camera.
        answerPermissions(a, PERMISSION_DENIED, PERMISSION_GRANTED)
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        tapCamera(a)
        answerPermissions(a, PERMISSION_GRANTED, PERMISSION_DENIED)
        assertCameraStarted()
    }

    @Test
    fun secondCameraStartShowsInterstitialAndOpensCameraWhenItCloses() {
        grant()
        installStore()
        val a = startMain()
        waitFor { a.findViewById<View>(R.id.adView).isShown }
        tapCamera(a)
        assertCameraStarted()
        // The second start shows an interstitial first, and the camera opens only after the looper
        // has run.
        tapCamera(a)
        assertNull(shadowOf(app).nextStartedActivity)
        idle()
        assertCameraStarted()
    }

    @Test
    fun rateOpensStoreElseWebPageAndShareOpensChooser() {
        val a = startMain()
        val rate = a.findViewById<View>(R.id.button_rate)
        rate.performClick()
        assertEquals("market://details?id=com.cyroza.nightcam", shadowOf(app).nextStartedActivity.dataString)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyroza.nightcam"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web,
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        // With checks on, starting an intent that nothing resolves throws. The market link has no
        // handler here, so rate falls back to the web page registered above.
        shadowOf(app).checkActivities(true)
        rate.performClick()
        assertEquals(web.dataString, shadowOf(app).nextStartedActivity.dataString)
        shadowOf(app).checkActivities(false)
        a.findViewById<View>(R.id.button_share).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The text inside the chooser's wrapped intent must end with the app's store page address.
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
                .endsWith("play.google.com/store/apps/details?id=com.cyroza.nightcam"))
    }
}
