package ua.raldaria.isadandroid.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads all URL's within the same WebView.
 */
public class InAppBrowserClient extends WebViewClient {
    /**
     * Loads the URL in the same web view. Returns <code>true</code> to skip
     * the hand-off to the Activity Manager.
     *
     * @param view the current <code>WebView</code>.
     * @param url the URL to be loaded.
     * @return true in order to stop raising an action.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every URL, whatever its scheme, is loaded in this same WebView. Returning true stops the
        // default hand-off.
        view.loadUrl(url);
        return true;
    }
}
