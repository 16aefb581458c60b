/*
 * Runs the per-frame GL pipeline. Each external OES image is drawn into one layer of a
 * texture-array ring, and the ring is accumulated by a shader. The accumulated result goes either
 * straight to the screen or output framebuffer, or through a reduced input texture, a luminance
 * downscale, a native histogram/LUT step and a final LUT or red-copy pass. configure must run
 * after the programs and settings are assigned, since it dereferences oesProgram, lutProgram and
 * settings. It builds the textures, framebuffers and ring slots that processFrame, runPasses and
 * drawLut share, and processFrame and configure hold this instance's lock while using them.
 */
package app.processing;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import app.camera.ui.ColorSetting;
import app.camera.ui.EffectSetting;
import app.camera.ui.ExposureSetting;
import app.camera.ui.Settings;
import app.camera.ui.ToggleSetting;
import app.gl.FragmentShader;
import app.gl.FrameBuffer2D;
import app.gl.FrameBuffer3D;
import app.gl.FrameParams;
import app.gl.Texture2D;
import app.gl.Texture2DArray;
import app.gl.TexturedProgram;
import app.gl.VertexShader;
import app.glide.FrameStats;

import com.cyroza.nightcam.R;
import com.cyroza.nightcam.processing.NativeLib;

import app.util.AppUtils;

import reporting.ErrorReporter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Objects;

public final class FrameProcessor {

	/**
	 * Four corners of a full-viewport quad in clip coordinates, ordered bottom-left, top-left,
	 * bottom-right, top-right; the coordinate arrays below pair with these corners in the same
	 * order.
	 */
	public static final float[] QUAD_VERTICES = new float[] {
			-1.0f, -1.0f,
			-1.0f,  1.0f,
			 1.0f, -1.0f,
			 1.0f,  1.0f
	};

	/**
	 * Pairs the corners with texture coordinates whose v is inverted, so corner (-1,-1) samples
	 * (0,1).
	 */
	public static final float[] TEX_COORDS_ROTATE_0 = new float[] {
			0.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 1.0f,
			1.0f, 0.0f
	};

	/**
	 * Same as TEX_COORDS_ROTATE_0 with u replaced by 1-u; configure selects it only when rotation
	 * is 270.
	 */
	public static final float[] TEX_COORDS_ROTATE_270 = new float[] {
			1.0f, 1.0f,
			1.0f, 0.0f,
			0.0f, 1.0f,
			0.0f, 0.0f
	};

	/**
	 * Corner (-1,-1) samples (0,0), matching the vertex layout directly; createProgram gives these
	 * to every program it builds.
	 */
	public static final float[] TEX_COORDS_FLIPPED = new float[] {
			0.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 0.0f,
			1.0f, 1.0f
	};

	/**
	 * Raw resource id of the accumulation shader. Equality with fss_acc_green switches on
	 * accelerated mode, which changes texture formats, ring depth, histogram rows and the default
	 * frame count.
	 */
	public int processingMode;


	/**
	 * Holds recent frames, one per layer; each layer is written through the FrameBuffer3D at the
	 * same index in slots.
	 */
	public Texture2DArray frameRing;

	public final ArrayList<FrameBuffer3D> slots = new ArrayList<>();


	/**
	 * Target of the reduce pass in runPasses: 16-bit unsigned red when accelerated, RGB8
	 * otherwise.
	 */
	public Texture2D inputTexture;
	public Texture2D outputTexture;
	/**
	 * Receives LUT bytes in drawLut; 256 wide with 16 rows when accelerated, or a single row
	 * otherwise.
	 */
	public Texture2D histogramTexture;

	public FrameBuffer2D inputFramebuffer;
	public FrameBuffer2D outputFramebuffer;


	/**
	 * Luminance of inputTexture at the size AppUtils.scale(size, 4) gives; its dimensions and
	 * format go to the native histogram call.
	 */
	public Texture2D downscaledTexture;
	public FrameBuffer2D downscaledFramebuffer;


