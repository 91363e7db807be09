/*
 * Gives each kind of download failure a readable label, which toString returns in place of the
 * constant name, such as "Disk Space Error" for DISK_ERROR.
 */
package ua.raldaria.isadandroid.analytics;

public enum AnalyticsFolioDownloadErrorType {
    NETWORK_ERROR("Network Error"),
    DISK_ERROR("Disk Space Error"),
    VIEWER_ERROR("Viewer Error"),
    FULFILLMENT_ERROR("Fulfillment Service Error");

    AnalyticsFolioDownloadErrorType(String errorType) {
        _errorType = errorType;
    }

    @Override
    public String toString() {
        return _errorType;
    }

    String _errorType;
}
