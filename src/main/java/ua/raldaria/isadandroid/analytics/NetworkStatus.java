/*
 * Names the connection a track event reports. Each toString gives the text sent as the
 * networkStatus parameter, and ONLINE stands for a connection that is neither WiFi nor mobile.
 */
package ua.raldaria.isadandroid.analytics;

/**
 * The device's connection when an event happened.
 */
public enum NetworkStatus
{
    OFFLINE("Offline"),
    WIFI("WiFi"),
    MOBILE("Mobile"),
    ONLINE("Online");

    private final String _networkStatus;

    NetworkStatus(String networkStatus)
    {
        _networkStatus = networkStatus;
    }

    @Override
    public String toString()
    {
        return _networkStatus;
    }
}
