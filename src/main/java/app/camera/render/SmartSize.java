package app.camera.render;

import android.util.Size;

// Wraps a size and keeps its longer and its shorter side
public final class SmartSize {
    public Size size;
    public int longSide;
    public int shortSide;

    public SmartSize(Size size) {
        this.size = size;

        // A 1920x1080 and a 1080x1920 size both give longSide 1920 and shortSide 1080, so
        // orientation is dropped.
        this.longSide = Math.max(size.getWidth(), size.getHeight());
        this.shortSide = Math.min(size.getWidth(), size.getHeight());
    }

    @Override
    public String toString() {
        return "SmartSize(" + this.longSide + 'x' + this.shortSide + ')';
    }
}
