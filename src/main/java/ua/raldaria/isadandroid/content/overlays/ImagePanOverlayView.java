/*
 * Shows an image overlay as a pannable, zoomable ScrollView2D whose content stays hidden until it
 * is tapped. The constructor picks the landscape or portrait asset and initial viewport, then
 * wraps the asset in one AssetView for raster images or in a CrossfadeView of two AssetViews for
 * PDFs. It sizes the scroll view, derives the scale limits and initial scroll offset from the
 * overlay bounds, and installs the tap handlers. setOverlayEnabled switches between the covered
 * and uncovered states and is called at the end of construction, from the tap handlers and on
 * unfocus. Lifecycle events reach the content view only through the delegate, which forwards most
 * of them.
 */
package ua.raldaria.isadandroid.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.content.AssetView;
import ua.raldaria.isadandroid.content.CrossfadeView;
import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.content.LoadPriority;
import ua.raldaria.isadandroid.content.RendererFactory;
import ua.raldaria.isadandroid.content.delegates.ContentLifecycleDelegate;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.foliomodel.Asset;
import ua.raldaria.isadandroid.foliomodel.ImagePanOverlay;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.PdfAsset;
import ua.raldaria.isadandroid.foliomodel.RasterAsset;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.folioview.controller.WindowLocation;
import ua.raldaria.isadandroid.folioview.view.ScrollView2D;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.factories.ViewFactory;

public class ImagePanOverlayView implements IOverlayView
{
	/**
	 * Root view returned by getView; the content view is added to it as the child at index 0.
	 */
	private final ScrollView2D _scrollView;
	/**
	 * Either an AssetView or a CrossfadeView, depending on the asset type; its lifecycle calls are
	 * driven by _lifecycleDelegate.
	 */
	private final IContent _contentView;
	
	/**
	 * Kept so that uncovering restores scaling only when the asset can actually zoom, while
	 * covering always turns scaling off.
	 */
	private final boolean _scalingEnabled;
	/**
	 * Scroll position restored every time the overlay is covered.
	 */
	private final int _initialScrollX;
	private final int _initialScrollY;

	private final Article _article;
	private final ImagePanOverlay _overlay;
	
	private final ContentLifecycleDelegate _lifecycleDelegate;
	
	/**
	 * Filled by the application graph at the start of the constructor; all three are used during
	 * construction, so the inject call must come first.
	 */
	@Inject
	FolioViewUtils _folioViewUtils;
	
	@Inject
	RendererFactory _rendererFactory;
	
	@Inject
	ViewFactory _viewFactory;
	
