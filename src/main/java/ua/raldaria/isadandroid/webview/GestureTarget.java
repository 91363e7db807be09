package ua.raldaria.isadandroid.webview;

/**
 * Points to the recipient of a gesture (central gesture recognizer or a web view instance).
 */
public enum GestureTarget {

    /**
     * The recipient is the local WebView.
     */
    WEBVIEW,

    /**
     * The recipient is the central gesture recognizer.
     */
    CENTRAL,

    /**
     * The recipient is unknown.
     */
    UNKNOWN

}
