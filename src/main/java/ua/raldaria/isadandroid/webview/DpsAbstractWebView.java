package ua.raldaria.isadandroid.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.content.delegates.ContentLifecycleDelegate;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureDetector;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureListener;
import ua.raldaria.isadandroid.jsapi.ReadingApiMediator;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;
import ua.raldaria.isadandroid.utils.NetworkUtils;
import ua.raldaria.isadandroid.utils.UriUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.web.WebViewUtils;

/**
 * Web view of folio content. It stays hidden until its page is loaded ({@link #loadContent()}),
 * and shares each touch gesture with the central folio gesture detector: the page's scripts report
 * whether they used a move, and an unused gesture is handed to the central detector.
 */
public abstract class DpsAbstractWebView extends WebView
{
    /** Name under which the bridge scripts (assets/webview) reach {@link DpsWebViewJavascriptInterface}. */
    static final String JAVASCRIPT_INTERFACE_NAME = "_dps_webview_bridge";

    /** Name under which a JS application reaches its mediator. */
    static final String JS_API_BRIDGE_NAME = "_adobedps_native_bridge";

    @Inject protected SignalFactory _signalFactory;
    @Inject protected FolioViewGestureDetector _centralGestureDetector;
    @Inject protected FolioViewGestureListener _centralGestureListener;
    @Inject protected BackgroundExecutor _backgroundExecutor;
    @Inject protected NetworkUtils _networkUtils;
    @Inject protected WebViewUtils _webViewUtils;

    /** Page to load; set by the subclass. */
    protected Uri _uri = null;
    protected boolean _scaleContentToFit = false;
    protected boolean _useTransparentBackground = false;
    protected boolean _userInteractionEnabled = true;

    /** Lifecycle of this content; set by the subclass. */
    protected ContentLifecycleDelegate _lifecycleDelegate = null;

    private final ActivityLifecycleService _activityLifecycleService;
    private final DpsWebViewGestureListener _gestureListener;
    private boolean _contentRequested = false;

