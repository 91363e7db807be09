package ua.raldaria.isadandroid.foliomodel;

/**
 * A width and a height in pixels.
 */
public class Dimension {
    public final int width;
    public final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * True when either side is 0: nothing can be drawn at this size, nor divided by it.
     */
    public boolean isNull() {
        // For example, 768x0 is null, and 1x1 is not.
        return width == 0 || height == 0;
    }
}
