package ua.raldaria.isadandroid.analytics;

import java.util.BitSet;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.content.HtmlAssetView;
import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.ScrollPosition;

/**
 * This class is responsible for identifying the current article and
 * page of the current folio in use by the user so that information
 * about the content slides that they view can be reported for analytics.
 *
 * Whenever the current folio or article changes, the update method of this
 * class is called to report the new article and page.
 */
@Singleton
public class AnalyticsFolioController {

	/**
	 * Clears the current folio, article and page information when the folio view is
	 * exited, unless the folio activity is only being recreated because of a
	 * configuration change (rotation, etc).
	 */
	public void notifyOfRemovingFolio() {
		// During a configuration change the position is kept so the recreated activity continues
		// tracking the same article and page.
		if (!_trackerService.isFolioActivityRecreatedDueToChangingConfiguration()) {
			// The folio view has actually been exited, so the current article and
			// page information is no longer valid.
			DpsLog.d(DpsLogCategory.ANALYTICS, "Clearing current article information as folio view is exited.");
			clearCurrentPosition();
		}
	}


	/**
	 * Function is used to clear the current article information when the user exits the folio.
	 * This includes the folio id, the current story and page index, and the bitset used to track
	 * which pages have been viewed.
	 */
	private void clearCurrentPosition() {
		_folioId = null;
		_currentStackIndex = -1;
		_currentScreenIndex = -1;
		_currentArticle = null;
		_pagesViewedForCurrentArticle = null;
		// MAX_VALUE means "page count unknown", so the end-of-article check cannot fire until a
		// real count is set.
		_currentArticleNumberOfPages = Integer.MAX_VALUE;
		if (_htmlView != null) {
			// Detach from the old view before dropping the reference so it stops sending scroll
			// callbacks to this controller.
			_htmlView.detachAnalyticsContentTracker();
		}
		_htmlViewHeight = 0;
	    _htmlView = null;
	}