	/**
	 * Writes the OES image into a ring layer; configure sets its texture coordinates from the
	 * rotation.
	 */
	public TexturedProgram oesProgram;

	public TexturedProgram accProgram;
	public TexturedProgram accReducedProgram;
	public TexturedProgram lutProgram;
	public TexturedProgram luminanceProgram;
	public TexturedProgram stabProgram;
	public TexturedProgram stabReducedProgram;
	public TexturedProgram copyProgram;
	public TexturedProgram copyRedProgram;


	/**
	 * Must be assigned before configure or processFrame, which dereference these without null
	 * checks.
	 */
	public Settings settings;

	public ToggleSetting equalization;
	public ToggleSetting stabilization;

	public ColorSetting colors;
	public EffectSetting effects;
	public ExposureSetting exposure;


	/**
	 * Layer processFrame writes next; decremented once per frame and wrapped into [0, frameCount).
	 */
	public int ringIndex;

	/**
	 * Number of ring layers accumulated. 0 means unset, in which case configure picks 5 when
	 * accelerated or 3 otherwise, capped at the ring's stored layers.
	 */
	public int frameCount;

	/**
	 * processFrame clears slots from this index up to frameCount, then sets it to frameCount.
	 * Starting at 16 skips that clearing at first, and a later rise in frameCount clears only the
	 * newly used slots, once.
	 */
	public int clearedCount = 16;


	/**
	 * Filled by the native equalization: 16 rows of 256 bytes, matching the accelerated histogram
	 * texture's full 256x16 upload.
	 */
	public final byte[] lutBuffer = new byte[16 * 256];

	/**
	 * ByteBuffer.wrap shares lutBuffer's array, so what the native call writes is what
	 * glTexSubImage2D uploads.
	 */
	public final ByteBuffer lutByteBuffer = ByteBuffer.wrap(lutBuffer, 0, lutBuffer.length);


	public final FrameStats stats = new FrameStats();


	public FrameProcessor() {
		processingMode = R.raw.fss_acc_green;
	}

	/**
	 * Chooses the histogram path in runPasses: needs auto exposure (mode 1) or active
	 * equalization, plus an allocated inputTexture.
	 */
	public synchronized boolean isReady() {
		return (exposure.mode == 1 || isEqualizationActive()) && inputTexture != null;
	}

	public boolean isAccelerated() {
		return processingMode == R.raw.fss_acc_green;
	}

	public synchronized void releaseFramebuffers() {
		Log.d("FrameProcessor", "closing FBO");
		releaseSlots();

		if (inputFramebuffer != null) inputFramebuffer.close();
		inputFramebuffer = null;

		if (downscaledFramebuffer != null) downscaledFramebuffer.close();
		downscaledFramebuffer = null;

		if (outputFramebuffer != null) outputFramebuffer.close();
		outputFramebuffer = null;
	}

	public synchronized void releaseSlots() {
		Log.d("FrameProcessor", "closing FBOs");
		for (int i = 0, len = slots.size(); i < len; i++)
			slots.get(i).close();
		slots.clear();

		ringIndex = 0;
	}

