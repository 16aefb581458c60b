package com.cyroza.nightcam.processing;

/**
 * Calls through one instance are synchronized, so native work never runs concurrently on it.
 */
public final class NativeLib {

	public static final NativeLib instance = new NativeLib();

	static { System.loadLibrary("native-lib"); }

	public final native synchronized boolean firstFrame(int width, int height, int result);
	public final native synchronized float equalizedHistogramLUT(int noise, int width, int height, int result, byte[] lut);
	public final native synchronized double[] nextFrame(int width, int height, int result);

	public final native synchronized void cleanup();
}
