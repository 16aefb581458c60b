/*
 * Runs a camera preview whose frames are combined across several layers by GL shader passes, and
 * lets the user take photos, record video and adjust accumulation depth, exposure, flash and HDR.
 * onCreate connects view models, the shared Settings objects and the FrameProcessor, then installs
 * a CameraGLRenderer whose FrameListener callbacks (onReady, onSizeChanged, onFrame) run on the GL
 * thread. UI actions mostly set flags or queue work: a shot request is consumed by the next
 * onFrame, and the recording toggle is turned into an encoder start, resume or stop inside
 * onFrame. Work that touches views or camera requests is posted back with runOnUiThread. The
 * chosen layer count is read in onCreate and written in onPause under the same preference key.
 */
package com.cyroza.nightcam

import android.Manifest
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.MediaScannerConnection
import android.opengl.EGL14
import android.opengl.GLES30
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.OrientationEventListener
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.navArgs
import app.camera.SwitchCameraAction
import app.camera.render.BitmapRotator
import app.camera.render.CameraGLRenderer
import app.camera.render.ImageSaver
import app.camera.render.PreviewSizeTask
import app.gl.FragmentShader
import app.gl.TexturedProgram
import app.gl.VertexShader
import app.processing.FrameAligner
import app.processing.FrameProcessor
import com.cyroza.nightcam.processing.NativeLib
import app.camera.ui.ExposureSetting
import app.camera.ui.ProgressHideListener
import app.camera.ui.SettingSelectHandler
import app.camera.ui.Settings
import app.camera.ui.SettingsMenu
import com.cyroza.nightcam.utils.GlideApp
import app.glide.PermissionHelper
import app.util.AppUtils
import com.cyroza.nightcam.video.VideoEncoder
import com.cyroza.nightcam.video.VideoSaver
import com.cyroza.nightcam.viewmodel.CameraViewModel
import app.photos.PhotosViewModel
import app.photos.EncoderViewModel
import com.farshidabz.vita.VitaOwner
import com.farshidabz.vita.vita
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.android.synthetic.main.activity_camera.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import kotlin.concurrent.timerTask
import kotlin.math.max
import kotlin.math.min

/**
 * The activity is also a coroutine scope built on MainScope, so coroutines launched from it run on
 * the main thread until onDestroy cancels them.
 */
