/*
 * Names each state a download passes through with a readable label that toString returns and
 * fromString maps back to the constant.
 */
package ua.raldaria.isadandroid.analytics;

public enum AnalyticsFolioDownloadPathingState {
    USER_STARTED("user started"),
    PAUSED_BY_ERROR("paused by error"),
    PAUSED_BY_USER("user paused"),
    PAUSED_BY_DOWNLOAD("paused by another download"),
    FAILED("terminated"),
    CANCELLED("cancelled"),
    COMPLETED("completed"),
    /**
     * These four labels match AnalyticsFolioDownloadErrorType's exactly, so an error type's string
     * also parses into a pathing state.
     */
    NETWORK_ERROR("Network Error"),
    DISK_ERROR("Disk Space Error"),
    VIEWER_ERROR("Viewer Error"),
    FULFILLMENT_ERROR("Fulfillment Service Error");

    AnalyticsFolioDownloadPathingState(String downloadStatus) {
        _downloadStatus = downloadStatus;
    }

    @Override
    public String toString() {
        return _downloadStatus;
    }

    String _downloadStatus;

    /**
     * Matching ignores case, so "COMPLETED" gives COMPLETED; null or unmatched text throws
     * IllegalArgumentException instead of returning null.
     */
    public static AnalyticsFolioDownloadPathingState fromString(String text) {
        if (text != null) {
            for (AnalyticsFolioDownloadPathingState status : AnalyticsFolioDownloadPathingState.values()) {
                if (text.equalsIgnoreCase(status.toString())) {
                    return status;
                }
            }
        }
        throw new IllegalArgumentException("Unknown Pathing State");
    }
}
