/*
 * Shows an article's web overlay as a scalable web view. At construction it copies its settings
 * from a WebviewOverlay model and creates an OverlayTracker, which is stopped when content
 * unloads. The constructor builds the lifecycle delegate through the injected factory, so that
 * field must already be set when the body runs. Scrolling is suppressed while the shared gesture
 * detector reports a pinch. Scaling applies the new-to-old scale ratio as a view transform and
 * shrinks the layout size by the same ratio.
 */
package ua.raldaria.isadandroid.content.overlays.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;

import javax.inject.Inject;

import ua.raldaria.isadandroid.analytics.overlays.ITrackableOverlay;
import ua.raldaria.isadandroid.analytics.overlays.OverlayTracker;
import ua.raldaria.isadandroid.content.IScalableContent;
import ua.raldaria.isadandroid.content.delegates.ContentLifecycleDelegateFactory;
import ua.raldaria.isadandroid.content.overlays.IOverlayDataStore;
import ua.raldaria.isadandroid.content.overlays.IOverlayView;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.WebviewOverlay;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;
import ua.raldaria.isadandroid.webview.DpsAbstractWebView;

/**
 * A {@link DpsAbstractWebView} with some baked-in overlay-ness.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebOverlayView extends DpsAbstractWebView implements ITrackableOverlay, IScalableContent, IOverlayView
{
	/**
	 * Inject the {@link ContentLifecycleDelegateFactory} singleton object
	 */
	@Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

	/**
	 * A reference to the data-model object which provides data specific to this {@link IOverlayView}
	 */
	private final WebviewOverlay _overlay;

	/**
	 * A reference to the {@link Article} which owns this overlay
	 */
	private final Article _article;

	/** Analytics tracker for this overlay */
	private final OverlayTracker _tracker;

    /**
     * Holds the ratio newScale / oldScale from the last setScalingFactor call. It starts at 0, so
     * a first call with any nonzero ratio counts as a change.
     */
    private float _localScalingFactor;
    /**
     * Layout height and width are captured the first time scaling runs with layout params present;
     * a value below 1 means not yet captured.
     */
    private int _origHeight;
    private int _origWidth;

	/**
	 * Constructor
	 * @param context {@link Context} object
	 */
	public WebOverlayView(final Context context, final Article article, final WebviewOverlay overlay, final IOverlayDataStore overlayDataStore,
			final ActivityLifecycleService activityLifecycleService, final SignalFactory signalFactory)
	{
		super(context, overlay.id, activityLifecycleService);
		_tracker = new OverlayTracker(overlay, article, OverlayType.WEBVIEW);

		_overlay = overlay;
		_article = article;

		// These inherited fields are filled from the model before the lifecycle delegate is
		// created from this view.
		_uri = _overlay.uri;
		_scaleContentToFit = _overlay.scaleContentToFit;
		_useTransparentBackground = _overlay.useTransparentBackground;
		_userInteractionEnabled = _overlay.userInteractionEnabled;
		
		if (_overlay.contentDescriptionForAutomation != null) {
			this.setContentDescription(_overlay.contentDescriptionForAutomation);
		}

		_lifecycleDelegate = _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate(this, overlay.autoStart,
				overlay.autoStartDelay, _backgroundExecutor, activityLifecycleService, signalFactory);

		_lifecycleDelegate.addVisibilityBlocker(this);

		setReadingApiEnabled(_overlay.isTrustedContent);
		
        // A top-left pivot makes the setScaleX/Y calls in setScalingFactor grow the view right and
        // down from its origin instead of around its centre.
        setPivotX(0.0f);
        setPivotY(0.0f);
	}

	/**
	 * Gets this overlay's data model object.
	 * 
	 * @return data model object, {@link WebviewOverlay}
	 */
	public WebviewOverlay getFolioOverlay()
	{
		return _overlay;
	}

	@Override
	public OverlayTracker getTracker()
	{
		return _tracker;
	}

	@Override
	public void unloadContent()
	{
		super.unloadContent();

		_tracker.trackStop();
	}

	/**
	 * @see IOverlayView#getData()
	 */
	@Override
	public Overlay getData()
	{
		// Returns the same model object as getFolioOverlay, typed as the base Overlay.
		return _overlay;
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}

	@Override
	public void scrollBy(int x, int y)
	{
		// Ignore scrolling while a scale gesture is in progress
		if(!_centralGestureDetector.isScaling())
		{
			super.scrollBy(x, y);
		}
	}

	@Override
	public void scrollTo(int x, int y)
	{
		// The same scale-gesture guard as in scrollBy, so absolute scroll requests are also
		// dropped mid-pinch.
		if(!_centralGestureDetector.isScaling())
		{
			super.scrollTo(x, y);
		}
	}
	
	@Override
    public void setScalingFactor(float oldScale, float newScale, final Rect viewport, final boolean scalingComingFromInteraction)
    {
        super.setScalingFactor(oldScale, newScale, viewport, scalingComingFromInteraction);

        float previous = _localScalingFactor;
        
        // Example: oldScale 1.0 and newScale 2.0 give 2.0, and the view is scaled by 2. A 600 px
        // layout height then becomes round(600 / 2) = 300, so the drawn size stays 600 px.
        _localScalingFactor = newScale / oldScale;

        // Transforms and layout sizes are touched only when the ratio changes, so repeated calls
        // with the same ratio do no work.
        if (Float.compare(_localScalingFactor, previous) != 0)
        {
            setScaleX(_localScalingFactor);
            setScaleY(_localScalingFactor);
            
            if (getLayoutParams() != null)
            {
                // Save the original definition
                if (_origHeight < 1)
                    _origHeight = getLayoutParams().height;
                
                if (_origWidth < 1)
                    _origWidth = getLayoutParams().width;

                // Override the content's height and width to cause it to be re-drawn
                getLayoutParams().height = Math.round(_origHeight / _localScalingFactor);
                getLayoutParams().width = Math.round(_origWidth / _localScalingFactor);
            }
        }
    }
	
    @Override
    public void setViewportWhenScaled(Rect viewport, boolean animated)
    {
    	// Intentionally does nothing
    }
}