	/**
	 * Allocates missing textures and framebuffers for the given size and returns the output
	 * texture id, or null if none exists. With aligned false, every resource except the slots'
	 * replacements is closed and rebuilt; with aligned true, only missing ones are created, and a
	 * changed size reallocates the ring's layers in place.
	 */
	public Integer configure(@NonNull Size size, int rotation, boolean aligned) {
		synchronized (this) {
			// drop resources
			if (!aligned) {
				releaseFramebuffers();
				if (frameRing != null) frameRing.close();
				frameRing = null;

				if (inputTexture != null) inputTexture.close();
				inputTexture = null;

				if (histogramTexture != null) histogramTexture.close();
				histogramTexture = null;

				if (downscaledTexture != null) downscaledTexture.close();
				downscaledTexture = null;

				if (outputTexture != null) outputTexture.close();
				outputTexture = null;
			}

			if (inputTexture == null)
				inputTexture = isAccelerated() ? Texture2D.createRed16Uint(size) : Texture2D.createRgb8(size);

			if (inputFramebuffer == null && inputTexture != null)
				inputFramebuffer = new FrameBuffer2D(inputTexture);

			if (downscaledTexture == null)
				downscaledTexture = isAccelerated() ? Texture2D.createRed16Uint(AppUtils.scale(size, 4)) : Texture2D.createRed8(AppUtils.scale(size, 4));

			if (downscaledFramebuffer == null && downscaledTexture != null)
				downscaledFramebuffer = new FrameBuffer2D(downscaledTexture);

			// 256/16 gives 16 rows in accelerated mode, and 256/256 gives a single row.
			if (histogramTexture == null)
				histogramTexture = Texture2D.createRed8(new Size(256, isAccelerated() ? 256/16 : 256/256) );

			if (outputTexture == null)
				outputTexture = Texture2D.createRgb8(size);

			if (outputFramebuffer == null && outputTexture != null)
				outputFramebuffer = new FrameBuffer2D(outputTexture);

			// verify ring
			if (frameRing == null)
				frameRing = new Texture2DArray(size, isAccelerated() ? 16 : 10, isAccelerated());
			else if (frameRing != null && !Objects.equals(frameRing.size, size)) {
				// Slots refer to the old layers, so they are closed first; the slots.isEmpty check
				// below then rebuilds them.
				releaseSlots();
				frameRing.size = size;
				frameRing.allocateLayers();
			}

			if (slots.isEmpty() && frameRing != null) {
				if (frameCount == 0)
					frameCount = isAccelerated() ? 5 : 3;

				// A frameCount of 12 on a 10-layer ring is cut to 10.
				if (frameCount > frameRing.storedLayers)
					frameCount = frameRing.storedLayers;

				// A slot is made for every stored layer, not just frameCount, so frameCount can
				// later grow up to storedLayers without new slots.
				for (int i = 0, len = frameRing.storedLayers; i < len; i++)
					slots.add(new FrameBuffer3D(i, frameRing));
			}

			if (rotation != 270)
				oesProgram.setTexCoords(TEX_COORDS_ROTATE_0);
			else
				oesProgram.setTexCoords(TEX_COORDS_ROTATE_270);

			// A LUT program handle of 0 or a missing input texture removes the equalization
			// setting from the settings list, and in accelerated mode the exposure setting as
			// well.
			if (lutProgram.handle == 0 || inputTexture == null) {
				settings.items.remove(settings.equalizationSetting);
				if (isAccelerated()) settings.items.remove(settings.exposureSetting);
			}

			return outputTexture == null ? null : outputTexture.getId();
		}
	}

	/**
	 * Builds a program from the shared vertex shader, the quad and the flipped coordinates; the
	 * fragment shader object is closed when the try block exits, after the program is constructed.
	 */
	@NonNull
	public TexturedProgram createProgram(Context context, VertexShader vertex, @RawRes int fragmentShader) {
		// init frag
		try (FragmentShader fragment = new FragmentShader(context, fragmentShader)) {
			// init program
			return new TexturedProgram(vertex, fragment, QUAD_VERTICES, TEX_COORDS_FLIPPED);
		}
	}

	/**
	 * Samples the external texture on unit 0 into whatever framebuffer is bound; processFrame
	 * binds a ring slot just before calling this.
	 */
	public void drawOesTexture(int textureId) {
		// use program
		oesProgram.useProgram();

		// bind oes texture
		GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
		GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

		GLES30.glUniform1i(oesProgram.getUniformLocation("sTexture"), 0);

		// draw
		oesProgram.draw();
	}

