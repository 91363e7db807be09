package ua.raldaria.isadandroid.content.overlays;

import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.model.Article;

/**
 * The content shown for one overlay of an article.
 */
public interface IOverlayView extends IContent {
	/**
	 * The overlay's data-model object.
	 */
	Overlay getData();

	/**
	 * The article that owns the overlay.
	 */
	Article getArticle();
}
