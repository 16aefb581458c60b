/*
 * Passes successive layers of a texture array to native alignment code and collects one shift per
 * frame, scaled by the frame size. The constructor takes the size and pixel format from the
 * texture array. Each alignFrame call binds the given layer. The first call runs the native
 * first-frame setup and records nothing; every later call appends one shift.
 */
package app.processing;

import android.graphics.PointF;
import android.util.Size;

import app.gl.FrameBuffer3D;
import app.gl.Texture2DArray;

import com.cyroza.nightcam.processing.NativeLib;

import java.util.ArrayList;

/**
 * Frame-to-frame alignment.
 */
public final class FrameAligner {

	public final ArrayList<PointF> shifts;

	public final Size size;

	public final int format;

	public final float scaleX;
	public final float scaleY;

	public boolean firstFrame;


	/**
	 * Creates frame aligner.
	 *
	 * @param tex frame texture array
	 */
	public FrameAligner(Texture2DArray tex) {
		size = tex.size;
		scaleX = size.getWidth();
		scaleY = tex.size.getHeight();

		format = tex.storedPixelFormat;
		firstFrame = true;

		shifts = new ArrayList<>();
	}

	/**
	 * Aligns buffer texture against previous frame.
	 */
	public boolean alignFrame(FrameBuffer3D frame) {

		// check size
		if (frame == null || size.getWidth() <= 0 || size.getHeight() <= 0)
			return false;

		// bind
		frame.bind();

		// process
		if (firstFrame) {
			firstFrame = false;
			return NativeLib.instance.firstFrame(size.getWidth(), size.getHeight(), format);
		}

		double[] shift = NativeLib.instance.nextFrame(size.getWidth(), size.getHeight(), format);
		if (shift.length < 2)
			return false;
		// The shift is divided by the frame size, so a returned x of 10 on a 1000-pixel-wide frame
		// is stored as 0.01.
		shifts.add(new PointF((float) shift[0] / scaleX, (float) shift[1] / scaleY));

		return true;
	}
}