	/**
	 * Binds the texture array on unit 0 and sends two layer ranges as floats: ringIndex to
	 * frameCount, and 0 to ringIndex - 0.5. For example, ringIndex 2 with frameCount 5 sends 2, 5,
	 * 0 and 1.5.
	 */
	public void drawFrame(int textureId, TexturedProgram program,
						   FrameParams params,
						   @Nullable FrameAligner alignment,
						   boolean useColors) {
		// use program
		program.useProgram();

		// bind texture array
		GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
		// The id of the frame ring texture array; processFrame passes
		// frameRing.getId().
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, textureId);
		GLES30.glUniform1i(program.getUniformLocation("sTexture"), 0);

		// bind params
		GLES30.glUniform1f(program.getUniformLocation("fTexFrom1"), params.ringIndex);
		GLES30.glUniform1f(program.getUniformLocation("fTexTo1"), params.frameCount);
		GLES30.glUniform1f(program.getUniformLocation("fTexFrom2"), 0.0f);
		GLES30.glUniform1f(program.getUniformLocation("fTexTo2"), params.ringIndex - 0.5f);
		GLES30.glUniform1f(program.getUniformLocation("fExposure"), params.exposure);

		// runPasses passes false here for the reduce pass, so colors are set only on the direct
		// accelerated draw.
		if (isAccelerated() && useColors) {
			program.setColorUniform("colorBack", colors.backColor);
			program.setColorUniform("colorFore", colors.foreColor);
		}

		// One uniform per recorded shift, named shifts[0], shifts[1] and so on; processFrame
		// passes no aligner, so this loop is skipped there.
		if (alignment != null)
			for (int i = 0, len = alignment.shifts.size(); i < len; i++)
				GLES30.glUniform2f(program.getUniformLocation("shifts[" + i + "]"),
						alignment.shifts.get(i).x, alignment.shifts.get(i).y);