class CameraActivity : AppCompatActivity(),
        ImageSaver.SaveListener,
        VideoEncoder.Listener,
        SeekBar.OnSeekBarChangeListener,
        CoroutineScope by MainScope() {

    /**
     * Navigation arguments; isGreen picks the processing mode and the analytics screen name, and
     * isWatermarked decides whether saved images get a watermark.
     */
    val cameraConfig by navArgs<CameraConfig>()
    /**
     * These lateinit fields are all assigned in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mOrientationListener: RotationListener
    lateinit var mImageSaver: ImageSaver
    lateinit var mVideoSaver: VideoSaver
    lateinit var mSettings: Settings
    lateinit var analytics: FirebaseAnalytics

    lateinit var photos: PhotosViewModel
    lateinit var camera: CameraViewModel
    lateinit var record: EncoderViewModel

    /**
     * Current UI rotation code, shared by the orientation listener, shots, recording orientation,
     * the HDR button and the settings menu.
     */
    var rotationState = BitmapRotator()
    /**
     * Handed to the renderer in onCreate; its callbacks are driven by the GL thread.
     */
    val frameListener = FrameListener()
    val processor = FrameProcessor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        analytics = FirebaseAnalytics.getInstance(this)
        // The photos view model uses a multiple-owner scope, while the camera and encoder view
        // models below use a single-owner scope tied to this activity.
        photos = vita.with(VitaOwner.Multiple(this)).getViewModel<PhotosViewModel>()
        camera = vita.with(VitaOwner.Single(this)).getViewModel<CameraViewModel>()
        // Registering the camera view model as a lifecycle observer lets it follow the activity's
        // lifecycle events.
        lifecycle.addObserver(camera)
        record = vita.with(VitaOwner.Single(this)).getViewModel<EncoderViewModel>()
        // The mode is chosen before onReady builds accProgram from it.
        processor.processingMode = if (cameraConfig.isGreen) R.raw.fss_acc_green else R.raw.fss_acc
        val preferences = getPreferences(Context.MODE_PRIVATE)
        val settings = Settings(this, preferences, processor.isAccelerated)
        mSettings = settings
        // These assignments share the same setting objects between Settings and the processor, so
        // a change made through the settings menu reaches the processor without any copying.
        processor.settings = settings
        processor.exposure = settings.exposureSetting
        processor.equalization = settings.equalizationSetting
        processor.stabilization = settings.stabilizationSetting
        processor.effects = settings.effectSetting
        processor.colors = settings.colorSetting
        // If the stored value can't be read (for example it was saved with another type),
        // runCatching swallows the error and frameCount keeps its default; the key is
        // "green_layers" when accelerated and "bright_layers" otherwise.
        runCatching {
            processor.frameCount = preferences.getInt((if (processor.isAccelerated) "green_" else "bright_") + "layers",
                    processor.frameCount)
        }
        shot_button.setOnClickListener { takePicture() }
        record_button.setOnClickListener { toggleRecording() }
        last_image.setOnClickListener { openGallery() }
        flip_button.setOnClickListener { flipCamera() }
        light_button.setOnClickListener { toggleFlash() }
        hdr_button.setOnClickListener { toggleHdr() }
        acc_down_button.setOnClickListener { shiftAccBar(-1) }
        acc_up_button.setOnClickListener { shiftAccBar(1) }
        // Exposure buttons move the ratio by 2 progress units per tap, while the accumulation
        // buttons above move the bar by 1.
        exposure_down_button.setOnClickListener { shiftExposure(-2) }
        exposure_up_button.setOnClickListener { shiftExposure(2) }
        settings_button.setOnClickListener { showSettings() }
        acc_bar.setOnSeekBarChangeListener(this)
        exposure_bar.setOnSeekBarChangeListener(this)
        mOrientationListener = RotationListener(this)
        val exposure = settings.exposureSetting
        // Keeps the exposure bar and its buttons in step with the setting; posting to the bar
        // makes the progress update run on the UI thread's queue.
        exposure.listener = object : ExposureSetting.ExposureListener {
            override fun onRatioChanged(ratio: Int) {
                exposure_bar.post {
                    exposure_bar.progress = ratio
                }
            }

            override fun onToggled(enabled: Boolean) {
                listOf<View>(
                        exposure_bar,
                        exposure_down_button,
                        exposure_up_button)
                        .forEach { button ->
                            if (button is Button) {
                                // Only Button views have their animation cleared, which drops any
                                // rotation kept by fillAfter before the view is hidden or shown.
                                button.clearAnimation()
                            }
                            button.visibility = if (enabled) View.VISIBLE else View.GONE
                        }
            }
        }
        // The toggle callback is only forced when exposure is disabled; when enabled, the views
        // keep the visibility they already have.
        if (!exposure.isEnabled) {
            exposure.listener?.onToggled(exposure.isEnabled)
        }
        // Places the bar at the stored ratio once at startup.
        exposure.listener?.onRatioChanged(exposure.ratioProgress)
        val photosDir = photos.photosDir
        // The watermark drawable is passed only when the config asks for it; otherwise ImageSaver
        // gets null.
        val watermark = (if (cameraConfig.isWatermarked) getDrawable(R.drawable.watermark) else null)
        mImageSaver = ImageSaver(this, watermark, photosDir)
        mVideoSaver = VideoSaver(this, record.encoder, photosDir)
        // The newest photo is taken as the first entry of the list; if the data isn't loaded yet
        // or is empty, the thumbnail is left unchanged.
        val newest: File? = photos.photosData.value?.firstOrNull()
        if (newest != null) {
            GlideApp.with(this).load(newest).into(last_image)
        }
        night_view.viewModel = camera
        night_view.renderer = CameraGLRenderer(night_view, camera, frameListener)
        // Requests an OpenGL ES 3 context with 8-bit red, green and blue, no alpha, depth or
        // stencil.
        night_view.setEGLContextClientVersion(3)
        night_view.setEGLConfigChooser(8, 8, 8, 0, 0, 0)
        night_view.setRenderer(night_view.renderer)
        // With this mode a frame is drawn only when a render is requested, not continuously.
        night_view.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
    }

    override fun onDestroy() {
        // Cancelling the scope stops any camera-switch coroutine still running from flipCamera.
        cancel()
        super.onDestroy()
    }

    override fun onPause() {
        val preferences = getPreferences(Context.MODE_PRIVATE)
        if (preferences != null) {
            val editor = preferences.edit()
            // commit writes synchronously, so the layer count is stored before the activity goes
            // further into pause.
            editor.putInt((if (processor.isAccelerated) "green_" else "bright_") + "layers", processor.frameCount)
            editor.commit()
        }
        // The strings below only build a diagnostic line describing the camera and processor setup
        // for the report further down.
        val stats = processor.stats
        val info = camera.getCameraInfo(camera.cameraIndex)
        val cameraState = "${info?.let {
            "cam(${it.cameraId}),${if (it.isBackFacing) "back" else "front"},res(${if (it.isBackFacing) "${it.maxOutputArea / 1024}MP" else it.maxOutputArea.toString()})"
        }},fps${camera.aeFpsRange?.selectedRange},hdr(${camera.isHdrOn})"
        val processorState = "${if (processor.isAccelerated) "green" else "color"},tex(${processor.frameRing?.pixelFormat})," +
                "layers(${processor.frameCount}/${processor.slots.size})," +
                "equal(${processor.equalization.enabled}),exp(${processor.exposure.ratio})"
        // reports a stalled or too dark preview once it has been running for a few seconds
        val time = System.currentTimeMillis() - stats.startTime
        // Checks run in order, so a stall in starting frames hides the later ones; for example,
        // pausing 6500 ms after resume with 2 frames begun reports "No frames begin, time=6s".
        if (time >= 4000) {
            val state = "$cameraState,$processorState"
            val message = when {
                stats.framesBegun <= 3 -> "No frames begin, time=${time / 1000}s,$state"
                stats.framesEnded <= 3 -> "No frames end, time=${time / 1000}s,$state"
                stats.maxMedian < 0.02f -> "Low max median=${stats.maxMedian},time=${time / 1000}s,$state,"
                else -> null
            }
            if (message != null) {
                Log.e("LogE", message)
                reporting.ErrorReporter.report(Exception("LogE: $message"))
            }
        }
        // The GL view is paused only after the stats have been read.
        night_view.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reset on each resume, so the 4000 ms threshold in onPause measures only the current
        // session.
        processor.stats.startTime = System.currentTimeMillis()
        analytics.setCurrentScreen(this, "Camera ${if (cameraConfig.isGreen) "Night" else "Bright"}", null)
        night_view.onResume()
        // Posted so the HDR button and icon are refreshed on the UI thread after onResume returns.
        night_view.post {
            updateHdrButton()
            updateHdrIcon()
        }
    }

    /**
     * runOnUiThread lets the saver call this from any thread while the view work still happens on
     * the UI thread.
     */
    override fun onImageSaved(path: File) {
        runOnUiThread { onSavedFile(path) }
    }

    override fun onError() {
        runOnUiThread {
            Toast.makeText(this, R.string.video_error, Toast.LENGTH_LONG).show()
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == acc_bar) {
            // The bar's zero maps to the first layer of the range 1..layers; with an 8-layer ring,
            // progress 0 gives 1 frame and progress 7 gives 8. Without a ring the offset is 0 and
            // frameCount equals the progress.
            processor.frameCount = progress + (processor.frameRing?.let { 1..it.layers }?.first ?: 0)
            Log.d("FrameProcessor", "set accumulation to ${processor.frameCount}")
        } else if (seekBar == exposure_bar && fromUser) {
            mSettings.exposureSetting.setRatio(progress)
        }
    }

    fun updateHdrIcon() {
        hdr_button.background =
                getDrawable(if (camera.isHdrOn) R.drawable.ic_hdr_on else R.drawable.ic_hdr_off)
    }

    /**
     * Acts only when the visibility disagrees with HDR support; the animation is cleared and a
     * static rotation is set so a newly shown button matches the current orientation.
     */
    fun updateHdrButton(): Button = hdr_button.apply {
        val supported = camera.supportsHdrScene()
        if ((visibility == View.VISIBLE) != supported) {
            clearAnimation()
            visibility = if (supported) View.VISIBLE else View.GONE
            rotation = rotationState.rotationDegrees
        }
    }

    /**
     * Disabling the shot button while a shot is processed keeps a second request from being
     * queued.
     */
    private fun setShotInProgress(inProgress: Boolean) {
        shot_progress.visibility = if (inProgress) View.VISIBLE else View.GONE
        shot_button.isEnabled = !inProgress
    }

    override fun onStart() {
        // The orientation listener is active only between onStart and onStop.
        mOrientationListener.enable()
        super.onStart()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

    override fun onStop() {
        mOrientationListener.disable()
        // The native library is released each time the activity stops.
        NativeLib.instance.cleanup()
        super.onStop()
    }

    override fun onSavedFile(file: File) {
        // The file is scanned before the destroyed check, so it is registered with the media store
        // even when the activity is gone.
        MediaScannerConnection.scanFile(this, arrayOf(file.absolutePath), null, null)
        if (isDestroyed) {
            return
        }
        val view = last_image
        if (view != null) {
            GlideApp.with(this).load(file).into(view)
            // Flashes the thumbnail background from black to the primary color over 500 ms.
            ObjectAnimator.ofObject(view, "backgroundColor", ArgbEvaluator(),
                    Color.BLACK, ContextCompat.getColor(view.context, R.color.colorPrimary)).run {
                duration = 500
                start()
            }
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit

    private fun takePicture() {
        // Nothing happens without the write permission; this method does not request it.
        if (PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val timer = mSettings.timerSetting
            // The task only sets a shot request; the frame is captured in the next onFrame on the
            // GL thread.
            val task = timerTask { mImageSaver.requestShot(rotationState) }
            val progress = timer_progress
            val delay = timer.timerSeconds
            // A delay of 0 runs the task at once; otherwise, for example, 3 seconds becomes 3000
            // ms on the setting's timer, and the progress bar counts down from 100 to 0 over the
            // same time.
            if (delay == 0) {
                task.run()
            } else {
                val millis = delay * 1000L
                timer.timer.schedule(task, millis)
                // An animator already targeting this progress view is reused, so
                // ProgressHideListener is attached only once per animator.
                if (progress != timer.animator?.target) {
                    timer.animator = ObjectAnimator.ofInt(progress, "progress", 100, 0).apply {
                        addListener(ProgressHideListener(progress))
                    }
                }
                progress.visibility = View.VISIBLE
                timer.animator?.let {
                    it.duration = millis
                    it.start()
                }
            }
            analytics.logEvent("Shot Picture", null)
        }
    }

    private fun toggleRecording() {
        if (PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Maps rotation codes to degrees: 2 is 90, 3 is 180, 4 is 270, and anything else is 0.
            val orientation = when (rotationState.rotation) {
                2 -> 90
                3 -> 180
                4 -> 270
                else -> 0
            }
            val recording = !mVideoSaver.isRecording
            // The icon changes at once, while the recording flag itself is only set when the
            // queued event runs on the GL thread.
            record_button.setImageResource(if (recording) R.drawable.ic_record_stop else R.drawable.ic_record_start)
            // Queuing onto the GL thread keeps the state change in the same thread that reads it
            // in onFrame.
            night_view.queueEvent { mVideoSaver.setRecording(recording, orientation) }
            analytics.logEvent("Shot Video", null)
        }
    }

    private fun flipCamera() {
        // The icon shows the facing of the camera that will be active after the switch; a null
        // info shows the front icon.
        val next = camera.getCameraInfo(camera.cameraIndex + 1)
        flip_button.background = getDrawable(if (next?.isBackFacing == true) R.drawable.ic_camera_rear
                else R.drawable.ic_camera_front)
        launch { SwitchCameraAction(this@CameraActivity).invoke() }
    }

    /**
     * Closes the camera, opens the one at the next index and chooses its preview size again on
     * the GL thread, so that the frame processor is configured for the new sensor's orientation.
     */
    fun switchCameraBlock() {
        camera.closeCamera()
        // The index is incremented before openCamera, which reads it.
        camera.cameraIndex++
        camera.openCamera()
        night_view.queueEvent(PreviewSizeTask(night_view.renderer, Size(night_view.width, night_view.height)))
    }

    private fun openGallery() {
        // The gallery is opened only when at least one photo exists; data that hasn't loaded yet
        // counts as empty.
        if (photos.photosData.value?.isNotEmpty() == true) {
            startActivity(Intent(this, MainActivity::class.java).putExtra("GALLERY", true))
        }
    }

    private fun showSettings() {
        analytics.logEvent("Settings", null)
        val settings = mSettings
        val anchor: View = settings_button
        val rotation = rotationState.rotationDegrees
        // The menu is built with the current rotation so it matches the rotated controls, and its
        // selection handler is attached after it is shown.
        val menu = SettingsMenu(anchor.context, rotation, settings)
        menu.showAt(anchor)
        val listener = SettingSelectHandler(menu, anchor, rotation)
        (menu.adapter as SettingsMenu.SettingsAdapter).listener = listener
    }

    private fun toggleFlash() {
        // Turning on sets AE to ON with the torch; turning off restores AE with auto flash and the
        // flash off. With no request builder nothing is submitted.
        val enable = !camera.isFlashOn
        camera.requestBuilder?.let { builder ->
            builder.set(CaptureRequest.CONTROL_AE_MODE,
                    if (enable) CameraMetadata.CONTROL_AE_MODE_ON else CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH)
            builder.set(CaptureRequest.FLASH_MODE,
                    if (enable) CameraMetadata.FLASH_MODE_TORCH else CameraMetadata.FLASH_MODE_OFF)
            camera.submitRepeatingRequest(builder)
        }
        // The icon reads camera.isFlashOn after the request is submitted.
        light_button.background = getDrawable(if (camera.isFlashOn) R.drawable.ic_lightbulb_fill
                else R.drawable.ic_lightbulb_outline)
    }

    private fun shiftExposure(shift: Int) {
        val exposure = mSettings.exposureSetting
        exposure.setRatio(exposure.ratioProgress + shift)
    }

    private fun toggleHdr() {
        val newStateOn = !camera.isHdrOn
        camera.requestBuilder?.let { builder ->
            camera.applySceneMode(builder, newStateOn)
            camera.submitRepeatingRequest(builder)
            camera.getPreferences()?.edit()?.apply {
                camera.requestBuilder?.let { current ->
                    putBoolean("camera2_hdr", camera.isHdrSceneSet(current))
                    apply()
                }
            }
        }
        updateHdrIcon()
    }

    private fun shiftAccBar(shift: Int) = acc_bar.also {
        // Clamps to 0..max; with max 7 and progress 7, a +1 tap leaves 7 and skips the assignment,
        // so no progress callback fires.
        val progress = max(0, min(it.progress + shift, it.max))
        if (it.progress != progress) {
            // Setting progress triggers onProgressChanged, which updates the processor's
            // frameCount.
            it.progress = progress
        }
    }

    inner class RotationListener(context: Context) : OrientationEventListener(context) {

        /**
         * For example, 90 degrees gives code 4, 180 gives 3, 270 gives 2, and angles near 0 give
         * 1; OrientationEventListener reports -1 when the device is flat, which also falls to code
         * 1.
         */
        override fun onOrientationChanged(angle: Int) {
            // rotation codes as kept by BitmapRotator
            val newRotation = when (angle) {
                in 135..224 -> 3
                in 45..134 -> 4
                in 225..314 -> 2
                else -> 1
            }
            // Work happens only when the code changes; each visible control rotates about its
            // centre from the old to the new angle over 200 ms, and fillAfter keeps the final
            // rotation.
            if (rotationState.rotation != newRotation) {
                listOf<View>(
                        shot_button,
                        record_button,
                        last_image,
                        flip_button,
                        light_button,
                        hdr_button,
                        exposure_down_button,
                        exposure_up_button,
                        settings_button)
                        .filter { it.visibility == View.VISIBLE }
                        .forEach {
                            RotateAnimation(rotationState.toDegrees(rotationState.rotation),
                                    rotationState.toDegrees(newRotation),
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                                duration = 200
                                fillAfter = true
                                it.startAnimation(this)
                            }
                        }
                // The state is updated only after the animations are built, since they read the
                // old rotation as their start angle.
                rotationState.rotation = newRotation
                night_view.setRotationDegrees(rotationState.rotationDegrees)
            }
        }
    }

    inner class FrameListener : CameraGLRenderer.FrameListener {

        /**
         * Runs on the GL thread when the surface is created and rebuilds every shader program for
         * the new context.
         */
        override fun onReady() {
            val context = this@CameraActivity
            val version = GLES30.glGetString(GLES30.GL_VERSION)
            if (version != null) {
                Log.d("FrameProcessor", "OpenGL ES version: $version")
            }
            GLES30.glClearColor(0f, 0f, 0f, 0f)
            // use closes each shader once the program has been built from it.
            VertexShader(context, R.raw.vss20).use { vertexShader ->
                processor.oesProgram = FragmentShader(context,
                        if (processor.isAccelerated) R.raw.fss_oes_green else R.raw.fss_oes).use { fragmentShader ->
                    TexturedProgram(vertexShader, fragmentShader, FrameProcessor.QUAD_VERTICES, FrameProcessor.TEX_COORDS_ROTATE_0)
                }
            }
            VertexShader(context, R.raw.vss).use { vertexShader ->
                processor.accProgram = processor.createProgram(context, vertexShader, processor.processingMode)
                // When not accelerated, the reduced programs are the same objects as the full
                // ones, so later passes can use either field.
                processor.accReducedProgram = if (processor.isAccelerated) {
                    processor.createProgram(context, vertexShader, R.raw.fss_acc_red)
                } else {
                    processor.accProgram
                }
                processor.stabProgram = processor.createProgram(context, vertexShader,
                        if (processor.isAccelerated) R.raw.fss_stab_green else R.raw.fss_stab)
                processor.stabReducedProgram = if (processor.isAccelerated) {
                    processor.createProgram(context, vertexShader, R.raw.fss_stab_red)
                } else {
                    processor.stabProgram
                }
                processor.lutProgram = processor.createProgram(context, vertexShader,
                        if (processor.isAccelerated) R.raw.fss_lut_green else R.raw.fss_lut)
                processor.copyRedProgram = if (processor.isAccelerated) {
                    processor.createProgram(context, vertexShader, R.raw.fss_copy_red)
                } else {
                    // The red copy program falls back to accProgram, not copyProgram.
                    processor.accProgram
                }
                processor.luminanceProgram = processor.createProgram(context, vertexShader,
                        if (processor.isAccelerated) R.raw.fss_lum_green else R.raw.fss_lum)
                processor.copyProgram = processor.createProgram(context, vertexShader, R.raw.fss_copy)
            }
            // The ring state is cleared so frames start again from an empty ring once
            // onSizeChanged configures the processor.
            processor.slots.clear()
            processor.ringIndex = 0
            processor.frameRing = null
            val saver = mVideoSaver
            Log.d("VideoSaver", "onSurfaceCreated")
            // If the encoder kept recording across the surface change, RESUMED makes onFrame hand
            // it the new EGL context instead of starting a new recording.
            saver.isRecording = saver.encoder.isRecording()
            saver.state = if (saver.isRecording) VideoSaver.State.RESUMED else VideoSaver.State.OFF
        }

        override fun onSizeChanged(size: Size, sensorOrientation: Int, reset: Boolean) {
            // configure returns the output texture id or null; only on a value does the video
            // saver get the texture and a size from AppUtils.scale(size, 2).
            processor.configure(size, sensorOrientation, reset)?.let { outputTextureId ->
                mVideoSaver.size = AppUtils.scale(size, 2)
                mVideoSaver.textureId = outputTextureId
            }
            processor.frameRing?.let { ring ->
                1..ring.layers
            }?.let { layerRange ->
                acc_bar.max = layerRange.last - layerRange.first
                acc_bar.progress = processor.frameCount - layerRange.first
            }
        }

        override fun onFrame(textureId: Int, size: Size, timestamp: Long) {
            // getAndSet clears the request in one step, so each request produces exactly one shot.
            if (mImageSaver.shotRequested.getAndSet(false)) {
                runOnUiThread { setShotInProgress(true) }
                val width = size.width
                val height = size.height
                val recording = mVideoSaver.isRecording
                val layers = processor.frameCount
                // Alignment needs stabilization on, more than one layer, and ringIndex below
                // slots.size.
                if (processor.stabilization.enabled && layers > 1 && processor.ringIndex < processor.slots.size) {
                    val params = processor.buildParams(layers)
                    val texture = processor.frameRing
                    if (texture != null) {
                        // frames are fed newest first: from the write position (the newest frame) to the end, then from the start
                        val aligner = FrameAligner(texture)
                        // Because all stops at the first failure, a single frame that can't be
                        // aligned skips the stabilized passes; the frame is still saved below.
                        val allAligned = (processor.ringIndex until layers).all { aligner.alignFrame(processor.getSlot(it)) } &&
                                (0 until processor.ringIndex).all { aligner.alignFrame(processor.getSlot(it)) }
                        if (allAligned) {
                            processor.runPasses(width, height, texture.id, processor.stabProgram,
                                    processor.stabReducedProgram, params, aligner,
                                    recording && processor.outputTexture != null && processor.outputFramebuffer != null)
                        }
                    }
                }
                // Saving runs whether or not the stabilized passes ran.
                mImageSaver.saveFrame(size.width, size.height)
                runOnUiThread { setShotInProgress(false) }
            } else {
                // Normal preview path; a negative median means no value was produced and the FPS
                // range is left alone.
                val median = processor.processFrame(textureId, size.width, size.height, mVideoSaver.isRecording)
                if (median >= 0f) {
                    runOnUiThread {
                        val model = camera
                        var range: Range<Int>? = null
                        if (model.captureSession != null) {
                            val selector = model.aeFpsRange
                            if (selector != null) {
                                val current = selector.selectedRange
                                if (current != null) {
                                    // steps through the available FPS ranges depending on the frame median
                                    val index = when {
                                        // For example, a median of 0.1 with selectedIndex 3 tries
                                        // index 2, and a median of 0.7 tries 4; values between 0.2
                                        // and 0.6 change nothing.
                                        median >= 0f && median <= 0.2f -> selector.selectedIndex - 1
                                        median > 0.6f -> selector.selectedIndex + 1
                                        else -> null
                                    }
                                    if (index != null) {
                                        val ranges = selector.ranges
                                        // A valid index is applied only if 2000 ms have passed
                                        // since the last change; within that time range stays null
                                        // and nothing is submitted. An index outside the list
                                        // re-submits the current range.
                                        if (ranges != null && ranges.getOrNull(index) != null) {
                                            val now = System.currentTimeMillis()
                                            if (now - selector.lastChangeTime >= 2000) {
                                                selector.lastChangeTime = now
                                                selector.selectedIndex = index
                                                Log.d("FPSRange",
                                                        "FPS Range changed to: ${selector.selectedRange} by median $median")
                                                range = selector.selectedRange
                                            }
                                        } else {
                                            range = current
                                        }
                                    }
                                }
                                val target = range
                                if (target != null) {
                                    model.requestBuilder?.apply {
                                        set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, target)
                                        model.submitRepeatingRequest(this)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            val saver = mVideoSaver
            // The bitrate is read on every frame so a changed setting applies to the next
            // recording start.
            val videoBitrate = mSettings.bitrateSetting.value as Int
            val outputTextureId = saver.textureId
            // saver.textureId stays null until onSizeChanged receives a value from
            // processor.configure. Until then the encoder is never touched.
            if (outputTextureId != null) {
                if (saver.isRecording) {
                    when (saver.state) {
                        VideoSaver.State.OFF -> {
                            Log.d("VideoSaver", "START recording")
                            // Orientations of 90 and 270 count as portrait; with a saver size of
                            // 1920x1080, portrait passes width 1920 and height 1080, while 0
                            // degrees passes 1080 and 1920.
                            val portrait = saver.orientation == 90 || saver.orientation == 270
                            val encoder = saver.encoder
                            val outputFile = saver.outputFile
                            encoder.startRecording(VideoEncoder.EncoderConfig(outputFile, saver.listener,
                                    if (portrait) saver.size.width else saver.size.height,
                                    if (portrait) saver.size.height else saver.size.width,
                                    videoBitrate, saver.orientation, EGL14.eglGetCurrentContext()))
                            // A new recording starts only from OFF; ON frames fall through to the
                            // frame submission below.
                            saver.state = VideoSaver.State.ON
                        }
                        VideoSaver.State.RESUMED -> {
                            Log.d("VideoSaver", "RESUME recording")
                            val encoder = saver.encoder
                            val context = EGL14.eglGetCurrentContext()
                            // message 4 hands the current EGL context to the encoder
                            encoder.handler!!.sendMessage(encoder.handler!!.obtainMessage(VideoEncoder.MSG_SHARED_CONTEXT, context))
                            saver.state = VideoSaver.State.ON
                        }
                        else -> Unit
                    }
                } else if (saver.state == VideoSaver.State.ON || saver.state == VideoSaver.State.RESUMED) {
                    Log.d("VideoSaver", "STOP recording")
                    val encoder = saver.encoder
                    encoder.handler!!.sendMessage(encoder.handler!!.obtainMessage(VideoEncoder.MSG_STOP))
                    encoder.handler!!.sendMessage(encoder.handler!!.obtainMessage(VideoEncoder.MSG_QUIT))
                    saver.state = VideoSaver.State.OFF
                    return
                }
                // Submits the processed output texture with the camera timestamp of this frame.
                saver.encoder.setTextureId(outputTextureId)
                saver.encoder.frameAvailable(timestamp)
            }
        }
    }
}
