package ua.raldaria.isadandroid.web;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Settings shared by the viewer's web views.
 */
@Singleton
public class WebViewUtils
{
    @Inject
    public WebViewUtils()
    {
    }

    /**
     * Enables what viewer pages rely on: JavaScript, DOM storage and access to local files.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void applyViewerConfig(WebView webView)
    {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Needed for pages and their assets loaded from file: URLs on the device.
        settings.setAllowFileAccess(true);
    }
}