    // Gesture state shared with JavascriptEventToViewerGesture
    private volatile GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
    private boolean _downReturned = false;
    private MotionEvent _latestDownEvent = null;
    private MotionEvent _latestUpEvent = null;
    private float _latestX;
    private float _latestY;

    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            onPause();
        }
    };

    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            onResume();
        }
    };

    /**
     * @param overlayId
     *      Id of the overlay the view shows, used by analytics of the links it opens.
     * @param activityLifecycleService
     *      Pauses the loaded page while its activity is paused.
     */
    public DpsAbstractWebView(Context context, String overlayId, ActivityLifecycleService activityLifecycleService)
    {
        super(context);
        // Injects the subclass's fields too, before its constructor uses them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _activityLifecycleService = activityLifecycleService;

        // Settings are applied before any page is loaded.
        _webViewUtils.applyViewerConfig(this);
        setWebViewClient(new DpsWebViewClient());
        // Registered before the first loadUrl, because the WebView exposes a JavaScript interface
        // only to pages loaded after it is added.
        addJavascriptInterface(new DpsWebViewJavascriptInterface(new JavascriptEventToViewerGesture(this), overlayId),
                JAVASCRIPT_INTERFACE_NAME);
        _gestureListener = new DpsWebViewGestureListener(this);

        // Hidden until onPageFinished, so a blank or half-loaded page is never shown.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the page unless it is already requested or cannot be reached now.
     * @return <code>true</code> when loading has started.
     */
    public boolean loadContent()
    {
        // A null _uri means the subclass has nothing to load. An address UriUtils cannot reach now
        // is not tried, and a later call may try again.
        if (_contentRequested || _uri == null || !UriUtils.isResolvableUri(_uri, _networkUtils))
            return false;

        DpsLog.d(DpsLogCategory.WEBVIEW, "loadContent: %s", _uri);
        // Set before loadUrl, because onPageFinished shows the view only while this is true.
        _contentRequested = true;
        if (_useTransparentBackground)
            setBackgroundColor(Color.TRANSPARENT);
        // Together, overview mode and a wide viewport fit the page's width to the view.
        getSettings().setLoadWithOverviewMode(_scaleContentToFit);
        getSettings().setUseWideViewPort(_scaleContentToFit);
        // The handlers are added once per load, because the _contentRequested guard above holds;
        // unloadContent removes them.
        _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        _activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
        loadUrl(_uri.toString());
        return true;
    }

    /**
     * Drops the page and hides the view until the next {@link #loadContent()}.
     */
    public void unloadContent()
    {
        if (_contentRequested)
        {
            _contentRequested = false;
            _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
            _activityLifecycleService.getActivityResumedSignal().remove(_activityResumedHandler);
            // Cleared before this point, so an onPageFinished from the old page or from
            // about:blank leaves the view hidden.
            stopLoading();
            loadUrl("about:blank");
            // Relies on the subclass having set _lifecycleDelegate.
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NOT_READY);
        }
        // Hidden even when nothing was loaded.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Called by {@link DpsWebViewClient} once the page and the bridge scripts are loaded: the
     * content shows and is ready.
     */
    public void onPageFinished()
    {
        if (_contentRequested)
        {
            setVisibility(View.VISIBLE);
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        }
    }

    /**
     * Gives the page's JS application the reading API ("readingService").
     */
    public void setReadingApiEnabled(boolean enabled)
    {
        if (enabled)
            addJavascriptInterface(new ReadingApiMediator(this), JS_API_BRIDGE_NAME);
        else
            removeJavascriptInterface(JS_API_BRIDGE_NAME);
    }

    public boolean isUserInteractionEnabled()
    {
        return _userInteractionEnabled;
    }

    /**
     * The page scales itself; subclasses that follow the folio's scale override this.
     */
    public void setScalingFactor(float oldScale, float newScale, Rect viewport, boolean scalingComingFromInteraction)
    {
    }


    ////////////////////////////////////////////////////////////////////////
    //                       Content                                      //
    ////////////////////////////////////////////////////////////////////////

    public View getView()
    {
        return this;
    }

    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    public boolean setLayerType(int layerType)
    {
        // Always reports success.
        setLayerType(layerType, null);
        return true;
    }

    /**
     * The page's memory belongs to the WebView and is not estimated.
     */
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
    {
        return 0;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The view receives central gestures only while it is attached; it is keyed by this view
        // for removal.
        _centralGestureListener.addListener(this, _gestureListener);
        // On screen the content may start.
        _lifecycleDelegate.removeVisibilityBlocker(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        _lifecycleDelegate.addVisibilityBlocker(this);
        _centralGestureListener.removeListener(this);
        super.onDetachedFromWindow();
    }


    ////////////////////////////////////////////////////////////////////////
    //                       Gestures                                     //
    ////////////////////////////////////////////////////////////////////////

    /**
     * Keeps the latest down, up and move of each gesture for a hand-off to the central detector,
     * and passes the events to the page until the central detector takes the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!_userInteractionEnabled)
            return false;

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts with no target until the page or the central detector
                // claims it.
                _gestureTarget = GestureTarget.UNKNOWN;
                // Recycles a copy that no caller took. Events are copied because the system reuses
                // the objects it dispatches.
                if (_latestDownEvent != null)
                    _latestDownEvent.recycle();
                _latestDownEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates do not depend on the view's scroll or position.
                _latestX = event.getRawX();
                _latestY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (_latestUpEvent != null)
                    _latestUpEvent.recycle();
                _latestUpEvent = MotionEvent.obtain(event);
                break;
        }

        // Once the central detector has the gesture, the view still claims the events but the page
        // no longer gets them.
        if (_gestureTarget == GestureTarget.CENTRAL)
            return true;

        // With _downReturned the view claims events the WebView declines, so it keeps receiving
        // the rest of the gesture.
        return consumeTouchEvent(event) || _downReturned;
    }

    /**
     * Passes the event to the WebView's own handling.
     */
    public boolean consumeTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    /**
     * @return The latest down event, which the caller must recycle, or null if taken already.
     */
    public MotionEvent retrieveLatestDownEventForConsumption()
    {
        MotionEvent event = _latestDownEvent;
        // Clearing the field hands over ownership, so onTouchEvent never recycles an event the
        // caller holds.
        _latestDownEvent = null;
        return event;
    }

    /**
     * @return The latest up or cancel event, which the caller must recycle, or null if taken
     * already.
     */
    public MotionEvent retrieveLatestUpEventForConsumption()
    {
        MotionEvent event = _latestUpEvent;
        _latestUpEvent = null;
        return event;
    }

    /** Raw (screen) x of the latest move. */
    public float getLatestX()
    {
        return _latestX;
    }

    /** Raw (screen) y of the latest move. */
    public float getLatestY()
    {
        return _latestY;
    }

    public GestureTarget getGestureTarget()
    {
        return _gestureTarget;
    }

    public void setGestureTarget(GestureTarget gestureTarget)
    {
        _gestureTarget = gestureTarget;
    }

    /**
     * Makes the view claim the whole gesture from its down event (needed on API level 15 only).
     */
    public void setDownReturned(boolean downReturned)
    {
        _downReturned = downReturned;
    }

    /** @return <code>true</code> when the page is wider than the view. */
    public boolean isOffsetX()
    {
        // Page width in pixels. For example, a range of 1500 in a view 1024 wide gives true.
        return computeHorizontalScrollRange() > getWidth();
    }

    /** @return <code>true</code> when the page is taller than the view. */
    public boolean isOffsetY()
    {
        return computeVerticalScrollRange() > getHeight();
    }
}
