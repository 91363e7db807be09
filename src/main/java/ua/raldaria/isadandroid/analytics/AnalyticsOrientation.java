package ua.raldaria.isadandroid.analytics;

/**
 * The orientation of the device when an event happened; flipped means turned upside down.
 */
public enum AnalyticsOrientation
{
    PORTRAIT("Portrait", false),
    PORTRAIT_FLIPPED("Portrait Flipped", true),
    LANDSCAPE("Landscape", false),
    LANDSCAPE_FLIPPED("Landscape Flipped", true);

    /**
     * The text sent as the orientation parameter, since the tracker sends each value's toString.
     */
    private final String _orientation;
    private final boolean _isFlipped;

    AnalyticsOrientation(String orientation, boolean isFlipped)
    {
        _orientation = orientation;
        _isFlipped = isFlipped;
    }

    /**
     * True for the two flipped values, which are the 180 and 270 degree rotations.
     */
    public boolean isFlipped()
    {
        return _isFlipped;
    }

    @Override
    public String toString()
    {
        return _orientation;
    }
}
