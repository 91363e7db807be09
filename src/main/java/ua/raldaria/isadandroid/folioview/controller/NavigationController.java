package ua.raldaria.isadandroid.folioview.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.InAppBrowserActivity;
import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.LayoutType;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.ScrollPosition;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.utils.UriUtils;

/**
 * Moves the reading position of the current folio (by setting the folio's and articles' scroll
 * positions, which the folio view follows) and opens the links content hands it:
 * navto://articleId[#page], goto://back or goto://articleId[#page], and other addresses in the
 * in-app browser or another app.
 */
@Singleton
public class NavigationController {

    public enum ArticleBoundary {
        FIRST, LAST
    }

    public enum SetFolioPositionOptions {
        KEEP_ARTICLE_POSITION, RESET_ARTICLE_POSITION
    }

    @Inject FolioViewModel _folioViewModel;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject ExternalIntentHandler _externalIntentHandler;

    private FolioBackStackManager _backStackManager = null;

    @Inject
    public NavigationController() {
    }

    /**
     * The back stack of the folio being read; null when none is shown.
     */
    public void setBackStackManager(FolioBackStackManager backStackManager) {
        _backStackManager = backStackManager;
    }

    /**
     * Shows the article; with RESET_ARTICLE_POSITION at its beginning. A move to another article
     * (a link, the table of contents) is remembered for back.
     */
    public void setFolioPosition(Article article, SetFolioPositionOptions options) {
        if (options == SetFolioPositionOptions.RESET_ARTICLE_POSITION) {
            setArticlePosition(article, isReversed(article) ? ArticleBoundary.LAST : ArticleBoundary.FIRST);
        }
        Folio folio = article.getFolio();
        int focus = folio.isRightBinding() ? folio.getArticles().size() - 1 - article.getIndex() : article.getIndex();
        if (_backStackManager != null && focus != folio.getScrollPosition().getFocusIndex()) {
            _backStackManager.push();
        }
        folio.setScrollPosition(new ScrollPosition(focus, focus));
    }

    /**
     * A horizontal article of a right-bound folio holds its pages reversed, its first page last.
     */
    private boolean isReversed(Article article) {
        return article.getFolio().isRightBinding() && _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL;
    }

    public void setArticlePosition(Article article, ArticleBoundary boundary) {
        int lastPage = Math.max(0, _folioViewUtils.getCurrentArticleNumberOfPages(article) - 1);
        setArticlePosition(article, boundary == ArticleBoundary.LAST ? lastPage : 0);
    }

    public void setArticlePosition(Article article, int page) {
        article.setScrollPosition(new ScrollPosition(page, page));
    }

    /**
     * Goes back to where the reader was before the last jump; false when there is none.
     */
    public boolean navigateBack() {
        return _backStackManager != null && _backStackManager.goBack();
    }

    /**
     * navto://articleId shows the article at its beginning, navto://articleId#page at that
     * (0-based, in reading order) page or its last; any other #anchor is handed to the article
     * (its HTML page opens at it).
     */
    public void handleNavToUri(Uri uri) {
        Folio folio = _folioViewModel.getCurrentFolio();
        Article article = null;
        if (folio != null && uri.getHost() != null) {
            for (Article a : folio.getArticles()) {
                if (uri.getHost().equalsIgnoreCase(a.getId())) {
                    article = a;
                }
            }
        }
        if (article == null) {
            DpsLog.w(DpsLogCategory.HYPERLINKS, "No article for %s", uri);
            return;
        }
        String page = uri.getFragment();
        if (page != null && page.matches("\\d+")) {
            int lastPage = Math.max(0, _folioViewUtils.getCurrentArticleNumberOfPages(article) - 1);
            int readingPage = Math.min(Integer.parseInt(page), lastPage);
            setArticlePosition(article, isReversed(article) ? lastPage - readingPage : readingPage);
            setFolioPosition(article, SetFolioPositionOptions.KEEP_ARTICLE_POSITION);
        } else {
            article.setNamedAnchor(page);
            setFolioPosition(article, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
        }
    }

    /**
     * goto://back goes back; any other goto:// address is taken as a navto:// one.
     */
    public void handleGoToUri(Uri uri) {
        if ("back".equalsIgnoreCase(uri.getHost())) {
            navigateBack();
        } else {
            handleNavToUri(uri);
        }
    }

    /**
     * Opens a web or file address in the in-app browser when asked to, any other with another
     * app.
     */
    public void handleUri(Uri uri, boolean openInApp) {
        Activity activity = MainApplication.getCurrentActivity();
        if (openInApp && activity != null && (UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri))) {
            Intent intent = new Intent(activity, InAppBrowserActivity.class);
            intent.putExtra("url", uri.toString());
            activity.startActivity(intent);
        } else {
            _externalIntentHandler.handleUri(uri);
        }
    }
}
