/*
 * Runs a camera2 preview for the screen's lifecycle. ON_START creates a background HandlerThread
 * for camera callbacks. ON_RESUME opens the camera chosen by cameraIndex; its onOpened callback
 * then builds a repeating preview session on previewTexture. ON_PAUSE closes the session and the
 * device, and ON_STOP ends the thread. One semaphore permit, cameraLock, orders opening, session
 * setup and closing; the permit is often taken on one thread and given back in a callback on the
 * background thread. The preview size comes from choosePreviewSize, which needs characteristics
 * from openCamera, and a non-positive size makes session setup return at once.
 */
package com.cyroza.nightcam.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.view.Surface

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import app.camera.render.FpsRangeSelector
import app.camera.render.PreviewSizeChooser
import app.camera.render.SmartSize
import app.util.AppUtils

import kotlinx.coroutines.channels.Channel

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max

class CameraViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {

    /**
     * Reads a camera's id, its facing and its largest JPEG output measure once, when the camera
     * list is rebuilt.
     */
    class CameraInfo(id: String, characteristics: CameraCharacteristics) {

        val cameraId = id
        val isBackFacing = characteristics[CameraCharacteristics.LENS_FACING] ==
                CameraCharacteristics.LENS_FACING_BACK
        /**
         * Stays 0 when the configuration map is missing. A 4000x3000 JPEG size gives 12000000 on a
         * back camera but 4000 on any other camera.
         */
        var maxOutputArea: Int = 0

        init {
            val configurationMap = characteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)

