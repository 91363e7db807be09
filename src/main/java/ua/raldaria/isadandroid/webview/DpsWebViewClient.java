/*
 * Web view client that decides which URLs the WebView may load and injects JavaScript bridge
 * scripts from the app assets into each page. The constructor injects the navigation controller
 * and network utilities from the application graph. shouldOverrideUrlLoading sends navto and goto
 * URIs to the navigation controller. onPageStarted and onPageFinished read scripts through
 * readFile and run them through injectJavascript, and both calls skip about:blank.
 */
package ua.raldaria.isadandroid.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.folioview.controller.NavigationController;
import ua.raldaria.isadandroid.utils.NetworkUtils;
import ua.raldaria.isadandroid.utils.UriUtils;

public class DpsWebViewClient extends WebViewClient {

    @Inject
    NavigationController _navigationController;

    @Inject
    NetworkUtils _networkUtils;

    public DpsWebViewClient() {
        super();
        MainApplication app = (MainApplication) MainApplication.getAppContext();
        app.getApplicationGraph().inject(this);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;
        Uri uri = Uri.parse(url);
        // Resolvability is checked first, so a URI that fails the check is blocked without
        // navigating, even when its scheme is navto or goto; returning true stops the WebView from
        // loading it.
        if (!UriUtils.isResolvableUri(uri, _networkUtils)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
            result = true;
        }
        else if ("navto".equalsIgnoreCase(uri.getScheme())) {
            // The app handles custom-scheme URIs itself, and true keeps the WebView from trying to
            // load them.
            _navigationController.handleNavToUri(uri);
            result = true;
        }
        else if ("goto".equalsIgnoreCase(uri.getScheme())) {
            _navigationController.handleGoToUri(uri);
            result = true;
        }
        else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
        }
        return result;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Blank pages get no bridge script, which also keeps onPageFinished from treating them as
        // content.
        if (!url.equals("about:blank")) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);
            String scriptContent = readFile(view, "webview/adobe_event_bridge_early.js");
            injectJavascript(view, scriptContent);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);
        if (!url.equals("about:blank")) {
            String scriptContent = readFile(view, "webview/adobe_event_bridge.js");
            // JELLY_BEAN is API 16, so on API 15 the placeholder becomes "true" and on 16 or later
            // it becomes "false".
            scriptContent = scriptContent.replace("VALUE_FROM_JAVA__IS_API_15", Boolean.toString(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN));
            injectJavascript(view, scriptContent);

            scriptContent = readFile(view, "webview/adobedps_walk_dom_elements.js");
            injectJavascript(view, scriptContent);

            scriptContent = readFile(view, "webview/adobedps_new_windows.js");
            injectJavascript(view, scriptContent);

            ((DpsAbstractWebView) view).onPageFinished();
        }
    }

    @SuppressLint("NewApi")
    private void injectJavascript(WebView view, String script) {
        // KITKAT is API 19. Below it the script runs as a javascript: URL; from 19 on,
        // evaluateJavascript runs it, and the null callback discards its result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // less than 4.4: the JavaScript must be passed in with the URL
            view.loadUrl("javascript:" + script);
        }
        else {
            // 4.4+: we can use the Evaluate method to inject the JavaScript
            view.evaluateJavascript(script, null);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
        // The error is logged before the default handling, so the logs record every load failure.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Reads a UTF-8 asset into a String and returns null if it cannot be opened or read; the
     * failure is only logged.
     */
    private String readFile(WebView webView, String fileName) {
        String result = null;
        Closer closer = Closer.create();
        try {
            // Registering the stream with the Closer lets the finally block close it even when
            // reading throws; errors during closing are ignored.
            InputStream inputStream = closer.register(webView.getContext().getAssets().open(fileName));
            Reader reader = new InputStreamReader(inputStream, Charsets.UTF_8);
            result = CharStreams.toString(reader);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", fileName);
        } finally {
            try {
                closer.close();
            } catch (IOException e) {
                //ignore
            }
        }
        return result;
    }

}
