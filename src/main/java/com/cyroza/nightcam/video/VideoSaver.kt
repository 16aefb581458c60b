/*
 * Holds what the GL thread needs to drive a recording: whether one is wanted, its phase, its
 * rotation, its size and texture, and a fresh output file on every read. setRecording sets the
 * orientation and the wanted flag together.
 */
package com.cyroza.nightcam.video

import android.util.Size
import app.photos.PhotosViewModel.PhotoFileUtils.firstFree
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Recording state read and written on the GL thread; the encoder itself lives in a view model so
 * that a recording outlives the surface.
 */
class VideoSaver(val listener: VideoEncoder.Listener, val encoder: VideoEncoder, private val outputDir: File) {

    enum class State { OFF, ON, RESUMED }

    var isRecording = false
    var state = State.OFF
    var orientation = 0
    /**
     * Reading size before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var size: Size
    // The id of the output texture the encoder draws, as processor.configure returns it;
    // null until the first size change.
    var textureId: Int? = null

    // Each read names a new file, so each recording gets its own; one in the same second as the
    // one before gets a number.
    val outputFile: File
        get() = File(outputDir, "VID_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + ".mp4").firstFree()

    fun setRecording(recording: Boolean, orientation: Int) {
        this.orientation = orientation
        isRecording = recording
    }
}
