/*
 * Tests the frame processor behind CameraActivity: where frames go in its ring, which settings
 * survive a LUT program that did not link, how exposure is derived and adjusted, and the order in
 * which a stabilized shot reads its frames. BindRecordingGles replaces glBindFramebuffer so the
 * shot's framebuffer order can be read back afterwards. Two tests leave the JVM: one compiles and
 * runs the native pixel code with gcc, and the other passes each shader through glslangValidator.
 * Both need those tools on the path and the module directory as the working directory.
 */
package com.cyroza.nightcam

import android.opengl.GLES20
import android.util.Size
import com.cyroza.nightcam.CameraTestHost.playGl
import kotlinx.android.synthetic.main.activity_camera.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20
import java.io.File

/** Records which framebuffer each glBindFramebuffer binds (the native reads see that one). */
@Implements(GLES20::class)
class BindRecordingGles : ShadowGLES20() {
    companion object {
        val bound = mutableListOf<Int>()

        @JvmStatic @Implementation
        fun glBindFramebuffer(target: Int, framebuffer: Int) {
            // Only records the framebuffer and binds nothing. The list is static, so it must be
            // cleared before the part being measured.
            bound += framebuffer
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BindRecordingGles::class])
class FrameProcessorTest {
    /**
     * Each call starts a new CameraActivity in the given mode.
     */
    private fun camera(green: Boolean = true) = CameraTestHost.start(green).get()

    private fun run(vararg command: String): String {
        // stderr is merged so the single output string holds everything; that string becomes the
        // assertion message when the exit code isn't 0.
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        assertEquals(out, 0, process.waitFor())
        return out
    }

    @Test
    fun framesWalkTheRingBackwardsAndWrapOverTheFrameCount() {
        val activity = camera()
        val processor = activity.processor
        // Before any GL setup the processor answers -1; after playGl the same call gives 0.
        assertEquals(-1f, processor.processFrame(0, 640, 480, false))
        playGl(activity)
        activity.acc_bar.progress = 2
        assertEquals(3, processor.frameCount)
        val positions = (1..4).map { playGl(activity); processor.ringIndex }
        // The write index walks down and wraps from 0 back to frameCount - 1, which is 2.
        assertEquals(listOf(2, 1, 0, 2), positions)
        assertEquals(0f, processor.processFrame(0, 640, 480, false))
    }

    /** Whether equalization and exposure stay in the settings list once configure finds the LUT program unlinked. */
    private fun keptWithoutLut(green: Boolean): Pair<Boolean, Boolean> {
        val processor = camera(green).also { playGl(it) }.processor
        val settings = processor.settings
        assertTrue(settings.items.contains(settings.equalizationSetting))
        // A handle of 0 marks a program that did not link; configure then prunes the settings
        // list.
        processor.lutProgram.handle = 0
        processor.configure(Size(640, 480), 90, true)
        return settings.items.contains(settings.equalizationSetting) to settings.items.contains(settings.exposureSetting)
    }

    @Test
    fun withoutALinkedLutProgramNightModeDropsEqualizationAndExposure() =
            assertEquals(false to false, keptWithoutLut(green = true))

    @Test
    fun withoutALinkedLutProgramBrightModeDropsOnlyEqualization() =
            assertEquals(false to true, keptWithoutLut(green = false))

    @Test
    fun exposureFactorFollowsTheRatio() {
        val processor = camera().also { playGl(it) }.processor
        processor.exposure.ratio = 0.45f
        // With exposure value 0 the factor is 0 whatever the ratio; value 2 at ratio 0.45 gives
        // 16.
        assertEquals(0f, processor.buildParams(3).exposure)
        processor.exposure.value = 2
        val params = processor.buildParams(3)
        assertEquals(16f, params.exposure, 0.001f)
        assertEquals(3, params.frameCount)
        // buildParams passes through the frame count it was given and the processor's current
        // write index.
        assertEquals(processor.ringIndex, params.ringIndex)
    }

    @Test
    fun autoExposureStepsTowardTheBandAndStopsAtTheEnd() {
        val activity = camera().also { playGl(it) }
        val exposure = activity.processor.exposure
        exposure.value = 1
        exposure.setRatio(96)
        playGl(activity)
        // the made frames read back black here (median 0): one step of 0.1 up, shown on the bar
        assertEquals(3.94f, exposure.ratio, 0.001f)
        assertEquals(98, activity.exposure_bar.progress)
        playGl(activity)
        // A second black frame leaves the ratio at 3.94, the end of the range.
        assertEquals(3.94f, exposure.ratio, 0.001f)
    }

    @Test
    fun stabilizedShotAlignsTheFramesFromTheWritePosition() {
        val activity = camera().also { playGl(it) }
        // This puts five frames in the ring, matching the five slots below; three played frames
        // leave the write index at 2.
        activity.acc_bar.progress = 4
        playGl(activity, frames = 3)
        val processor = activity.processor
        processor.stabilization.value = true
        assertEquals(2, processor.ringIndex)
        BindRecordingGles.bound.clear()
        activity.shot_button.performClick()
        playGl(activity)
        // The first id of each slot is its framebuffer, and binds of other framebuffers are
        // filtered out below.
        val slots = processor.slots.map { it.ids[0] }
        // newest first: the write position holds the newest frame, older ones follow it round the ring
        assertEquals(listOf(2, 3, 4, 0, 1).map { slots[it] }, BindRecordingGles.bound.filter { it in slots })
    }

    @Test
    fun nativePixelMathOnMadeFrames() {
        // Builds the C test against the app's own pixel-math source, with the output placed under
        // target.
        run("gcc", "-Isrc/main/jni", "src/test/c/pixel-math-test.c", "src/main/jni/pixel-math.c", "-lm",
                "-o", "target/pixel-math-test")
        // flat frame's median | two-level frame's table at 0, 50, 199, 200, 255 | shift of a moved pattern
        assertEquals("0.502 | 0 0 0 255 255 | 3 -2", run("target/pixel-math-test").trim())
    }

    @Test
    fun everyShaderCompiles() {
        // If a listed shader file is absent, getValue below fails with its name.
        val files = File("src/main/res/raw").listFiles()!!.associateBy { it.nameWithoutExtension }
        for (name in listOf("vss", "vss20", "fss_oes", "fss_oes_green", "fss_acc", "fss_acc_green", "fss_acc_red",
                "fss_stab", "fss_stab_green", "fss_stab_red", "fss_lut", "fss_lut_green", "fss_lum", "fss_lum_green",
                "fss_copy", "fss_copy_red"))
            run("glslangValidator", files.getValue(name).path)
    }
}
