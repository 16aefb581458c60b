/*
 * Mutable frame bookkeeping whose public, non-final fields holders read and update directly.
 */
package app.glide;

public final class FrameStats {
  /**
   * All fields are set at construction; startTime is wall-clock milliseconds, not a monotonic
   * clock.
   */
  public float maxMedian = 100500.0f;
  public long startTime = System.currentTimeMillis();
  public int framesBegun;
  public int framesEnded;
}
