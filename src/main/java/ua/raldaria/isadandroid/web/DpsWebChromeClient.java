package ua.raldaria.isadandroid.web;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

/**
 * Chrome client of the viewer's web views: JavaScript alerts are shown only when enabled and are
 * otherwise logged and dismissed.
 */
public class DpsWebChromeClient extends WebChromeClient
{
    /**
     * Off by default: alerts are suppressed until enabled.
     */
    private boolean _jsAlertsEnabled = false;

    public void setJsAlertsEnabled(boolean jsAlertsEnabled)
    {
        _jsAlertsEnabled = jsAlertsEnabled;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        if (_jsAlertsEnabled)
            return super.onJsAlert(view, url, message, result);

        DpsLog.d(DpsLogCategory.WEBVIEW, "JS alert suppressed: %s", message);
        // Answers the alert, so the page's script, which waits for an answer, goes on.
        result.cancel();
        // True tells the WebView the alert is handled, so it shows no dialog of its own.
        return true;
    }
}
