/*
 * Counts frames and, on every 30th call, logs the average frame rate since the last report, then
 * starts a new window.
 */
package app.glide;

import android.util.Log;

public final class FpsCounter {
  public int frameCount;
  public long startNanos;

  public final void countFrame() {
    int count = this.frameCount + 1;
    this.frameCount = count;
    if (count >= 30) {
      long now = System.nanoTime();
      long elapsed = now - this.startNanos;
      if (elapsed > 0) {
        // For example, 30 frames in 500,000,000 ns gives 1e9 × 30 / 5e8 = 60. The value is cast to
        // an int, dropping any fraction.
        double fps = 1000000000.0 * this.frameCount / elapsed;
        String msg = "FPS: " + (int) fps;
        Log.d("FPSCounter", msg);
      }
      this.frameCount = 0;
      this.startNanos = System.nanoTime();
    }
  }
}
