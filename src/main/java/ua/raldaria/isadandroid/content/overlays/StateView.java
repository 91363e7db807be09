package ua.raldaria.isadandroid.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ua.raldaria.isadandroid.analytics.overlays.ITrackableOverlay;
import ua.raldaria.isadandroid.analytics.overlays.OverlayTracker;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.foliomodel.MultiStateOverlay;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * One state of a multi-state overlay: the views of the state's overlays, laid out at their bounds
 * in article coordinates (the multi-state view scrolls this view to its own bounds). A start of
 * one of them counts as a start of the multi-state overlay too.
 */
public class StateView extends FrameLayout {
	private final MultiStateOverlay.State _state;
	/**
	 * Holds only the views actually added, in the order of the state's overlays.
	 */
	private final List<IOverlayView> _overlayViews = new ArrayList<IOverlayView>();

	public StateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation,
			OverlayFactory overlayFactory, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, OverlayTracker overlayTracker,
			SignalFactory signalFactory) {
		super(context);
		_state = state;
		// An overlay with no bounds in this orientation is skipped without creating a view. One
		// the factory returns null for is skipped too.
		for (Overlay overlay : state.overlays) {
			Rect bounds = folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
			IOverlayView overlayView = bounds == null ? null
					: overlayFactory.contentForOverlay(context, article, overlay, dataStore, orientation);
			if (overlayView != null) {
				LayoutParams params = new LayoutParams(bounds.width(), bounds.height());
				// The margins place the view at its bounds in article coordinates, not relative to
				// the state's own bounds.
				params.leftMargin = bounds.left;
				params.topMargin = bounds.top;
				addView(overlayView.getView(), params);
				_overlayViews.add(overlayView);
				// Parenting the tracker makes a start of this overlay count as a start of the
				// multi-state overlay.
				if (overlayView instanceof ITrackableOverlay) {
					((ITrackableOverlay) overlayView).getTracker().setParent(overlayTracker);
				}
			}
		}
	}

	public MultiStateOverlay.State getState() {
		return _state;
	}

	public List<IOverlayView> getOverlayViews() {
		return _overlayViews;
	}
}
