/*
 * Builds one page per tile of the article's current orientation inside a LinearLayout strip in a
 * ScrollView2D. Each page is scaled and centred in a screen-sized slot, with the tile content and
 * overlay views placed on it. The page index comes from two sources: a settled scroll, which also
 * writes the article's scroll position, and the article's position signal, which scrolls to the
 * new page. updateFocus then sends focus and immediate-screen callbacks for the current page. The
 * memory manager drives loading through onLifecycleUpdateStarting, updateWindowSize,
 * addMemoryEstimate for each location, and setContentLifecycle for each location in order up to
 * the last. Disabling drops every page, and enabling rebuilds them.
 */
package ua.raldaria.isadandroid.folioview.controller;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.AnalyticsFolioController;
import ua.raldaria.isadandroid.content.ContentFactory;
import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.content.IScalableContent;
import ua.raldaria.isadandroid.content.MemoryManager;
import ua.raldaria.isadandroid.content.OnImmediateScreenChangeListener;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.content.overlays.IOverlayView;
import ua.raldaria.isadandroid.content.overlays.OverlayFactory;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.LayoutType;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.Tile;
import ua.raldaria.isadandroid.folioview.view.ScrollView2D;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.model.ScrollPosition;
import ua.raldaria.isadandroid.signal.ChangeSignalMessage;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;
import ua.raldaria.isadandroid.utils.factories.ViewFactory;

/**
 * Shows an article's pages (its tiles in the current orientation, each with its overlays), one
 * screen each, stacked down or, for a horizontal article, side by side, and pages through them.
 * A page is drawn at the article's rendition scaled to the screen; an HTML page fills the width.
 * The article's scroll position is the page shown.
 */
public class ArticleContentViewController {

    /**
     * The last WindowLocation in declaration order. When setContentLifecycle receives it, the
     * collected states are applied, so a lifecycle pass has to run through to this location.
     */
    private static final WindowLocation LAST_LOCATION = WindowLocation.values()[WindowLocation.values().length - 1];

    @Inject ViewFactory _viewFactory;
    @Inject ContentFactory _contentFactory;
    @Inject OverlayFactory _overlayFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject AnalyticsFolioController _analyticsFolioController;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;

    /**
     * A page's content and overlays share its lifecycle state.
     */
    private static class Page {
        /**
         * The tile content, if one was made, comes first, followed by the page's overlay views;
         * updateAnalytics depends on that order.
         */
        final List<IContent> contents = new ArrayList<IContent>();
        /**
         * The state applied last; applyLifecycle compares against it so that unchanged states send
         * no callbacks.
         */
        IContentLifecycle.LifecycleState state = IContentLifecycle.LifecycleState.OUTSIDE;
        /**
         * The state collected during a lifecycle pass, together with the location that gave it.
         * Both are reset at the start of each pass.
         */
        IContentLifecycle.LifecycleState pendingState = IContentLifecycle.LifecycleState.OUTSIDE;
        WindowLocation pendingLocation = null;
        /**
         * The focus and on-screen callbacks sent last, so updateFocus only reports changes.
         */
        boolean focused = false;
        boolean onScreen = false;
    }

    private final Article _article;
    private final Context _context;
    private final float _scale;
    private final Dimension _viewSize;
    private final ScrollView2D _scrollView;
    private final LinearLayout _strip;
    /**
     * Indexed by page number, which is also the index of the page's tile.
     */
    private final List<Page> _pages = new ArrayList<Page>();
    /**
     * Maps each location claimed by updateWindowSize to a page index; it is rebuilt on every
     * lifecycle pass.
     */
    private final Map<WindowLocation, Integer> _locationPages = new EnumMap<WindowLocation, Integer>(WindowLocation.class);

    /**
     * Zero means this article holds the folio's focus.
     */
    private int _distanceFromFocusArticle;
    private boolean _visibleToUser;
    private boolean _enabled = true;
    private boolean _horizontal = false;
    private boolean _html = false;
    /**
     * Always kept within range by clamp; it is 0 when there are no pages.
     */
    private int _currentPage = 0;

