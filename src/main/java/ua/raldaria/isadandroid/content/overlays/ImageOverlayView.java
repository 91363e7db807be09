package ua.raldaria.isadandroid.content.overlays;

import android.content.Context;
import android.graphics.Rect;

import ua.raldaria.isadandroid.content.AbstractRenderer;
import ua.raldaria.isadandroid.content.AssetView;
import ua.raldaria.isadandroid.content.LoadPriority;
import ua.raldaria.isadandroid.foliomodel.Asset;
import ua.raldaria.isadandroid.foliomodel.ImageOverlay;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * One rendering of an image overlay's asset, alone or as a layer of a CrossfadeOverlayView.
 */
public class ImageOverlayView extends AssetView implements IOverlayView {
	private final Article _article;
	private final ImageOverlay _overlay;
	/** A raster rendering is drawn once at the asset's size; only PDF renderings follow the zoom. */
	private final boolean _isRaster;

	/**
	 * isRaster is fixed for the view's life and decides whether zoom changes reach AssetView.
	 */
	public ImageOverlayView(Context context, Article article, ImageOverlay overlay, Asset asset, Orientation orientation,
			AbstractRenderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory, boolean isRaster) {
		super(context, asset, renderer, contentType, signalFactory);
		_article = article;
		_overlay = overlay;
		_isRaster = isRaster;
	}

	@Override
	public void setScalingFactor(float oldScale, float newScale, Rect viewport, boolean scalingComingFromInteraction) {
		// A raster rendering ignores every scale change, even one from user interaction, and keeps
		// the size it was drawn at. Only a non-raster rendering passes the change on.
		if (!_isRaster) {
			super.setScalingFactor(oldScale, newScale, viewport, scalingComingFromInteraction);
		}
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public Article getArticle() {
		return _article;
	}
}