	public ImagePanOverlayView(final Context context, final Article article, final ImagePanOverlay overlay, final Orientation orientation,
			final SignalFactory signalFactory)
	{
		if (context == null || article ==null || overlay == null || orientation == null)
		{
			throw new IllegalArgumentException("Context, article, overlay, and orientation must not be null");
		}		
		// Must come before the uses of _rendererFactory, _viewFactory and _folioViewUtils below,
		// which are still null until this call.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		
		_article = article;
		_overlay = overlay;
		
		Asset asset;
		Rect initialViewport;
		if (orientation == Orientation.LANDSCAPE)
		{
			asset = _overlay.landscapeAsset;
			// Without a stored viewport, the whole asset becomes the initial viewport; for
			// example, a 2000x1000 asset gives Rect(0, 0, 2000, 1000).
			initialViewport = (_overlay.landscapeInitialViewport != null) ?
					_overlay.landscapeInitialViewport : new Rect(0, 0, asset.size.width, asset.size.height);
		}
		else if (orientation == Orientation.PORTRAIT)
		{
			asset = _overlay.portraitAsset;
			initialViewport = (_overlay.portraitInitialViewport != null) ?
					_overlay.portraitInitialViewport : new Rect(0, 0, asset.size.width, asset.size.height);
		}
		else
		{
			throw new IllegalArgumentException("Unexpected orientation: " + orientation);
		}
				
        if (asset instanceof RasterAsset)
        {
        	_contentView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset),
        			LoadPriority.ContentType.OVERLAY, signalFactory);
        }
        else if (asset instanceof PdfAsset)
        {
        	// Load the lower resolution asset (bounds rendering) + high resolution asset (viewport rendering)
        	AssetView boundsRendering = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset),
        			LoadPriority.ContentType.OVERLAY, signalFactory);
        	// Uses the same asset as boundsRendering, but with the PDF-specific renderer and
        	// tagged OVERLAY_VIEWPORT rather than OVERLAY.
        	AssetView viewportRendering = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(
        			article, (PdfAsset)asset, true, true),
        			LoadPriority.ContentType.OVERLAY_VIEWPORT, signalFactory);
        	_contentView = new CrossfadeView(context, LoadPriority.ContentType.OVERLAY, null,
        			boundsRendering, viewportRendering, signalFactory, 200);
        }
        else
        {
        	throw new IllegalArgumentException("Unhandled asset type " + asset);
        }
		
		// Runs the overlay's own lifecycle handling through super, then forwards in-view, near,
		// far, outside and exit-far events to the content view. Focus is not forwarded, and losing
		// focus covers the overlay again. The ready state is reported as FULL whatever the
		// content's loading state.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory)
		{
			@Override
			public void onInView()
			{
				super.onInView();
				_contentView.getLifecycleDelegate().onInView();
			}
			
			@Override
			public void onNear(int direction, WindowLocation updatedLocation)
			{
				super.onNear(direction, updatedLocation);
				_contentView.getLifecycleDelegate().onNear(direction, updatedLocation);
			}
			
			@Override
			public void onFar(int direction, WindowLocation updatedLocation)
			{
				super.onFar(direction, updatedLocation);
				_contentView.getLifecycleDelegate().onFar(direction, updatedLocation);
			}
			
			@Override
			public void onOutside()
			{
				super.onOutside();
				_contentView.getLifecycleDelegate().onOutside();
			}
			
			@Override
			public void onExitFar()
			{
				super.onExitFar();
				_contentView.getLifecycleDelegate().onExitFar();
			}
			
			@Override
			public void onFocus()
			{
				super.onFocus();
			}
			
			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				setOverlayEnabled(false);
			}
			
			@Override
			public IContentLifecycle.ReadyState getReadyState()
			{
				return IContentLifecycle.ReadyState.FULL;
			}
		};
		
		_scrollView = _viewFactory.createScrollView(context);
		_scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);

		final Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(_overlay, orientation);
		float boundsWidth = overlayBounds.width();
		float boundsHeight = overlayBounds.height();
		// The content is sized in bounds units multiplied by asset/bounds; for example, a
		// 2000x1000 asset in 500x400 bounds gives scaleX 4 and scaleY 2.5.
		float scaleX = asset.size.width / boundsWidth;
		float scaleY = asset.size.height / boundsHeight;
		
		_scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, 
				overlayBounds.width(), scaleX, overlayBounds.height(), scaleY);

		// Base scale fills the bounds of the scroll view, capped at 1.  The initial scale fills the initial
		// viewport, clamped between the base scale and 1.
		float baseScale = Math.max(boundsWidth / asset.size.width, 
				boundsHeight / asset.size.height);
		baseScale = Math.min(baseScale, 1.0f);
		// Continuing the example, baseScale = max(0.25, 0.4) = 0.4. With the whole asset as the
		// viewport, initialScale is also 0.4, while a 1000x500 viewport gives max(0.5, 0.8) = 0.8.
		float initialScale = Math.max(
				Math.max(boundsWidth / initialViewport.width(), boundsHeight / initialViewport.height()), 
				baseScale);
		initialScale = Math.min(initialScale, 1.0f);

		_scrollView.addView(_contentView.getView(), 0, new RelativeLayout.LayoutParams(asset.size.width, asset.size.height));
		// baseScale reaches 1, and scaling is turned off, as soon as the bounds are at least as
		// large as the asset in width or in height.
		_scalingEnabled = (baseScale != 1.0f);
		_scrollView.setScalingEnabled(_scalingEnabled);
		// Zoom ranges from baseScale up to 1 and starts at initialScale.
		_scrollView.setScalingLimits(baseScale, 1.0f, initialScale, true);
		_scrollView.setDoubletapEnabled(false);
		
		// Starts at the viewport origin, offset toward the anchor point by the extra zoom. With
		// initialScale below 1 the offset is negative; the int cast truncates toward zero.
		_initialScrollX = (int)(initialViewport.left + boundsWidth * _overlay.anchorPoint.x * (initialScale-1.0f));
		_initialScrollY = (int)(initialViewport.top + boundsHeight * _overlay.anchorPoint.y * (initialScale-1.0f));
		
		_scrollView.setVerticalScrollBarEnabled(false);
		_scrollView.setHorizontalScrollBarEnabled(false);
		_scrollView.setGestureListener(new ScrollView2D.ScrollView2DGestureListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				boolean handled = false;
				// Covered versus uncovered is read from the content's visibility, which only
				// setOverlayEnabled changes, so no separate flag can drift out of step.
				int contentVisibility = _scrollView.getContentView().getVisibility();
				if (contentVisibility == View.INVISIBLE)
				{
					// If this is the first gesture to touch the overlay, uncover it by enabling the content.
					setOverlayEnabled(true);
					handled = true;
				}
				return handled;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				// Double tap on visible content covers the overlay again
				boolean handled = false;
				int contentVisibility = _scrollView.getContentView().getVisibility();
				if (contentVisibility == View.VISIBLE)
				{
					setOverlayEnabled(false);
					handled = true;
				}
				return handled;
			}
		});
		// Starts in the covered state, which also applies the default scale and the initial scroll
		// position.
		setOverlayEnabled(false);
	}
	
	private void setOverlayEnabled(boolean isEnabled)
	{
		if (isEnabled)
		{
			_scrollView.getContentView().setVisibility(View.VISIBLE);
			_scrollView.setScrollingEnabled(true);
			// Restores the constructor's choice rather than forcing true, so an asset that fits
			// its bounds stays unscalable.
			_scrollView.setScalingEnabled(_scalingEnabled);
		}
		else
		{
			_scrollView.getContentView().setVisibility(View.INVISIBLE);		
			_scrollView.setScrollingEnabled(false);
			_scrollView.setScalingEnabled(false);
			
			// Reset scale and scroll position to the initial viewport
			_scrollView.setScaleToDefault();
			_scrollView.finishAnimation();
			_scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY);			
		}		
	}

	@Override
	public View getView()
	{
		return _scrollView;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}
	
	@Override
	public boolean setLayerType(int layerType)
	{
		// Layer type and memory estimate go straight to the content view, so the scroll view
		// wrapper is not counted in the estimate.
		return _contentView.setLayerType(layerType);
	}
	
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		return _contentView.getMemoryEstimate(lifecycleState);
	}
	
	@Override
	public Overlay getData()
	{
		return _overlay;
	}
	
	@Override
	public Article getArticle()
	{
		return _article;
	}
}