    private final ScrollView2D.ScrollListener _scrollListener = new ScrollView2D.ScrollListener() {
        @Override
        public void onSizeChanged(ScrollView2D view, int width, int height) {
        }

        @Override
        public void onScrolled(ScrollView2D view) {
        }

        @Override
        public void onScrollSettled(ScrollView2D view, int pageX, int pageY) {
            // A snap position past either end of the strip is clamped to the first or last page.
            int page = clamp(_horizontal ? pageX : pageY);
            if (page != _currentPage && _enabled) {
                _currentPage = page;
                // This is the index of the page holding the far edge of the viewport, rounded up.
                // With a height of 1000 and scrollY 2500, it is (2500 + 999) / 1000 = 3; with
                // scrollY 2000, it is 2.
                int last = _horizontal ? (view.getScrollX() + _viewSize.width - 1) / _viewSize.width
                        : (view.getScrollY() + _viewSize.height - 1) / _viewSize.height;
                _article.setScrollPosition(new ScrollPosition(page, clamp(last)));
                updateFocus();
                updateAnalytics();
            }
        }
    };

    /**
     * The page set elsewhere (links, back, the table of contents) is shown.
     */
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _positionHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(final ChangeSignalMessage<ScrollPosition> message) {
            // The work is moved to the UI thread before any view is touched.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int page = clamp(message.getNewValue().getFocusIndex());
                    // A position this controller wrote itself after a settled scroll already
                    // matches _currentPage, so it causes no second scroll. A disabled controller
                    // ignores every position.
                    if (page != _currentPage && _enabled) {
                        _currentPage = page;
                        // Only the axis of the strip moves; the other page coordinate stays 0.
                        _scrollView.scrollToPage(_horizontal ? page : 0, _horizontal ? 0 : page, false);
                        updateFocus();
                        updateAnalytics();
                    }
                }
            });
        }
    };

    /**
     * The given dimension serves as the view size for every page, HTML or not. The signal
     * subscription made here is removed by removeContentAndDisableController.
     */
    ArticleContentViewController(Article article, Context context, int distanceFromFocusArticle, boolean visibleToUser, float scale,
                                 Dimension scaleHtmlArticlesToFillDimension) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _article = article;
        _context = context;
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;
        _scale = scale;
        _viewSize = scaleHtmlArticlesToFillDimension;

        _strip = new LinearLayout(context);
        _scrollView = _viewFactory.createScrollView(context);
        // The strip starts one screen in size; buildPages sets its real size once the pages are
        // known.
        _scrollView.addView(_strip, new FrameLayout.LayoutParams(_viewSize.width, _viewSize.height));
        _scrollView.setScrollListener(_scrollListener);
        _article.getScrollPositionChangedSignal().add(_positionHandler);
        buildPages();
        // an article in focus from the start (the one the reader opens on) gains none later
        updateAnalytics();
    }

    public View getView() {
        return _scrollView;
    }

    /**
     * Page 7 of 5 pages gives 4, and a negative page gives 0. With no pages, min gives -1 and max
     * lifts it to 0, so callers must check for an empty list before indexing.
     */
    private int clamp(int page) {
        return Math.max(0, Math.min(page, _pages.size() - 1));
    }

    // <editor-fold desc="Pages">
    private void buildPages() {
        // Missing tiles are treated as an empty list, which produces no pages.
        List<Tile> tiles = _folioViewUtils.getCurrentArticleTiles(_article);
        if (tiles == null) {
            tiles = new ArrayList<Tile>();
        }
        _horizontal = _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL;
        _html = _folioViewUtils.isCurrentArticleHTML(_article);
        final boolean smooth = _folioViewUtils.isCurrentArticleSmoothscrolling(_article);
        final Dimension articleSize = _folioViewUtils.getCurrentArticleDimensions(_article);
        final Orientation orientation = _folioViewUtils.getArticleOrientation(_article);
        final int width = _viewSize.width;
        final int height = _viewSize.height;

        // an HTML page is as wide as the view and scrolls itself down
        final float scale = _html && articleSize.width > 0 ? (float) width / articleSize.width : _scale;
        final int pageWidth = articleSize.width;
        // An HTML page shown 1536 wide from a 768-wide article has a scale of 2.0. Its height in
        // article units is then 2048 / 2 = 1024, so once scaled it fills a 2048-high view.
        final int pageHeight = _html ? Math.round(height / scale) : articleSize.height;

        _strip.setOrientation(_horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = tiles.get(i);
            Page page = new Page();
            FrameLayout pageView = new FrameLayout(_context);
            // Scaling pivots on the top-left corner, and the translation then centres the scaled
            // page. For example, a width of 1536 with a 1024-wide page at scale 1.2 gives (1536 -
            // 1228.8) / 2 = 153.6 on each side.
            pageView.setPivotX(0);
            pageView.setPivotY(0);
            pageView.setScaleX(scale);
            pageView.setScaleY(scale);
            pageView.setTranslationX((width - pageWidth * scale) / 2);
            pageView.setTranslationY((height - pageHeight * scale) / 2);

            IContent content = _contentFactory.contentForTile(_article, tile, _context);
            if (content != null) {
                // Scalable content is told the page scale so it can match how it is drawn.
                if (content instanceof IScalableContent) {
                    ((IScalableContent) content).setScalingFactor(1.0f, scale, null, false);
                }
                pageView.addView(content.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                page.contents.add(content);
            }
            // overlay bounds are in article coordinates, the pages laid end to end
            if (tile.overlays != null) {
                for (Overlay overlay : tile.overlays) {
                    Rect bounds = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
                    // An overlay with no bounds in this orientation, or one the factory cannot
                    // make, is left out.
                    IOverlayView overlayView = bounds == null ? null
                            : _overlayFactory.contentForOverlay(_context, _article, overlay, null, orientation);
                    if (overlayView != null) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
                        // For a horizontal article 1024 wide, an overlay on page 2 at left 2100
                        // lands at 2100 - 2048 = 52 within its page.
                        params.leftMargin = bounds.left - (_horizontal ? i * articleSize.width : 0);
                        params.topMargin = bounds.top - (_horizontal ? 0 : i * articleSize.height);
                        pageView.addView(overlayView.getView(), params);
                        page.contents.add(overlayView);
                    }
                }
            }

            // The slot fills one screen cell of the strip, while the page inside keeps its
            // unscaled article size and is placed by its own scale and translation.
            FrameLayout slot = new FrameLayout(_context);
            slot.addView(pageView, new FrameLayout.LayoutParams(pageWidth, pageHeight));
            _strip.addView(slot, new LinearLayout.LayoutParams(width, height));
            _pages.add(page);
        }

        // An article with no pages still takes up one screen.
        int count = Math.max(1, _pages.size());
        _strip.getLayoutParams().width = _horizontal ? width * count : width;
        _strip.getLayoutParams().height = _horizontal ? height : height * count;
        _strip.requestLayout();
        // Smooth-scrolling articles do not snap. Others snap to pages along the strip's axis, one
        // page per screen.
        _scrollView.setDimensionsOfScrollableContent(smooth ? ScrollView2D.SnappingType.NONE
                        : (_horizontal ? ScrollView2D.SnappingType.HORIZONTAL : ScrollView2D.SnappingType.VERTICAL),
                width, _horizontal ? count : 1, height, _horizontal ? 1 : count);
        // The article's stored position chooses the page shown first, clamped to the pages that
        // now exist.
        _currentPage = clamp(_article.getScrollPosition().getFocusIndex());
        _scrollView.scrollToPage(_horizontal ? _currentPage : 0, _horizontal ? 0 : _currentPage, false);
        updateFocus();
    }

    /**
     * Every page is unloaded and dropped.
     */
    private void removePages() {
        for (Page page : _pages) {
            for (IContent content : page.contents) {
                // Callbacks are sent only for pages that received focus or entered the screen, so
                // each enter is paired with an exit before the page is dropped.
                if (page.focused) {
                    content.getLifecycleDelegate().onUnfocus();
                }
                if (page.onScreen && content instanceof OnImmediateScreenChangeListener) {
                    ((OnImmediateScreenChangeListener) content).onImmediateScreenExit();
                }
            }
            applyLifecycle(page, IContentLifecycle.LifecycleState.OUTSIDE, null);
        }
        _pages.clear();
        _locationPages.clear();
        _strip.removeAllViews();
    }

    /**
     * The article's tiles changed (its manifest was read again).
     */
    void updateContent() {
        // A disabled controller keeps no pages and skips this update; enableController rebuilds
        // from the current tiles.
        if (_enabled) {
            removePages();
            buildPages();
        }
    }

    void removeContentAndDisableController() {
        // Unsubscribing first means a position change arriving during teardown does not scroll a
        // strip that is being emptied.
        _article.getScrollPositionChangedSignal().remove(_positionHandler);
        _enabled = false;
        removePages();
    }

    void enableController() {
        // The guard prevents a second subscription to the position signal and a duplicate set of
        // pages.
        if (!_enabled) {
            _enabled = true;
            _article.getScrollPositionChangedSignal().add(_positionHandler);
            buildPages();
        }
    }

    void setContentScaleToDefault() {
        _scrollView.setScaleToDefault();
    }
    // </editor-fold>

    // <editor-fold desc="Focus and visibility">
    void setDistanceFromFocusArticle(int distance, boolean visibleToUser) {
        // Analytics are updated only when the article gains focus, not on other distance or
        // visibility changes. The constructor covers an article that starts with focus.
        boolean gainsFocus = distance == 0 && _distanceFromFocusArticle != 0;
        _distanceFromFocusArticle = distance;
        _visibleToUser = visibleToUser;
        updateFocus();
        if (gainsFocus) {
            updateAnalytics();
        }
    }

    void setImmediateVisibility(boolean visibleToUser) {
        _visibleToUser = visibleToUser;
        updateFocus();
    }

    /**
     * The page shown of the article in focus has the focus; the page shown of a visible article
     * is on the immediate screen.
     */
    private void updateFocus() {
        for (int i = 0; i < _pages.size(); i++) {
            Page page = _pages.get(i);
            // At most one page, the current one, is focused or on screen, and then only while the
            // controller is enabled.
            boolean focused = _enabled && _distanceFromFocusArticle == 0 && i == _currentPage;
            boolean onScreen = _enabled && _visibleToUser && i == _currentPage;
            for (IContent content : page.contents) {
                if (focused != page.focused) {
                    if (focused) {
                        content.getLifecycleDelegate().onFocus();
                    } else {
                        content.getLifecycleDelegate().onUnfocus();
                    }
                }
                if (onScreen != page.onScreen && content instanceof OnImmediateScreenChangeListener) {
                    if (onScreen) {
                        ((OnImmediateScreenChangeListener) content).onImmediateScreenEnter();
                    } else {
                        ((OnImmediateScreenChangeListener) content).onImmediateScreenExit();
                    }
                }
            }
            page.focused = focused;
            page.onScreen = onScreen;
        }
    }

    private void updateAnalytics() {
        if (_distanceFromFocusArticle == 0 && !_pages.isEmpty()) {
            // The page's first content is reported: the tile content if one was made, otherwise
            // the first overlay, or null for an empty page.
            List<IContent> contents = _pages.get(_currentPage).contents;
            _analyticsFolioController.updateAnalyticsContentInformation(_article, _html, contents.isEmpty() ? null : contents.get(0));
        }
    }
    // </editor-fold>

    // <editor-fold desc="Memory Manager Lifecycles">
    void onLifecycleUpdateStarting() {
        // A page given no state during this pass falls back to OUTSIDE when the last location is
        // applied.
        _locationPages.clear();
        for (Page page : _pages) {
            page.pendingState = IContentLifecycle.LifecycleState.OUTSIDE;
            page.pendingLocation = null;
        }
    }

    /**
     * Takes the locations of the window that show pages of this article, around the page shown:
     * the pages above and below it (or beside it, for a horizontal article), and leaves the others
     * to the neighbouring articles.
     */
    void updateWindowSize(WindowSize windowSize) {
        _locationPages.clear();
        // Without pages the article still consumes a vertical slice of the window and claims no
        // locations.
        if (!_enabled || _pages.isEmpty()) {
            windowSize.consumeVerticalSlice();
            return;
        }
        final WindowLocation center = windowSize.getCenterLocation();
        int[] sliceBounds = new int[2];
        if (_horizontal) {
            // Space is released around the current page, bounded by the first and last page.
            windowSize.unconsumeAroundHorizontalSlice(sliceBounds, _currentPage, 0, _pages.size() - 1);
        } else {
            windowSize.unconsumeAroundVerticalSlice(sliceBounds, _currentPage, 0, _pages.size() - 1);
        }
        for (WindowLocation location : WindowLocation.values()) {
            if (windowSize.get(location)) {
                int page;
                if (_horizontal) {
                    // If page 3 is shown, a location one step further from IN_VIEW than the centre
                    // maps to page 4.
                    page = _currentPage + location.getDistanceFromInView() - center.getDistanceFromInView();
                } else {
                    // A vertical article maps locations to pages other than the current one only
                    // when the centre is IN_VIEW. Otherwise every claimed location maps to the
                    // current page.
                    page = center == WindowLocation.IN_VIEW ? _currentPage + location.getDistanceFromInView() : _currentPage;
                }
                _locationPages.put(location, page);
            }
        }
    }

    boolean addMemoryEstimate(WindowLocation windowLocation) {
        // A location that holds none of this article's pages adds nothing and counts as fitting.
        Integer index = _locationPages.get(windowLocation);
        boolean fits = true;
        if (index != null) {
            for (IContent content : _pages.get(index).contents) {
                // The non-short-circuit &= means every content is added even after one of them
                // does not fit.
                fits &= _memoryManager.addContent(content, windowLocation, windowLocation.getLifecycleState());
            }
        }
        return fits;
    }

    /**
     * Called for every location in order; once the last is set, every page takes the nearest
     * state given to it (OUTSIDE if none).
     */
    void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState) {
        Integer index = _locationPages.get(windowLocation);
        if (index != null) {
            Page page = _pages.get(index);
            // The state with the lowest ordinal wins, and the location that gave it is kept to
            // supply the direction for the callbacks.
            if (lifecycleState.ordinal() < page.pendingState.ordinal()) {
                page.pendingState = lifecycleState;
                page.pendingLocation = windowLocation;
            }
        }
        // Nothing is applied until the last location arrives, so every page changes state at once,
        // after the whole window has been assigned.
        if (windowLocation == LAST_LOCATION) {
            for (Page page : _pages) {
                applyLifecycle(page, page.pendingState, page.pendingLocation);
            }
        }
    }

    private static void applyLifecycle(Page page, IContentLifecycle.LifecycleState state, WindowLocation location) {
        // A repeated state sends no callbacks.
        if (state == page.state) {
            return;
        }
        // a page comes into view through NEAR, as a swipe brings it, so that every overlay of it is
        // registered with the binding service before any sends its load event
        if (state == IContentLifecycle.LifecycleState.IN_VIEW && page.state.ordinal() > IContentLifecycle.LifecycleState.NEAR.ordinal()) {
            // Moving from FAR or OUTSIDE straight to IN_VIEW first passes through NEAR. That inner
            // call never recurses, because its target is NEAR.
            applyLifecycle(page, IContentLifecycle.LifecycleState.NEAR, location);
        }
        page.state = state;
        // With no location, as in removePages, the direction is 0.
        final int direction = location != null ? location.getDistanceFromInView() : 0;
        for (IContent content : page.contents) {
            IContentLifecycle lifecycle = content.getLifecycleDelegate();
            switch (state) {
                case IN_VIEW:
                    lifecycle.onInView();
                    break;
                case NEAR:
                    lifecycle.onNear(direction, location);
                    break;
                case FAR:
                    lifecycle.onFar(direction, location);
                    break;
                // OUTSIDE, and any other state not listed, calls onExitFar and then onOutside.
                default:
                    lifecycle.onExitFar();
                    lifecycle.onOutside();
            }
        }
    }
    // </editor-fold>
}
