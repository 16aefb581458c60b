/*
 * Drives CameraActivity against two faked cameras and checks the capture requests it sends.
 * RecordingSession shadows every capture session, so repeating and one-shot requests land in
 * shared static lists. preview() empties those lists before each test, and last() reads the newest
 * repeating request. Each test instance starts its own activity through CameraTestHost, and playGl
 * then stands in for the GL thread so the preview surface exists and a session is made. Work
 * posted to the camera's background looper or the main looper runs only when settle or playGl is
 * called, so the assertions come after those calls.
 */
package com.cyroza.nightcam

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.hardware.camera2.params.MeteringRectangle
import android.os.Handler
import android.util.Range
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.processing.FrameProcessor
import com.cyroza.nightcam.CameraTestHost.playGl
import com.cyroza.nightcam.CameraTestHost.settle
import com.cyroza.nightcam.CameraTestHost.waitUntil
import com.cyroza.nightcam.utils.RotationLayout
import kotlinx.android.synthetic.main.activity_camera.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraManager
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/** Records the requests that the app hands to its capture sessions. */
@Implements(CameraCaptureSessionImpl::class)
class RecordingSession : ShadowCameraCaptureSessionImpl() {
    /**
     * Stands in for the platform call: the request is only recorded and 1 is returned as the
     * sequence id, so no frame is captured here.
     */
    @Implementation
    public override fun setRepeatingRequest(r: CaptureRequest, c: CameraCaptureSession.CaptureCallback?, h: Handler?): Int {
        repeating += r
        return 1
    }

    /**
     * One-shot requests, such as the focus triggers, go to their own list in the order they were
     * sent.
     */
    @Implementation
    public override fun capture(r: CaptureRequest, c: CameraCaptureSession.CaptureCallback?, h: Handler?): Int {
        captures += r
        return 1
    }

    /**
     * These lists are static, so the test reads what any shadow instance recorded. They are
     * copy-on-write, so a reader iterating them is not disturbed by a request added in the
     * meantime.
     */
    companion object {
        val repeating = CopyOnWriteArrayList<CaptureRequest>()
        val captures = CopyOnWriteArrayList<CaptureRequest>()
    }
}

/** A phone whose cameras another app holds: every open is refused. */
@Implements(CameraManager::class)
class BusyCameraManager : ShadowCameraManager() {
    /**
     * Every open fails at once with CAMERA_IN_USE, so the app's open path meets the refusal before
     * any device exists.
     */
    @Implementation
    public override fun openCameraDeviceUserAsync(id: String, callback: CameraDevice.StateCallback, executor: Executor,
                                                  uid: Int, oomScoreOffset: Int): CameraDevice =
            throw CameraAccessException(CameraAccessException.CAMERA_IN_USE)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingSession::class])
class CameraScreenTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own started activity. The
     * static request lists outlive that instance, which is why preview() clears them.
     */
    private val controller = CameraTestHost.start()
    private val activity = controller.get()
    private val camera get() = activity.camera
    /**
     * Reads the key from the newest repeating request. It throws NoSuchElementException when no
     * repeating request was sent.
     */
    private fun <T> last(key: CaptureRequest.Key<T>) = RecordingSession.repeating.last()[key]

    @Before
    fun preview() {
        // This runs after the field initializers have already started the activity, so requests
        // made during startup are dropped and only those from playGl onward count.
        RecordingSession.repeating.clear()
        RecordingSession.captures.clear()
        playGl(activity)
    }

    @Test
    fun resumeOpensThePreviewAndPauseClosesIt() {
        // Resume opens the back camera "0", and its preview asks for the 8 to 15 fps range.
        assertEquals("0", camera.cameraDevice?.id)
        assertNotNull(camera.captureSession)
        assertEquals(Range(8, 15), last(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE))
        // Pause must release both the device and the session; the settle lets the close posted to
        // the loopers run.
        controller.pause()
        settle(activity)
        assertNull(camera.cameraDevice)
        assertNull(camera.captureSession)
        // Cleared so that the size check below shows resume sent exactly one new preview request.
        RecordingSession.repeating.clear()
        controller.resume()
        settle(activity)
        playGl(activity)
        assertNotNull(camera.captureSession)
        assertEquals(1, RecordingSession.repeating.size)
    }

    @Test
    @Config(shadows = [BusyCameraManager::class])
    fun aRefusedOpenGivesThePermitBack() {
        // Under BusyCameraManager the open was refused during start, so no device is held and the
        // lock's single permit is free again.
        assertNull(camera.cameraDevice)
        assertEquals(1, camera.cameraLock.availablePermits())
    }

    @Test
    fun aFailedSessionSetupGivesThePermitBack() {
        // the device is closed under the app, so building the request throws
        camera.captureSession = null
        camera.cameraDevice!!.close()
        // Even though this setup fails partway, the lock must end with its one permit available.
        camera.createPreviewSession()
        assertEquals(1, camera.cameraLock.availablePermits())
    }

    @Test
    fun torchTurnsOnAndOff() {
        // Each click sends a fresh repeating request, so last() shows the torch state right after
        // that click.
        activity.light_button.performClick()
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, last(CaptureRequest.FLASH_MODE))
        assertTrue(camera.isFlashOn)
        activity.light_button.performClick()
        // Turning the torch off also restores auto-flash exposure, not just the flash mode.
        assertEquals(CaptureRequest.FLASH_MODE_OFF, last(CaptureRequest.FLASH_MODE))
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, last(CaptureRequest.CONTROL_AE_MODE))
    }

    @Test
    fun hdrIsKeptAndSwitchingGoesToTheNextCamera() {
        assertEquals(View.VISIBLE, activity.hdr_button.visibility)
        assertEquals(CaptureRequest.CONTROL_SCENE_MODE_NIGHT, last(CaptureRequest.CONTROL_SCENE_MODE))
        activity.hdr_button.performClick()
        assertEquals(CaptureRequest.CONTROL_SCENE_MODE_HDR, last(CaptureRequest.CONTROL_SCENE_MODE))
        // The HDR choice is stored under camera2_hdr in the CameraViewModel preference file, which
        // a later session reads.
        val preferences = activity.getSharedPreferences("CameraViewModel", Context.MODE_PRIVATE)
        assertTrue(preferences.getBoolean("camera2_hdr", false))
        // a new session takes the scene from the preference
        controller.pause()
        controller.resume()
        playGl(activity)
        assertEquals(CaptureRequest.CONTROL_SCENE_MODE_HDR, last(CaptureRequest.CONTROL_SCENE_MODE))

        // Switching to the front camera runs off the main thread. waitUntil keeps settling until
        // device "1" is open and the HDR button is gone, because the front camera lists only the
        // night scene.
        activity.flip_button.performClick()
        waitUntil(activity) { camera.cameraDevice?.id == "1" && activity.hdr_button.visibility == View.GONE }
        // With frames = 0, playGl only sets up the surface and runs queued GL events, which is
        // enough for the new session and frame setup.
        playGl(activity, frames = 0)
        assertEquals("1", camera.cameraDevice?.id)
        assertNotNull(camera.captureSession)
        assertEquals(View.GONE, activity.hdr_button.visibility)
        // The front camera's least output size, 288x216, becomes both the preview size and the
        // ring size, with coordinates turned by 270. The back camera below gives 320x240 with no
        // turn.
        assertFrameSetUp(FrameProcessor.TEX_COORDS_ROTATE_270, Size(288, 216))
        activity.flip_button.performClick()
        waitUntil(activity) { camera.cameraDevice?.id == "0" && activity.hdr_button.visibility == View.VISIBLE }
        playGl(activity, frames = 0)
        assertNotNull(camera.captureSession)
        assertEquals(View.VISIBLE, activity.hdr_button.visibility)
        assertFrameSetUp(FrameProcessor.TEX_COORDS_ROTATE_0, Size(320, 240))
    }

    /** The camera image's texture coordinates and the preview size that the frame processor was configured with. */
    private fun assertFrameSetUp(texCoords: FloatArray, size: Size) {
        // duplicate() shares the floats but keeps its own position, so reading here leaves the
        // processor's buffer untouched. The eight floats are the coordinate pairs of four
        // vertices.
        val buffer = activity.processor.oesProgram.texCoordAttribute.buffer.duplicate()
        assertArrayEquals(texCoords, FloatArray(8).also { buffer.position(0); buffer.get(it) }, 0f)
        assertEquals(size, camera.previewSize)
        assertEquals(size, activity.processor.frameRing!!.size)
    }

    /**
     * Makes one finger per x value, with ids counting up from 0, all placed at the view's vertical
     * middle.
     */
    private fun touch(action: Int, vararg xs: Float): MotionEvent {
        val props = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = activity.night_view.height / 2f; pressure = 1f; size = 1f } }
        return MotionEvent.obtain(0, 0, action, xs.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun tapCancelsThenStartsFocusOnTheSquare() {
        val view = activity.night_view
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, view.width / 4f))
        settle(activity)
        // The tap must send exactly two captures, a cancel and then a start, in that order;
        // destructuring takes the first two.
        val (cancel, start) = RecordingSession.captures
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_CANCEL, cancel[CaptureRequest.CONTROL_AF_TRIGGER])
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_START, start[CaptureRequest.CONTROL_AF_TRIGGER])
        assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, start[CaptureRequest.CONTROL_AF_MODE])
        // the tap at (1/4, 1/2) of a 4000x3000 array, a square of 16% of 3000
        assertEquals(MeteringRectangle(760, 1260, 480, 480, 999), start[CaptureRequest.CONTROL_AF_REGIONS]!!.single())
        assertNotNull(view.indicatorRect)
    }

    @Test
    fun pinchCropsTheCentre() {
        val view = activity.night_view
        val cx = view.width / 2f
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 86))
        // spans 172, 212 (the scale begins), 318
        for (half in listOf(86, 106, 159)) {
            // The first pair adds the second finger as ACTION_POINTER_DOWN with pointer index 1 in
            // the index bits; the later pairs are moves.
            val action = if (half == 86) MotionEvent.ACTION_POINTER_DOWN or (1 shl 8) else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(touch(action, cx - half, cx + half))
        }
        // The scale starts at span 212 and ends at 318, and 318 / 212 = 1.5.
        assertEquals(1.5f, view.zoom, 0.01f)
        val crop = last(CaptureRequest.SCALER_CROP_REGION)!!
        // The crop stays centred on the active array at (2000, 1500) and shrinks by the zoom, to
        // about 2667 by 2000.
        assertEquals(2000f, crop.exactCenterX(), 1f)
        assertEquals(1500f, crop.exactCenterY(), 1f)
        assertEquals(4000 / 1.5f, crop.width().toFloat(), 2f)
        assertEquals(3000 / 1.5f, crop.height().toFloat(), 2f)
        assertNotNull(view.focusRect)
    }

    @Test
    fun darkFramesStepTheFpsRangeDown() {
        // Pushes the last range change two seconds back, so the next frames are allowed to change
        // the range again.
        camera.aeFpsRange!!.lastChangeTime -= 2000
        playGl(activity, frames = 2)
        // The dark frames move one step down, from 8 to 15 to 4 to 8, which is the first of the
        // four ranges the cameras list.
        assertEquals(Range(4, 8), last(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE))
        assertEquals(0, camera.aeFpsRange!!.selectedIndex)
    }

    @Test
    fun aCancelledPressStopsRepeating() {
        var clicks = 0
        val button = activity.exposure_up_button
        button.setOnClickListener { clicks++ }
        // The press fires one click at once; after the cancel, a second of idle time must add no
        // more clicks.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1f, 1f, 0))
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(1))
        assertEquals(1, clicks)
    }

    @Test
    fun rotationLayoutSwapsTheSpecsOnlyForATurnedChild() {
        // A match-parent child takes whatever size the layout's specs allow.
        val child = View(activity).apply { layoutParams = ViewGroup.LayoutParams(-1, -1) }
        val layout = RotationLayout(activity).apply { addView(child) }
        val spec = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST) }
        layout.measure(spec(200), spec(100))
        assertEquals(listOf(200, 100, 200, 100), listOf(child.measuredWidth, child.measuredHeight, layout.measuredWidth, layout.measuredHeight))
        // Turned a quarter, the child is measured with width and height swapped, while the layout
        // keeps its own 200 by 100.
        child.rotation = 270f
        layout.measure(spec(200), spec(100))
        assertEquals(listOf(100, 200, 200, 100), listOf(child.measuredWidth, child.measuredHeight, layout.measuredWidth, layout.measuredHeight))
    }
}
