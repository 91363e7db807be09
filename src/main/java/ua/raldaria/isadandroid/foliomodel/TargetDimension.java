package ua.raldaria.isadandroid.foliomodel;

/**
 * The size a rendition was made for, by its long (wide) and short (narrow) edge, whatever the
 * orientation.
 */
public class TargetDimension {
    public final int wideDimension;
    public final int narrowDimension;

    /**
     * @throws IllegalArgumentException when an edge is not positive or the wide edge is the shorter
     */
    public TargetDimension(int wideDimension, int narrowDimension) {
        // Requiring narrow > 0 and wide >= narrow makes both edges positive. A square 1024x1024 is
        // accepted, while 768x1024 is rejected.
        if (narrowDimension <= 0 || wideDimension < narrowDimension) {
            throw new IllegalArgumentException(
                    "Invalid target dimension " + wideDimension + "x" + narrowDimension);
        }
        this.wideDimension = wideDimension;
        this.narrowDimension = narrowDimension;
    }
}
