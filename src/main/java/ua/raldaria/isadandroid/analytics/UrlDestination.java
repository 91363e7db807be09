package ua.raldaria.isadandroid.analytics;

/**
 * Enum: Available types of URL target destination
 */
public enum UrlDestination
{
    IN_APP_VIEWER("InAppViewer"),
    IN_DEVICE_BROWSER("InDeviceBrowser"),
    IN_WEB_VIEWER("InWebViewer");

    private String _destination;

    /**
     * Enum
     *
     * @param destination
     *            - target of url as string.
     */
    UrlDestination(String destination)
    {
        this._destination = destination;
    }

    /**
     * Returns url target destination as string.
     *
     * @return string type.
     */
    @Override
    public String toString()
    {
        // The returned text is the camel-case form, such as "InAppViewer", not the constant name.
        return this._destination;
    }
}
