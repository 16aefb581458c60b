/*
 * Declares native routines from the library native-lib, loaded once when the class initializes;
 * each method is synchronized, so calls through the shared instance never overlap.
 */
package com.cyroza.nightcam.processing;

public final class NativeLib {

	public static final NativeLib instance = new NativeLib();

	static { System.loadLibrary("native-lib"); }

	public final native synchronized boolean firstFrame(int width, int height, int format);
	public final native synchronized float equalizedHistogramLUT(int width, int height, int format, int levels, byte[] lut);
	public final native synchronized double[] nextFrame(int width, int height, int format);

	public final native synchronized void cleanup();
}
