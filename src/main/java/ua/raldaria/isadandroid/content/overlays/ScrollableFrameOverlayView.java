/*
 * Shows the orientation's asset of a scrollable-frame overlay at its full pixel size inside a 2D
 * scroll view sized to the overlay's bounds, with scaling, double tap and scroll bars turned off.
 * The constructor injects its dependencies first, then picks the asset, wraps it in an AssetView
 * whose lifecycle a container delegate drives, and builds the scroll view around it. Each settled
 * scroll records a tracker start with the flag false, and losing focus records a stop. The
 * remaining interface methods return the stored fields or pass through to the asset view.
 */
package ua.raldaria.isadandroid.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Collections;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.overlays.ITrackableOverlay;
import ua.raldaria.isadandroid.analytics.overlays.OverlayTracker;
import ua.raldaria.isadandroid.content.AssetView;
import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.content.LoadPriority;
import ua.raldaria.isadandroid.content.RendererFactory;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.foliomodel.Asset;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.ScrollableFrameOverlay;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.folioview.view.ScrollView2D;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.factories.ViewFactory;

/**
 * An image larger than the overlay's bounds, shown at its size in a 2D scroll view that the reader
 * scrolls (no zoom). A scroll counts as the reader starting the overlay.
 */
public class ScrollableFrameOverlayView implements IOverlayView, ITrackableOverlay
{
	private final ScrollView2D _scrollView;
	private final IContent _contentView;
	private final Article _article;
	private final ScrollableFrameOverlay _overlay;
	private final OverlayTracker _tracker;
	private final ContainerLifecycleDelegate _lifecycleDelegate;

	@Inject
	FolioViewUtils _folioViewUtils;

	@Inject
	RendererFactory _rendererFactory;

	@Inject
	ViewFactory _viewFactory;

	/**
	 * Only a settled scroll is acted on; size changes and scrolling in progress are ignored, so
	 * the tracker is called once a gesture comes to rest rather than on every scroll step.
	 */
	private final ScrollView2D.ScrollListener _scrollListener = new ScrollView2D.ScrollListener()
	{
		@Override
		public void onSizeChanged(ScrollView2D view, int width, int height)
		{
		}

		@Override
		public void onScrolled(ScrollView2D view)
		{
		}

		@Override
		public void onScrollSettled(ScrollView2D view, int pageX, int pageY)
		{
			_tracker.trackStart(false);
		}
	};

	public ScrollableFrameOverlayView(Context context, Article article, ScrollableFrameOverlay overlay, Orientation orientation,
			SignalFactory signalFactory)
	{
		// Must run first: _rendererFactory, _viewFactory and _folioViewUtils are used below and
		// are only filled in by this injection.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_overlay = overlay;
		_tracker = new OverlayTracker(overlay, article, OverlayType.SCROLLABLE_FRAME);

		// Any orientation other than PORTRAIT takes the landscape asset.
		final Asset asset = (orientation == Orientation.PORTRAIT) ? overlay.portraitAsset : overlay.landscapeAsset;
		_contentView = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset),
				LoadPriority.ContentType.OVERLAY, signalFactory);
		// The container delegate gets the asset view as its only child, so the asset's loading
		// follows this overlay's lifecycle.
		_lifecycleDelegate = new ContainerLifecycleDelegate(this, Collections.singletonList(_contentView), null, signalFactory)
		{
			@Override
			public void onUnfocus()
			{
				// The container's own unfocus handling runs before the tracker records the stop.
				super.onUnfocus();
				_tracker.trackStop();
			}
		};

		_scrollView = _viewFactory.createScrollView(context);
		_scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);
		final Rect bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
		// Passes the bounds size with the asset-to-bounds ratio for each axis. For example, bounds
		// 400x300 and an asset 1200x300 give ratios 3.0 and 1.0: the content is three frames wide
		// and one frame high, so it scrolls only horizontally.
		_scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE,
				bounds.width(), (float) asset.size.width / bounds.width(), bounds.height(), (float) asset.size.height / bounds.height());
		// The content keeps the asset's pixel size instead of being fitted to the frame; that
		// larger size is what makes it scrollable.
		_scrollView.addView(_contentView.getView(), 0, new FrameLayout.LayoutParams(asset.size.width, asset.size.height));
		// With scaling and double tap off, the reader can only scroll the image, never zoom it.
		_scrollView.setScalingEnabled(false);
		_scrollView.setDoubletapEnabled(false);
		_scrollView.setVerticalScrollBarEnabled(false);
		_scrollView.setHorizontalScrollBarEnabled(false);
		_scrollView.setScrollListener(_scrollListener);
	}

	@Override
	public OverlayTracker getTracker()
	{
		return _tracker;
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
