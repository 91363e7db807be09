/*
 * Bridge object whose @JavascriptInterface methods page scripts call to open URLs and to report
 * touch and scroll events. The constructor injects a navigation controller, an external intent
 * handler and thread utilities, and it requires a non-null event handler. openInNewWindow routes a
 * URL by scheme to navigation, to in-app loading or to an outside activity. jsEvent and
 * api15CanScroll forward to the handler.
 */
package ua.raldaria.isadandroid.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.google.common.base.Strings;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.folioview.controller.NavigationController;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.utils.UriUtils;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

public class DpsWebViewJavascriptInterface {

	/**
	 * Receives every JavaScript event and answers scroll queries; it is never null once the
	 * constructor returns.
	 */
	private JavascriptEventHandler _handler;

    /**
     * Passed to the external intent handler so analytics can attribute outside URI launches to
     * this overlay; it may be null.
     */
    private String _webOverlayId;

	@Inject
	NavigationController _navigationController;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    ThreadUtils _threadUtils;

    /**
     * Injection runs before the null check, so a null handler still triggers graph injection
     * before IllegalArgumentException is thrown.
     */
    public DpsWebViewJavascriptInterface(JavascriptEventHandler handler, String webOverlayId) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be null.");
        }
        _handler = handler;
        _webOverlayId = webOverlayId;
	}

    
    @JavascriptInterface
    public void openInNewWindow(final String url) {
        // Null or empty URLs are silently ignored.
        if (!Strings.isNullOrEmpty(url)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", url);
            final Uri uri = Uri.parse(url);
            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                // Methods called from JavaScript run on a WebView background thread, so navto and
                // goto handling is posted to the UI thread.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleNavToUri(uri);
                    }
                });
            }
            else if ("goto".equalsIgnoreCase(uri.getScheme())) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleGoToUri(uri);
                    }
                });
            }
            else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
                // File and HTTP URIs go to the controller directly on the calling thread, with
                // true as the second argument.
                _navigationController.handleUri(uri, true);
            }
            else {
                // Any other scheme, such as mailto:, is handed to an outside app; a false result
                // is only logged.
                boolean handledSuccessfully = _externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW);
                if (!handledSuccessfully) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", url);
                }
            }
        }
    }
    
    /**
     * Receives an event from the JavaScript bridge and passes it on to the handler.
     */
    @JavascriptInterface
    public void jsEvent(String type, int scrollableX, int scrollableY, int deltaX, int deltaY, boolean defaultPrevented) {
    	// Only the type, the position and the consumed flag are logged; the deltas go to the
    	// handler without being logged.
    	DpsLog.d(DpsLogCategory.JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s",
    			type, scrollableX, scrollableY, defaultPrevented);
    	_handler.onJSEvent(type, scrollableX, scrollableY, deltaX, deltaY, defaultPrevented);
    }

    @JavascriptInterface
    public boolean api15CanScroll(int scrollableX, int scrollableY, int deltaX, int deltaY) {
    	// Called synchronously from JavaScript, which waits for the handler's boolean.
    	return _handler.canScroll(scrollableX, scrollableY, deltaX, deltaY);
    }
    
}