		// draw
		program.draw();
	}

	public synchronized boolean isEqualizationActive() {
		return equalization.enabled && lutProgram.handle != 0;
	}

	public synchronized boolean hasEffects() {
		return isAccelerated() && effects.effect != 0 && inputTexture != null;
	}

	/**
	 * Framebuffer 0 is the default one, so later draws fill the full width and height given.
	 */
	public void bindScreenViewport(int width, int height) {
		// clear screen
		GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
		GLES30.glViewport(0, 0, width, height);
		GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
	}

    /**
     * With exposure off the factor is 0. Linear scale adds 0.5 to the ratio, so 0.5 gives 1.0;
     * otherwise the factor is (2 / (ratio + 0.05)) squared, so 0.95 gives 4.
     */
    @NonNull
	public FrameParams buildParams(int frameCount) {
		float exposureFactor;
		if (exposure.isEnabled()) {
			if (exposure.linearScale) {
				exposureFactor = exposure.ratio + 0.5f;
			} else {
				float inverse = 2.0f / (exposure.ratio + 0.05f);
				exposureFactor = inverse * inverse;
			}
		} else {
			exposureFactor = 0.0f;
		}

		return new FrameParams(ringIndex, frameCount, exposureFactor);
	}

	/**
	 * Returns the exposure value from the native call, or -1. The first branch draws accumulation
	 * directly to the screen or output framebuffer. The second reduces into inputTexture, draws
	 * luminance into the downscaled texture, runs the native histogram, then applies the LUT or
	 * red-copy pass. With useFbo, the result lands in outputTexture and is then copied to the
	 * screen.
	 */
	public float runPasses(int outputWidth, int outputHeight, int inputTextureId,
							TexturedProgram accMainProgram, TexturedProgram accReduceProgram,
							FrameParams common, @Nullable FrameAligner frameAligner, boolean useFbo) {

		boolean ready = isReady();
		float resultExposure = -1.0f;
		int sizeForStats = 256;
		// && binds tighter than ||, so this reads (!ready && !hasEffects()) || inputTexture ==
		// null.
		if (!ready && !hasEffects() || inputTexture == null) {
			if (useFbo) {
				if (outputFramebuffer != null)
					outputFramebuffer.bindAndClear();
			} else
				bindScreenViewport(outputWidth, outputHeight);
			drawFrame(inputTextureId, accMainProgram, common, frameAligner, true);

			if (useFbo && outputTexture != null) {
				bindScreenViewport(outputWidth, outputHeight);
				drawLut(copyProgram, outputTexture, null, null);
			}
		} else {
			if (inputFramebuffer != null)
				inputFramebuffer.bindAndClear();

			drawFrame(inputTextureId, accReduceProgram, common, frameAligner, false);

			if (inputTexture != null && downscaledTexture != null) {
				if (downscaledFramebuffer != null)
					downscaledFramebuffer.bindAndClear();

				drawLut(luminanceProgram, inputTexture, null, null);

				boolean equalizing = isEqualizationActive();
				boolean accumulateMode = isAccelerated() && equalizing && !exposure.isEnabled();

				// In accumulate mode sizeForStats is 256 times frameCount, so 5 frames give 1280
				// and drawLut uploads 5 LUT rows.
				sizeForStats = accumulateMode ? 256 * common.frameCount : 256;
				// Reaching here through effects alone leaves ready false, so no native call runs,
				// equalizing is false and copyRedProgram is drawn.
				if (ready) {
					resultExposure = NativeLib.instance.equalizedHistogramLUT(
							downscaledTexture.size.getWidth(), downscaledTexture.size.getHeight(), downscaledTexture.format,
							sizeForStats, equalizing ? lutBuffer : null);

					// A value above 2 is treated as a reset, so maxMedian restarts at the new
					// result; otherwise it keeps the running maximum.
					if (stats.maxMedian > 2 || stats.maxMedian < resultExposure)
						stats.maxMedian = resultExposure;
				}

				if (useFbo) {
					if (outputFramebuffer != null)
						outputFramebuffer.bindAndClear();
				} else
					bindScreenViewport(outputWidth, outputHeight);

				// pass 3: process to output
				drawLut(equalizing ? lutProgram : copyRedProgram,
						inputTexture, equalizing ? lutByteBuffer : null, sizeForStats);

				if (useFbo && outputTexture != null) {
					bindScreenViewport(outputWidth, outputHeight);
					drawLut(copyProgram, outputTexture, null, null);
				}

				// Auto exposure adjusts only in mode 1 and only after a non-negative native
				// result.
				if (resultExposure < 0 || exposure.mode != 1)
					return resultExposure;

				final float exposureMin = 0.3f;
				final float exposureMax = 0.7f;
				final float stepRatio = 0.1f;

				// Moves the ratio 0.1 toward the 0.3–0.7 band: a result of 0.2 raises ratio 0.5 to
				// 0.6, 0.8 lowers it to 0.4, and a result inside the band changes nothing. A step
				// leaving exposureRange is dropped.
				float step;
				if (resultExposure < exposureMin)
					step = stepRatio;
				else if (resultExposure > exposureMax)
					step = -stepRatio;
				else return resultExposure;

				float nextExposure = exposure.ratio + step;
				if (ExposureSetting.exposureRange.contains(nextExposure)) {
					exposure.ratio = nextExposure;
					ExposureSetting.ExposureListener listener = exposure.listener;
					if (listener != null)
						listener.onRatioChanged(exposure.getRatioProgress());
					Log.d("Exposure", "updateAuto(median = " + resultExposure + "), step = " + step +
							", ratio = " + exposure.ratio);
				}
				return resultExposure;
			}
		}
		// Reached after the direct branch, or when inputTexture or downscaledTexture is missing on
		// the histogram branch.
		return -1.0f;
	}

	/**
	 * Draws inputTexture through program into the bound framebuffer. A null sizeForStats means a
	 * plain copy. Otherwise a given LUT is uploaded as sizeForStats/256 rows into histogramTexture
	 * on unit 1 as sLUT; with no LUT, sizeForStats goes to fMax. In both cases effect and color
	 * uniforms are set.
	 */
	public void drawLut(TexturedProgram program, Texture2D inputTexture,
						 @Nullable ByteBuffer lutBuffer, @Nullable Integer sizeForStats) {

		program.useProgram();

		// bind input texture to program
		GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
		inputTexture.bind();
		GLES30.glUniform1i(program.getUniformLocation("sTexture"), 0);

		if (sizeForStats != null) {
			if (lutBuffer != null) {
				// LUT
				GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
				if (histogramTexture != null) {
					histogramTexture.bind();

					// lut => histogram
					Size lutSize = new Size(256, sizeForStats / 256);
					GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, lutSize.getWidth(), lutSize.getHeight(),
							histogramTexture.format, histogramTexture.type, lutBuffer);
					int error = GLES30.glGetError();
					if (error != GLES30.GL_NO_ERROR) {
						String message = "glTexSubImage2D (" + lutSize + "), size=" + histogramTexture.size
								+ ", format=" + histogramTexture.format + ", error: " + error;
						Log.e("Texture2D", message);
						// report only the first failure of this texture
						if (!histogramTexture.errorReported) {
							ErrorReporter.report(new Exception("Texture2D: " + message));
							histogramTexture.errorReported = true;
						}
						histogramTexture.close();
					}
				}

				GLES30.glUniform1i(program.getUniformLocation("sLUT"), 1);
			} else GLES30.glUniform1f(program.getUniformLocation("fMax"), sizeForStats);


			int effect = effects.effect;
			// Effect 1 uses fixed HSV colors; any other effect uses the back and fore colors from
			// the ColorSetting.
			if (effect == 1) {
				program.setHsvUniform("colorBack", 0xffff00ff);
				program.setHsvUniform("colorFore", 0xffff0000);
			} else {
				program.setColorUniform("colorBack", colors.backColor);
				program.setColorUniform("colorFore", colors.foreColor);
			}

			GLES30.glUniform1i(program.getUniformLocation("effect"), effect);
		}

		// draw
		program.draw();
	}

	/**
	 * Steps the ring back one layer, draws the new image into it, then runs the passes over
	 * frameCount layers. Returns -1 until configure has built slots, since ringIndex 0 is not
	 * below an empty slots list.
	 */
	public float processFrame(int inputTextureId, int outputWidth, int outputHeight, boolean forceFeedback) {
		synchronized (this) {
			stats.framesBegun++;
			if (frameCount == 0 || ringIndex >= slots.size())
				return -1.0f;

			// stats.framesBegun counts every call; stats.framesEnded counts only calls that pass the guard.
			stats.framesEnded++;

			// update
			ringIndex--;
			// After the decrement, frameCount 5 turns 0 into -1 and wraps it to 4, so successive
			// frames fill layers 4, 3, 2, 1, 0.
			if (ringIndex < 0)
				ringIndex += frameCount;

			GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

			// Newly used slots start cleared rather than holding earlier content when first
			// accumulated.
			for (int i = clearedCount; i < frameCount; i++) {
				FrameBuffer3D slot = getSlot(i);
				if (slot != null)
					slot.bindAndClear();
			}
			clearedCount = frameCount;
			FrameBuffer3D slot = getSlot(ringIndex);
			// Binding this slot makes drawOesTexture write the new image into layer ringIndex.
			if (slot != null)
				slot.bindAndClear();
			drawOesTexture(inputTextureId);

			float resultExposure = -1.0f;
			// The output framebuffer is used only when forced and both output resources exist; no
			// aligner is passed, so no shift uniforms are sent.
			if (frameRing != null)
				resultExposure = runPasses(outputWidth, outputHeight, frameRing.getId(), accProgram, accReducedProgram,
						buildParams(frameCount), null, forceFeedback && outputFramebuffer != null && outputTexture != null);
			return resultExposure;
		}
	}

	/**
	 * Returns null for indices at or past slots.size().
	 */
	public synchronized FrameBuffer3D getSlot(int index) {
		return index < slots.size() ? slots.get(index) : null;
	}
}
