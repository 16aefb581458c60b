/*
 * Runs the camera activity under Robolectric through each way it saves media and checks the result
 * on disk and on screen. It covers a photo's folder, name and turned size, the watermark corner,
 * the timer's delay, a recording carried onto a new GL surface, and the toast shown when the
 * encoder cannot be configured. camera() hands back an activity that has already played one GL
 * pass. saved() turns any action into the single file the media scanner shadow was given, and the
 * timer test moves the main looper's clock itself with idleFor.
 */
package com.cyroza.nightcam

import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.View
import com.cyroza.nightcam.video.VideoSaver
import kotlinx.android.synthetic.main.activity_camera.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.Timer
import java.util.TimerTask

@RunWith(RobolectricTestRunner::class)
class SavingTest {

    /**
     * get() yields the started activity, and playGl runs one GL pass on it before it is returned.
     */
    private fun camera(watermark: Boolean = false) =
            CameraTestHost.start(watermark = watermark).get().also { CameraTestHost.playGl(it) }

    /** The file the app reports (scans and shows) after [action] and one frame. */
    private fun saved(activity: CameraActivity, action: () -> Unit): File {
        // Clearing earlier scans lets single() below see only this action's file; single() throws
        // if none or several were reported, so a save that reports two paths fails the test.
        ShadowMediaScannerConnection.reset()
        action()
        CameraTestHost.playGl(activity)
        CameraTestHost.waitUntil(activity) { ShadowMediaScannerConnection.getSavedPaths().isNotEmpty() }
        return File(ShadowMediaScannerConnection.getSavedPaths().single())
    }

    private fun shot(activity: CameraActivity) = saved(activity) { activity.shot_button.performClick() }

    @Test
    fun shotSavesJpegTurnedToThePortraitHoldAndShowsIt() {
        val activity = camera()
        // Angle 0 is the portrait hold: the JPEG must be as wide as the view is tall and as tall
        // as it is wide, so a 480 by 800 view gives an 800 by 480 file.
        activity.mOrientationListener.onOrientationChanged(0)
        val file = shot(activity)
        assertEquals(activity.photos.photosDir, file.parentFile)
        assertTrue(file.name, file.name.matches(Regex("IMG_\\d{8}_\\d{6}\\.jpg")))
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, which is enough for the size check.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        assertEquals(activity.night_view.height, bounds.outWidth)
        assertEquals(activity.night_view.width, bounds.outHeight)
        CameraTestHost.waitUntil(activity) { activity.last_image.drawable != null }
        assertNotNull(activity.last_image.drawable)
        // a second shot in the same second keeps the first
        val second = shot(activity)
        assertNotEquals(file, second)
        assertTrue(file.exists() && second.exists())
    }

    /** Whether the bottom-right pixel of a photo is light. */
    private fun lightCorner(watermark: Boolean): Boolean {
        val activity = camera(watermark)
        // held upside down the frame is kept as read (Robolectric's canvas draws only into such bitmaps)
        activity.mOrientationListener.onOrientationChanged(90)
        val image = BitmapFactory.decodeFile(shot(activity).path)
        // Only the red channel is compared with the midpoint: a white pixel (255) counts as light,
        // a black one (0) as dark.
        return Color.red(image.getPixel(image.width - 1, image.height - 1)) > 128
    }

    @Test
    fun watermarkFillsTheBottomRightCorner() = assertTrue(lightCorner(watermark = true))

    @Test
    fun noWatermarkWithoutTheFlag() = assertFalse(lightCorner(watermark = false))

    @Test
    fun timerShowsTheCountdownAndShootsAfterItsSeconds() {
        val activity = camera()
        val timer = activity.mSettings.timerSetting
        // With value 2 the shot must fire more than 1.9 s but no later than 2.4 s after the press,
        // as the idleFor steps below check.
        timer.value = 2
        // the scheduler on the main looper's clock
        timer.timer = object : Timer() {
            override fun schedule(task: TimerTask, delay: Long) {
                Handler(Looper.getMainLooper()).postDelayed(task, delay)
            }
        }
        ShadowChoreographer.setPaused(true)
        activity.shot_button.performClick()
        assertEquals(View.VISIBLE, activity.timer_progress.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertFalse(activity.mImageSaver.shotRequested.get())
        assertEquals(View.VISIBLE, activity.timer_progress.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(activity.mImageSaver.shotRequested.get())
        // a paused choreographer starts the countdown animation on its first frame, ~2 s late here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(View.GONE, activity.timer_progress.visibility)
    }

    private fun record(activity: CameraActivity) {
        activity.record_button.performClick()
        CameraTestHost.playGl(activity)
    }

    @Test
    fun recordingOutlivesTheSurfaceAndReportsAnMp4() {
        val activity = camera()
        record(activity)
        assertTrue(activity.record.encoder.isRecording())
        activity.frameListener.onReady() // a new GL surface: the recording goes on in the new context
        assertEquals(VideoSaver.State.RESUMED, activity.mVideoSaver.state)
        CameraTestHost.playGl(activity)
        val file = saved(activity) { activity.record_button.performClick() }
        assertEquals(activity.photos.photosDir, file.parentFile)
        assertTrue(file.name, file.name.matches(Regex("VID_\\d{8}_\\d{6}\\.mp4")) && file.exists())
        CameraTestHost.waitUntil(activity) { !activity.record.encoder.isRecording() }
        assertFalse(activity.record.encoder.isRecording())
        // a recording started in the same second as the one before keeps it
        val before = activity.mVideoSaver.outputFile.also { it.createNewFile() }
        assertNotEquals(before, activity.mVideoSaver.outputFile)
    }

    @Test
    fun encoderFailureShowsVideoError() {
        // The fake AVC encoder throws in onConfigured and ignores its buffers, so the first
        // recording fails at configure time and must surface as the video_error toast.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(64, 64,
                object : ShadowMediaCodec.CodecConfig.Codec {
                    override fun process(input: ByteBuffer, output: ByteBuffer) = Unit
                    override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) =
                            throw IllegalStateException("no encoder")
                }))
        val activity = camera()
        record(activity)
        CameraTestHost.waitUntil(activity) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.video_error), ShadowToast.getTextOfLatestToast())
        record(activity)
        CameraTestHost.waitUntil(activity) { !activity.record.encoder.isRecording() }
        assertFalse(activity.record.encoder.isRecording())
    }
}
