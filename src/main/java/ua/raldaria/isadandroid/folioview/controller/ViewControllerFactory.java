/*
 * Builds the view controllers for a folio and its articles. The injection graph keeps a single
 * instance and fills its three fields after construction. The article, content and folio
 * controller methods forward only their arguments. The back stack manager and HUD methods also
 * pass injected fields, so they need an instance obtained from the graph; on one made with new
 * those fields stay null.
 */
package ua.raldaria.isadandroid.folioview.controller;

import android.app.Activity;
import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.signal.SignalFactory;

@Singleton
public class ViewControllerFactory {
	@Inject SignalFactory _signalFactory;
	@Inject SettingsService _settingsService;
	@Inject FolioViewUtils _folioViewUtils;
	
	@Inject public ViewControllerFactory () {}
	
	public ArticleViewController createArticleController (Article article, int articleIndex, Context context, int distanceFromFocusArticle, boolean visibleToUser, float scale, Dimension scaleHtmlArticlesToFillDimension) {
		return new ArticleViewController(article, articleIndex, context, distanceFromFocusArticle, visibleToUser, scale, scaleHtmlArticlesToFillDimension);
	}

	public ArticleContentViewController createArticleContentController (Article article, Context context, int distanceFromFocusArticle, boolean visibleToUser, float scale, Dimension scaleHtmlArticlesToFillDimension) {
		return new ArticleContentViewController(article, context, distanceFromFocusArticle, visibleToUser, scale, scaleHtmlArticlesToFillDimension);
	}

	public FolioViewController createFolioController (Folio folio, Context context) {
		return new FolioViewController(folio, context);
	}

	public FolioBackStackManager createBackStackManager (Folio folio) {
		return new FolioBackStackManager(folio, _signalFactory, _folioViewUtils);
	}
	
	/**
	 * initWithFolio is called before returning, so callers receive a HUD controller that already
	 * knows its folio.
	 */
	public HudViewController createHudViewController (Activity hostActivity, Folio folio) {
		HudViewController hudViewController = new HudViewController(hostActivity, _settingsService);
		hudViewController.initWithFolio(folio);
		return hudViewController;
	}
}
