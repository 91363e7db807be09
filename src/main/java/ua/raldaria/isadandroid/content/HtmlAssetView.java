package ua.raldaria.isadandroid.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import ua.raldaria.isadandroid.analytics.AnalyticsFolioController;
import ua.raldaria.isadandroid.content.delegates.ContentLifecycleDelegate;
import ua.raldaria.isadandroid.foliomodel.HtmlAsset;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;
import ua.raldaria.isadandroid.webview.DpsAbstractWebView;

/**
 * An HTML page of an article. The page is loaded while the content is IN_VIEW, NEAR or FAR and
 * dropped when it goes OUTSIDE; it opens at the article's named anchor, if any. The analytics
 * controller follows the reader down the page.
 */
public class HtmlAssetView extends DpsAbstractWebView implements IScalableContent {

    private AnalyticsFolioController _analyticsContentTracker = null;
    private boolean _contentHeightKnown = false;

    public HtmlAssetView(Context context, HtmlAsset htmlAsset, LoadPriority.ContentType contentType, String namedAnchor,
                         boolean isTrustedContent, SignalFactory signalFactory, ActivityLifecycleService activityLifecycleService) {
        super(context, null, activityLifecycleService);
        // The anchor becomes the URI fragment, for example page.html with "intro" gives
        // page.html#intro. A null or empty anchor opens the page at its top.
        _uri = (namedAnchor != null && namedAnchor.length() > 0)
                ? htmlAsset.uri.buildUpon().fragment(namedAnchor).build() : htmlAsset.uri;
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            protected void onLifecycleStateChanged(LifecycleState oldState, LifecycleState newState) {
                // IN_VIEW, NEAR and FAR all load the page. Only OUTSIDE drops it.
                if (newState == LifecycleState.OUTSIDE) {
                    unloadContent();
                } else {
                    loadContent();
                }
            }
        };
        // The reading API is enabled only for content the caller marks as trusted.
        setReadingApiEnabled(isTrustedContent);
    }

    /**
     * The page scales itself to the view.
     */
    @Override
    public void setViewportWhenScaled(Rect viewport, boolean animated) {
    }

    /**
     * @param useScrollPositionOnly true while the page's height is not known yet; the tracker is
     *                              told the height once it is
     */
    public void setAnalyticsContentTracker(AnalyticsFolioController tracker, boolean useScrollPositionOnly) {
        _analyticsContentTracker = tracker;
        // When only the scroll position is used, onDraw reports the height once the page has one.
        _contentHeightKnown = !useScrollPositionOnly;
    }

    public void detachAnalyticsContentTracker() {
        _analyticsContentTracker = null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (_analyticsContentTracker != null) {
            // The tracker gets the top scroll offset in pixels.
            _analyticsContentTracker.markPageViewedForHtmlContent(t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The content height stays 0 until the page is laid out. The flag is set first so the
        // tracker is told the height only once per tracker.
        if (_analyticsContentTracker != null && !_contentHeightKnown && getContentHeight() > 0 && getHeight() > 0) {
            _contentHeightKnown = true;
            _analyticsContentTracker.htmlContentHeightUpdated(getContentHeight(), getHeight());
        }
    }
}
