/*
 * Gesture listener for a DpsAbstractWebView that acts as a tap-to-load gate. While the view is not
 * visible, a confirmed single tap asks the view to load its content and, for web overlays with an
 * HTTP URI, records a URL click with the injected tracker service. onDown starts overlay tracking
 * and decides whether the gesture sequence is claimed. Scroll deltas are logged and passed through
 * unchanged.
 */
package ua.raldaria.isadandroid.webview;

import android.view.MotionEvent;
import android.view.View;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.TrackerService;
import ua.raldaria.isadandroid.analytics.UrlDestination;
import ua.raldaria.isadandroid.content.overlays.web.WebOverlayView;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.WebviewOverlay;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.folioview.gesture.OnGestureListener;
import ua.raldaria.isadandroid.utils.UriUtils;

public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener {

    private final DpsAbstractWebView _dpsWebView;

    @Inject
    TrackerService _trackerService;

    /**
     * Injection in the constructor makes _trackerService available before any gesture arrives.
     */
    DpsWebViewGestureListener(DpsAbstractWebView dpsWebView) {
        _dpsWebView = dpsWebView;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if(_dpsWebView instanceof WebOverlayView) {
            WebOverlayView webOverlayView = (WebOverlayView) _dpsWebView;
            webOverlayView.getTracker().trackStart(false);
        }
        // The down is claimed while the view is hidden, so the following tap can load content, or
        // when user interaction is enabled. A visible view with interaction disabled returns
        // false.
        return _dpsWebView.getVisibility() != View.VISIBLE || _dpsWebView.isUserInteractionEnabled();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean handled = false;
        // Taps on a visible view are not consumed here. On a hidden view the tap is consumed
        // whether or not loadContent succeeds, and a click is tracked only when loading succeeds.
        if(_dpsWebView.getVisibility() != View.VISIBLE) {
            if(_dpsWebView.loadContent()) {
                // Track URL
                if (_dpsWebView instanceof WebOverlayView) {
                    WebviewOverlay overlay = ((WebOverlayView)_dpsWebView).getFolioOverlay();
                    if (UriUtils.isHttpUri(overlay.uri)) {
                        _trackerService.trackURLClicks(overlay.uri.toString(), UrlDestination.IN_WEB_VIEWER, overlay.id, OverlayType.WEBVIEW);
                    }
                }
            }
            // It was the first tap without content so other gestures are ignored
            handled = true;
        }
        return handled;
    }

    @Override
    public OnGestureListener.Vector2D allowScroll(OnGestureListener.Vector2D delta) {
        // Returning delta unchanged allows the full scroll in both axes.
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", delta.x, delta.y);
        return delta;
    }


}