	/**
	 * Resets or updates the controller's folio information based on the information of the
	 * folio that is currently being viewed. If the folio is not the folio that was last
	 * viewed, the current position is cleared and the new folio is passed to the tracker service.
	 *
	 * @param folio the current folio being viewed.
	 */
	private void updateFolioInformation(Folio folio) {
		// Check to see if this is a new folio.
		if ((_folioId == null) || (!_folioId.equals(folio.getId()))) {
			// If this is a new folio, clear the article and page information for the previous folio.
			clearCurrentPosition();
			// The id is set after clearCurrentPosition, because that method nulls it.
			_folioId = folio.getId();
			_trackerService.setFolio(_folioId, folio.getIssueId(), PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()),
					folio.getSubscriberId(), folio.getSubscriberType(), folio.getSupportedOrientations());
		}
	}

	private int _currentScreenIndex = -1;

	/**
	 * Updates the analytics controller's current article and article page to the
	 * article that is currently being viewed. If the folio changed, the folio
	 * information will be updated as well.
	 *
	 * @param currentArticle the current article.
	 * @param isHtmlArticle whether the current article is an HTML article.
	 * @param content the content of the current article.
	 */
	public void updateAnalyticsContentInformation(Article currentArticle, boolean isHtmlArticle, IContent content) {
		Folio currentFolio = currentArticle.getFolio();
		// Update the folio information. If a new folio has been encountered,
		// this will cause the analytics controller to reset its article data.
		updateFolioInformation(currentFolio);
		// Determine the stack index of the article, counted from the end for right bound folios.
		int newStackIndex = currentArticle.getIndex();
		if (currentFolio.isRightBinding()) {
			// The focus index is counted from the other end in right-bound folios, so it is
			// compared in the same mirrored space. For 10 articles, index 2 becomes 7.
			newStackIndex = currentFolio.getArticles().size() - 1 - newStackIndex;
		}
		// Only the article that has the focus in the folio is of interest.
		boolean isCurrentArticle = (newStackIndex == currentFolio.getScrollPosition().getFocusIndex());

		// Only process if we are on the article. We are only concerned with folio
		// and article progress related to the article that is displayed.
		if (isCurrentArticle) {
			// If the article has changed, update the article information.
			boolean articleChanged = (_currentStackIndex != currentArticle.getIndex());
			if (articleChanged) {
				updateArticleInformation(currentArticle.getIndex(), isHtmlArticle, content, currentArticle, currentFolio);
			}
			updatePageInformation(articleChanged, isHtmlArticle, currentFolio);
		}
	}

	private void updateArticleInformation(int newStackIndex, boolean isHtmlArticle, IContent content, Article currentArticle, Folio currentFolio) {
		// If we're entering a new article, then unregister any existing HtmlView from the current
		// article. If the current article is a new html article, then this article will get registered
		// below after we have confirmed that a new HtmlAssetView is being used.
		if (_htmlView != null) {
			_htmlView.detachAnalyticsContentTracker();
		}
		_trackerService.setArticleInformation(currentArticle.getTitle(), currentArticle.isAdvertisement(), newStackIndex, _folioViewUtils.getCurrentArticleLayoutPolicy(currentArticle));
		_currentStackIndex = newStackIndex;
		_currentArticle = currentArticle;

		if (isHtmlArticle) {
			processHtmlArticle(content);
		} else {
			_htmlView = null;
			_currentArticleNumberOfPages = _folioViewUtils.getCurrentArticleNumberOfPages(_currentArticle);
		}
		_pagesViewedForCurrentArticle = _currentArticle.getPagesViewed();
		if (_pagesViewedForCurrentArticle == null) {
			DpsLog.e(DpsLogCategory.ANALYTICS, "[Get Pages Viewed] Pages viewed bitset is null!");
		}
	}

	private void processHtmlArticle(IContent content) {
		if (content instanceof HtmlAssetView)
		{
			_htmlView = (HtmlAssetView) content;
			int contentHeight = _htmlView.getContentHeight();
			_htmlViewHeight = _htmlView.getHeight();
			// The number of pages can only be calculated once the content height
			// and the view height are known.
			if (contentHeight > 0 && _htmlViewHeight > 0) {
				// Partial pages round up, so a content height of 2500 with a view height of 1000
				// gives 3 pages.
				_currentArticleNumberOfPages = (int) Math.ceil((double) contentHeight / _htmlViewHeight);
			}
			else {
				// The number of pages will be calculated when the content height is updated.
				_currentArticleNumberOfPages = Integer.MAX_VALUE;
				_htmlViewHeight = 0;
			}

			// The tracker is told whether the content height is still unknown.
			boolean useScrollPositionOnly = contentHeight <= 0;
			_htmlView.setAnalyticsContentTracker(this, useScrollPositionOnly);
		} else {
			DpsLog.e(DpsLogCategory.ANALYTICS, "Article %d expected to be an HTML article, but the content was not HtmlAssetView!",
					_currentStackIndex);
			_htmlView = null;
		}
	}

	/**
	 * Called when the html view has its content height updated. Recalculates the
	 * number of pages of the current article and marks the page at the view's
	 * current scroll position as viewed.
	 *
	 * @param contentHeight the height of the content for this html view.
	 * @param viewHeight the height of the html view that we are representing.
	 */
	public void htmlContentHeightUpdated(int contentHeight, int viewHeight) {
		_htmlViewHeight = viewHeight;
		// A viewHeight of 0 makes the page count come from integer casting of an infinite or NaN
		// value, which gives MAX_VALUE or 0.
		_currentArticleNumberOfPages = (int)Math.ceil((double) contentHeight / _htmlViewHeight);
		int currentScrollPosition = _htmlView.getScrollY();
		markPageViewedForHtmlContent(currentScrollPosition);
	}

	/**
	 * Whenever an HTML article is being viewed, the page of the article
	 * may advance as the user scrolls down the article. This method marks
	 * the page at the specified scroll position as viewed.
	 *
	 * @param scrollPosition of the current article that is being viewed.
	 */
	public void markPageViewedForHtmlContent(int scrollPosition) {
		// If the view height is not known, no page can be determined.
		if (_htmlViewHeight != 0) {
			int pageIndex;
			float pageFloat;
			pageFloat = (float) scrollPosition / _htmlViewHeight;
			// The page is determined by rounding the scroll position in pages. If the scroll
			// position is past that page and its next page is the last page, the last page
			// is marked as viewed as well.
			pageIndex = Math.round(pageFloat);
			if (pageIndex <= _currentArticleNumberOfPages - 1) {
				// Mark as viewed.
				markPageViewed(pageIndex);
				if (pageFloat > pageIndex) {
					int ceilPageIndex = (int) Math.ceil(pageFloat);
					// The last page can be shorter than the view, so it may never reach the
					// rounding point. It is marked when the view is scrolled past the previous
					// page.
					if (ceilPageIndex == _currentArticleNumberOfPages - 1) {
						markPageViewed(_currentArticleNumberOfPages - 1);
					}
				}
			}
		}
	}

	/**
	 * Updates the analytics controller's current article page of the article that is being viewed,
	 * tracks a content view when the article or screen changed, and marks the viewed pages.
	 *
	 * @param articleChanged whether the current article has changed.
	 * @param isHtmlArticle whether the current article is an HTML article.
	 * @param currentFolio the current folio.
	 */
	private void updatePageInformation(boolean articleChanged, boolean isHtmlArticle, Folio currentFolio) {
		int screenIndex = 0;
		// The page index is only taken from the scroll position if this article is not smoothscrolling.
		boolean isCurrentArticleSmoothscrolling = _folioViewUtils.isCurrentArticleSmoothscrolling(_currentArticle);
		ScrollPosition scrollPosition = _currentArticle.getScrollPosition();

		if (!isCurrentArticleSmoothscrolling) {
			screenIndex = scrollPosition.getFocusIndex();
			// If the folio is right bound, then the screen index is counted
			// from the end rather than from the beginning.
			if (currentFolio.isRightBinding()) {
				boolean isPortrait = _folioViewUtils.articleIsPortrait(_currentArticle);
				screenIndex = AnalyticsEventHelper.adjustScreenIndexForRightBinding(screenIndex, _currentArticle, isPortrait);
			}
		}
		// The screen index will be 0 if we are smoothscrolling, else it will be the page of the article.
		if (articleChanged || (_currentScreenIndex != screenIndex)) {
			_trackerService.trackFolioContentView(screenIndex);
			_currentScreenIndex = screenIndex;
		}

		if (!isHtmlArticle) {
			if (!isCurrentArticleSmoothscrolling) {
				markPageViewed(screenIndex);
			} else {
                // During smooth scrolling, the raw focus index is used without the right-binding
                // adjustment.
                markPageViewed(scrollPosition.getFocusIndex());
			}
			// In the case that smoothscrolling is being used, we need to mark the last page as
			// viewed in the case that this position has been scrolled to.
			if (isCurrentArticleSmoothscrolling) {
                    if (scrollPosition.getLastIndex() == _currentArticleNumberOfPages - 1) {
                        markPageViewed(_currentArticleNumberOfPages - 1);
                    }
			}
		} else { //HTML article
			// Mark the page at the current scroll position of the html view, if there is one.
			if (_htmlView != null) {
				markPageViewedForHtmlContent(_htmlView.getScrollY()); 
			}
		}
	}

	/**
	 * Marks a page of the current article as having been viewed, and
	 * tracks the end of the article if all pages have been viewed.
	 *
	 * @param pageIndex the index of the page of the current article
	 */
	private void markPageViewed(int pageIndex) {
		if (_pagesViewedForCurrentArticle != null) {
			// Only a newly set bit triggers the end check, so the end-of-article event fires only
			// when a new page completes the set.
			if (!_pagesViewedForCurrentArticle.get(pageIndex)) {
				_pagesViewedForCurrentArticle.set(pageIndex);
				_currentArticle.pagesViewedWasModified();
				// If we went to a new page, check to see if this indicates
				// that we reached the end.
				trackEndOfArticleIfNecessary();
			} 
		} else {
			DpsLog.e(DpsLogCategory.ANALYTICS, "Pages viewed bitset is null!");
		}
	}

	/**
	 * Tracks the progress event indicating that the user has
	 * gotten to the end of the current article, which is the case
	 * when all pages of the article have been viewed.
	 */
	private void trackEndOfArticleIfNecessary() {
		if (_pagesViewedForCurrentArticle != null) {
			int nextClearBitIndex = _pagesViewedForCurrentArticle.nextClearBit(0);
			// nextClearBit equals the count of leading viewed pages. It reaches the page count
			// only when every page from 0 up has been viewed.
			if (nextClearBitIndex >= _currentArticleNumberOfPages)
			{
				_trackerService.trackFolioEndOfArticleReached();
			}
		} else {
			DpsLog.e(DpsLogCategory.ANALYTICS, "[End of Article] Pages viewed bitset is null!");
		}
	}

	public AnalyticsFolioController() {
	}

	// The id of the current folio for which events are being received.
	private String _folioId;
	// The stack index. If the stack index has not yet been initialized, it is
	// set to -1.
	private int _currentStackIndex = -1;
	// The number of pages of the current article. If it is not known,
	// it is set to Integer.MAX_VALUE.
	private int _currentArticleNumberOfPages = Integer.MAX_VALUE;

	@Inject
	TrackerService _trackerService;
	@Inject
	FolioViewUtils _folioViewUtils;
	// This is the current article that is being viewed by the user.
	private Article _currentArticle = null;
	// This is the set of article pages that has already been viewed
	// for the current article.
	private BitSet _pagesViewedForCurrentArticle = null;

	private HtmlAssetView _htmlView = null;
	private int _htmlViewHeight = 0;
}
