package ua.raldaria.isadandroid.analytics;

/**
 * How an overlay came to start: by itself, or because the user started it.
 */
public enum EngagementType
{
    AUTO_STARTED("Auto Started"),
    USER_INITIATED("User Initiated");

    private final String _engagementType;

    EngagementType(String engagementType)
    {
        _engagementType = engagementType;
    }

    /**
     * This text, not the constant's name, is what goes out as the engagementType parameter.
     */
    @Override
    public String toString()
    {
        return _engagementType;
    }
}
