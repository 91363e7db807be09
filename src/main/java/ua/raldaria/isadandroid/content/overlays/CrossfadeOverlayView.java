package ua.raldaria.isadandroid.content.overlays;

import android.content.Context;

import ua.raldaria.isadandroid.content.CrossfadeView;
import ua.raldaria.isadandroid.content.LoadPriority;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * An image overlay shown in layers: a quick background, the content and, for a PDF, a viewport
 * rendering (see CrossfadeView).
 */
public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView {
	/**
	 * Returned to IOverlayView callers as given; the layers and duration are left to
	 * CrossfadeView.
	 */
	private final Article _article;
	private final Overlay _overlay;

	/**
	 * @param crossfadeDuration milliseconds; 0 or less shows the content at once
	 */
	public CrossfadeOverlayView(Context context, LoadPriority.ContentType contentType, ImageOverlayView backgroundView,
			ImageOverlayView contentView, ImageOverlayView viewportView, SignalFactory signalFactory, Article article, Overlay overlay,
			int crossfadeDuration) {
		// All layering and crossfade timing is handled by CrossfadeView; this class only adds the
		// overlay and its article.
		super(context, contentType, backgroundView, contentView, viewportView, signalFactory, crossfadeDuration);
		_article = article;
		_overlay = overlay;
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
