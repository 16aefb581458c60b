/*
 * Immutable carrier for the three values of one pass. Every field is final and set only by the
 * constructor, so a built instance cannot change.
 */
package app.gl;

/**
 * Uniforms of one accumulation pass: the ring's write position, how many frames are summed, and
 * the exposure factor (0 when exposure is off).
 */
public final class FrameParams {
    public final int ringIndex;
    public final int frameCount;
    public final float exposure;

    public FrameParams(int ringIndex, int frameCount, float exposure) {
        this.ringIndex = ringIndex;
        this.frameCount = frameCount;
        this.exposure = exposure;
    }
}