            if (configurationMap != null) {
                val jpegSizes = configurationMap.getOutputSizes(ImageFormat.JPEG)

                for (size in jpegSizes) {
                    // Back cameras are ranked by pixel count, the others by their longer side
                    val outputArea = if (isBackFacing) {
                        size.width * size.height
                    } else {
                        max(size.width, size.height)
                    }
                    if (maxOutputArea < outputArea) {
                        maxOutputArea = outputArea
                    }
                }
            }
        }
    }

    /**
     * Must be non-null before createPreviewSession runs; otherwise that method gives back the
     * permit, reports and returns.
     */
    @JvmField
    var previewTexture: SurfaceTexture? = null

    /**
     * Rebuilt by updateCameras on each openCamera call, so cameraIndex indexes the newest list.
     */
    var cameras: List<CameraInfo> = emptyList()
    /**
     * Wraps by modulo in getCameraInfo: index 3 with two cameras selects camera 1.
     */
    var cameraIndex: Int = 0

    @JvmField
    var characteristics: CameraCharacteristics? = null
    @JvmField
    var cameraDevice: CameraDevice? = null
    @JvmField
    var captureSession: CameraCaptureSession? = null
    @JvmField
    var requestBuilder: CaptureRequest.Builder? = null
    @JvmField
    var sessionPending: Boolean = false
    /**
     * Built fresh from the characteristics on each open; onConfigured applies its selected range
     * to the preview request.
     */
    var aeFpsRange: FpsRangeSelector? = null

    private var backgroundThread: HandlerThread? = null
    /**
     * Null before ON_START and after a completed ON_STOP; both openCamera and createCaptureSession
     * pass it as their callback handler.
     */
    @JvmField
    var backgroundHandler: Handler? = null

    @JvmField
    var previewSize: Size = AppUtils.defaultSize()

    @JvmField
    var maxZoom: Float = 1.0f

    /**
     * Kept at 90 when the camera does not report SENSOR_ORIENTATION.
     */
    @JvmField
    var sensorOrientation: Int = 90

    /**
     * Semaphores are not reentrant, so a thread holding this permit must give it back before
     * calling anything that acquires it again.
     */
    @JvmField
    val cameraLock: Semaphore = Semaphore(1)
    /**
     * Conflated, so several session closes before a receiver reads collapse into one pending
     * signal.
     */
    val closedChannel: Channel<Unit> = Channel(Channel.CONFLATED)

    /**
     * ON_START comes before ON_RESUME, so the handler exists when resume calls openCamera.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun start() {
        Log.d(TAG, "start")

        Log.d(TAG, "startBackgroundThread")
        // Create a HandlerThread that hosts the callback handler. All camera callbacks will occur
        // on that thread.
        backgroundThread = HandlerThread("CameraBackground").also { it.start() }
        backgroundHandler = Handler(backgroundThread!!.looper)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun stop() {
        Log.d(TAG, "stop")

        Log.d(TAG, "stopBackgroundThread")
        // quitSafely lets messages that are already due finish, and join waits for the thread to
        // end; the fields are cleared only if join returns, and an interrupt leaves them set.
        backgroundThread?.let {
            it.quitSafely()
            try {
                it.join()
                backgroundThread = null
                backgroundHandler = null
            } catch (e: InterruptedException) {
                val err = "stopBackgroundThread"
                Log.e(TAG, err)
                reporting.ErrorReporter.report(Exception("$TAG: $err"))
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun pause() {
        Log.d(TAG, "pause")

        closeCamera()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun resume() {
        Log.d(TAG, "resume")

        openCamera()
    }

    /**
     * Blocks while an open or a session setup holds the permit, until that callback gives it back.
     * The session is closed before its device, and the reset of characteristics and preview size
     * happens after the permit is released.
     */
    fun closeCamera() {
        Log.d(TAG, "closeCamera")

        try {
            cameraLock.acquire()
            captureSession?.let {
                it.close()
                captureSession = null
            }
            cameraDevice?.close()
            cameraDevice = null
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            cameraLock.release()
        }

        characteristics = null

        previewSize = AppUtils.defaultSize()
    }

    @SuppressLint("MissingPermission")
    fun openCamera() = runCatching {
        Log.d(TAG, "openCamera(${cameraIndex})")

        val manager =
            getApplication<Application>().getSystemService(Context.CAMERA_SERVICE) as CameraManager

        updateCameras(manager)

        val cameraId = getCameraInfo(cameraIndex)?.cameraId

        if (cameraId != null) {
            characteristics = manager.getCameraCharacteristics(cameraId)

            sensorOrientation = characteristics?.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
            aeFpsRange = characteristics?.let { FpsRangeSelector(it) }

            // On success this permit is not given back here; onOpened, onDisconnected or onError
            // gives it back on the background thread.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw RuntimeException("Time out waiting to lock camera opening.")
            }

            Log.d(TAG, "Opening camera: $cameraId")
            try {
                manager.openCamera(cameraId, stateCallback, backgroundHandler)
            } catch (e: Exception) {
                // No callback comes for a refused open, so the permit is given back here.
                cameraLock.release()
                throw e
            }
            cameraId
        } else null
    }.getOrElse {
        val err = "openCamera(): ${it}"
        Log.e(TAG, err)
        reporting.ErrorReporter.report(Exception("$TAG: $err"))
    }

    fun getCameraInfo(index: Int): CameraInfo? {
        // coerceAtLeast(1) avoids division by zero on an empty list, and getOrNull then returns
        // null. A negative index keeps its sign under %, so -1 with two cameras gives -1 and
        // yields null.
        return cameras.getOrNull(index % cameras.size.coerceAtLeast(1))
    }

    fun updateCameras(manager: CameraManager) {
        // If the id list or a characteristics read throws, the previous list stays in place and
        // only a report is made.
        runCatching {
            cameras = manager.cameraIdList.map {
                CameraInfo(it, manager.getCameraCharacteristics(it))
            }

            if (cameras.isEmpty()) {
                val err = "Error: camera isn't detected."
                Log.e(TAG, err)
                reporting.ErrorReporter.report(Exception("$TAG: $err"))
            }
        }.onFailure {
            val err = "updateCameras(): ${it}"
            Log.e(TAG, err)
            reporting.ErrorReporter.report(Exception("$TAG: $err"))
        }
    }

    private val stateCallback: CameraDevice.StateCallback = object: CameraDevice.StateCallback() {
        override fun onOpened(cameraDevice: CameraDevice) {
            Log.d(TAG, "CameraDevice.StateCallback.onOpened ${cameraDevice.id}")

            // The device is stored before the permit is given back, so createPreviewSession sees
            // it. The release must come before that call, because createPreviewSession acquires
            // the same permit.
            this@CameraViewModel.cameraDevice = cameraDevice
            cameraLock.release()

            createPreviewSession()
        }

        override fun onDisconnected(cameraDevice: CameraDevice) {
            Log.d(TAG, "CameraDevice.StateCallback.onDisconnected ${cameraDevice.id}")

            cameraDevice.close()
            // onOpened has already given up the permit for the device it handed on.
            if (this@CameraViewModel.cameraDevice !== cameraDevice) cameraLock.release()
            this@CameraViewModel.cameraDevice = null
        }

        override fun onError(cameraDevice: CameraDevice, error: Int) {
            val err = "CameraDevice.StateCallback.onError ${cameraDevice.id}, error=${error}"
            Log.e(TAG, err)
            reporting.ErrorReporter.report(Exception("$TAG: $err"))

            cameraDevice.close()
            // onOpened has already given up the permit for the device it handed on.
            if (this@CameraViewModel.cameraDevice !== cameraDevice) cameraLock.release()
            this@CameraViewModel.cameraDevice = null
        }

        // Only logs; the field and the permit were already handled by closeCamera or by the
        // disconnect and error paths.
        override fun onClosed(cameraDevice: CameraDevice) {
            Log.d(TAG, "CameraDevice.StateCallback.onClosed ${cameraDevice.id}")
        }
    }

    fun getPreferences(): SharedPreferences? {
        // The preferences file is named by TAG and holds the PREF_HDR flag.
        return getApplication<Application>().getSharedPreferences(TAG, Context.MODE_PRIVATE)
    }

    /**
     * Leaves the builder untouched unless HDR or night scene mode is supported. With HDR supported
     * and isOn true, it picks HDR. With isOn false, it picks night if that is supported. If only
     * HDR is supported and isOn is false, scene mode stays enabled with the scene set to DISABLED.
     */
    fun applySceneMode(builder: CaptureRequest.Builder, isOn: Boolean = false) {
        if (supportsHdrScene() || supportsNightScene()) {
            builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_USE_SCENE_MODE)
            builder.set(CaptureRequest.CONTROL_SCENE_MODE,
                if (isOn && supportsHdrScene()) CaptureRequest.CONTROL_SCENE_MODE_HDR
                else if (supportsNightScene()) CaptureRequest.CONTROL_SCENE_MODE_NIGHT
                else CaptureRequest.CONTROL_SCENE_MODE_DISABLED
            )
        }
    }

    fun isHdrSceneSet(builder: CaptureRequest.Builder): Boolean {
        return builder[CaptureRequest.CONTROL_SCENE_MODE] == CaptureRequest.CONTROL_SCENE_MODE_HDR
    }

    /**
     * Also refreshes maxZoom. It returns true only when a non-zero size differs from the current
     * previewSize. A candidate must fit inside the display, be within 0.2 of its aspect ratio, and
     * be at least as large as the current best on both sides. For a 1920x1080 display (ratio
     * 1.778), 1440x1080 (ratio 1.333) is rejected, and 1920x1080 replaces 1280x720.
     */
    fun choosePreviewSize(associatedDisplaySize: Size): Boolean {
        Log.d(TAG, "cacPreviewSize: ${associatedDisplaySize}")

        characteristics?.let { c ->
            maxZoom = c[CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM] ?: 1.0f

            var best = Size(0, 0)

            c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.let {
                val displayRatio = associatedDisplaySize.width.toFloat() / associatedDisplaySize.height
                it.getOutputSizes(SurfaceTexture::class.java).forEach { size ->
                    Log.d(TAG, "trying size: ${size}")
                    if (associatedDisplaySize.width >= size.width &&
                        associatedDisplaySize.height >= size.height &&
                        abs(displayRatio - size.width.toFloat() / size.height) < 0.2 &&
                        best.width <= size.width && best.height <= size.height) {
                        best = size
                    }
                }
            }
            // Used only when no output size passed the ratio-and-fit test, which happens for
            // example when a portrait display size is compared with landscape output sizes.
            if (best == Size(0, 0)) {
                best = PreviewSizeChooser.chooseSize(
                    SmartSize(associatedDisplaySize), c, SurfaceTexture::class.java, null, 8)
            }

            if (best == Size(0, 0)) {
                val err = "best size not found"
                Log.e(TAG, err)
                reporting.ErrorReporter.report(Exception("$TAG: $err"))
            }
            else {
                Log.d(TAG, "best size: ${best}")
            }

            if (best != Size(0, 0) && previewSize != best) {
                previewSize = best
                return true
            }
        } ?: run {
            val err = "Camera isn't initialized!"
            Log.e(TAG, err)
            reporting.ErrorReporter.report(Exception("$TAG: $err"))
        }
        return false
    }

    fun createPreviewSession() {
        Log.d(TAG, "createCameraPreviewSession(${previewSize})")

        // Returns before touching the permit, so nothing needs to be given back.
        if (!(previewSize.width > 0 && previewSize.height > 0)) {
            return
        }

        try {
            // On success the permit stays held past this method until onConfigured or
            // onConfigureFailed runs. Each early return below, and each catch, releases it first.
            cameraLock.acquire()

            if (cameraDevice == null) {
                cameraLock.release()

                val err = "createCameraPreviewSession: camera isn't opened"
                Log.e(TAG, err)
                reporting.ErrorReporter.report(Exception("$TAG: $err"))
                return
            }

            if (captureSession != null) {
                cameraLock.release()

                val err = "createCameraPreviewSession: mCaptureSession is already started"
                Log.e(TAG, err)
                reporting.ErrorReporter.report(Exception("$TAG: $err"))
                return
            }

            if (previewTexture == null) {
                cameraLock.release()

                val err = "createCameraPreviewSession: preview SurfaceTexture is null"
                Log.e(TAG, err)
                reporting.ErrorReporter.report(Exception("$TAG: $err"))
                return
            }

            // The same Surface is both the request target and the only session output; a target
            // that is not a session output would make the request fail.
            previewTexture?.let {
                it.setDefaultBufferSize(previewSize.width, previewSize.height)

                val previewSurface = Surface(it)
                cameraDevice?.let { device ->
                    requestBuilder = device.createCaptureRequest(
                        CameraDevice.TEMPLATE_PREVIEW).apply {
                        addTarget(previewSurface)
                    }

                    device.createCaptureSession(listOf(previewSurface), object : CameraCaptureSession.StateCallback() {
                            override fun onConfigured(session: CameraCaptureSession) {
                                captureSession = session
                                // The permit is given back below even when requestBuilder is null,
                                // though then no request is submitted.
                                requestBuilder?.let { builder ->
                                    getPreferences()?.let { preferences ->
                                        runCatching {
                                            requestBuilder?.let {
                                                applySceneMode(it, preferences.getBoolean(PREF_HDR, false))
                                            }
                                        }
                                    }
                                    builder.set(CaptureRequest.CONTROL_AE_MODE,
                                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH)
                                    aeFpsRange?.let { selector ->
                                        builder[CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE] = selector.getSelectedRange() }
                                    // The request is built from the builder only after the AE mode
                                    // and the FPS range are set, so both take effect in the first
                                    // repeating request.
                                    submitRepeatingRequest(builder)
                                    Log.d(TAG, "CameraPreviewSession has been started")
                                }
                                cameraLock.release()
                            }

                            override fun onConfigureFailed(session: CameraCaptureSession) {
                                val err = "createCameraPreviewSession failed"
                                Log.e(TAG, err)
                                reporting.ErrorReporter.report(Exception("$TAG: $err"))

                                cameraLock.release()
                            }

                            override fun onClosed(session: CameraCaptureSession) {
                                Log.d(TAG, "CameraCaptureSession.StateCallback.onClosed()")
                                // Also fires after closeCamera closes the session, which lets a
                                // waiting receiver know the session is fully gone.
                                closedChannel.offer(Unit)
                            }
                    }, backgroundHandler)
                }
            }
        } catch (e: IllegalArgumentException) {
            cameraLock.release()
            val err = "createCameraPreviewSession $e"
            Log.e(TAG, err)
            reporting.ErrorReporter.report(Exception("$TAG: $err"))
        } catch (e: CameraAccessException) {
            cameraLock.release()
            val err = "createCameraPreviewSession $e"
            Log.e(TAG, err)
            reporting.ErrorReporter.report(Exception("$TAG: $err"))
        } catch (e: IllegalStateException) {
            cameraLock.release()
            val err = "createCameraPreviewSession $e"
            Log.e(TAG, err)
            reporting.ErrorReporter.report(Exception("$TAG: $err"))
        } catch (e: InterruptedException) {
            // Only acquire throws this, and the permit was not obtained then, so nothing is given
            // back.
            throw RuntimeException("Interrupted while createCameraPreviewSession $e", e)
        }
    }

    /**
     * Does nothing when no session exists. build() takes a snapshot, so later changes to the
     * builder need another call. The failure branch logs and reports, and its value is not a
     * request id.
     */
    fun submitRepeatingRequest(builder: CaptureRequest.Builder) = runCatching {
        captureSession?.setRepeatingRequest(builder.build(), null, backgroundHandler)
    }.getOrElse {
        val err = "Builder.setRequest(): ${it}"
        Log.e(TAG, err)
        reporting.ErrorReporter.report(Exception("$TAG: $err"))
    }

    /**
     * The live request's scene mode wins. With no builder yet, the saved preference answers, and a
     * failed read gives false.
     */
    val isHdrOn: Boolean get() {
        return requestBuilder?.run {
            isHdrSceneSet(this)
        } ?:
        getPreferences()?.let { runCatching { it.getBoolean(PREF_HDR, false) }.getOrNull() } ?: false
    }

    val isFlashOn: Boolean get() {
        // True only when the builder's FLASH_MODE is TORCH; false when no request has been
        // created.
        return requestBuilder?.run {
            this[CaptureRequest.FLASH_MODE] == CaptureRequest.FLASH_MODE_TORCH
        } ?: false
    }

    fun supportsHdrScene(): Boolean {
        // False before openCamera sets characteristics or after closeCamera clears them, and also
        // when the camera lists no scene modes.
        return characteristics?.let {
            it[CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES]?.contains(CaptureRequest.CONTROL_SCENE_MODE_HDR) ?:
            false
        } ?: false
    }

    fun supportsNightScene(): Boolean {
        return characteristics?.let {
            it[CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES]?.contains(CaptureRequest.CONTROL_SCENE_MODE_NIGHT) ?:
            false
        } ?: false
    }

    private companion object {
        const val TAG = "CameraViewModel"
        /**
         * Preference key read by onConfigured and by isHdrOn.
         */
        const val PREF_HDR = "camera2_hdr"
    }
}
