package ua.raldaria.isadandroid.folioview.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.AnalyticsFolioController;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.content.MemoryManager;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.folioview.view.ScrollView2D;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.ScrollPosition;
import ua.raldaria.isadandroid.signal.ChangeSignalMessage;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;
import ua.raldaria.isadandroid.utils.factories.ViewFactory;

/**
 * Shows a folio's articles side by side, one screen each (from the right in a right-bound folio),
 * and swipes between them. Articles within WINDOW of the one in focus have a controller with
 * content; the memory window (WindowLocation) decides which pages of them are loaded. The folio's
 * scroll position is the position in focus, in view order.
 */
public class FolioViewController {

    /**
     * Articles this far from the focus keep their content.
     */
    private static final int WINDOW = 2;

    @Inject ViewFactory _viewFactory;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject SettingsService _settingsService;
    @Inject NavigationController _navController;
    @Inject AnalyticsFolioController _analyticsFolioController;
    @Inject ActivityLifecycleService _activityLifecycleService;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;
    @Inject FolioViewModel _folioViewModel;
    @Inject MediaPlaybackManager _mediaManager;

    private final Folio _folio;
    private final Context _context;
    private final List<Article> _articles;
    private final ArticleViewController[] _controllers;
    private final boolean[] _enabled;
    private final FrameLayout[] _slots;
    private final ScrollView2D _scrollView;
    private final LinearLayout _strip;
    private final FolioBackStackManager _backStackManager;

    private int _focusPosition;
    private int _width = 0;
    private int _height = 0;

    private final ScrollView2D.ScrollListener _scrollListener = new ScrollView2D.ScrollListener() {
        @Override
        public void onSizeChanged(ScrollView2D view, int width, int height) {
            layoutArticles(width, height);
        }

        @Override
        public void onScrolled(ScrollView2D view) {
            updateImmediateVisibility();
        }

        @Override
        public void onScrollSettled(ScrollView2D view, int pageX, int pageY) {
            setFocusPosition(pageX);
        }
    };

    /**
     * The folio's position set elsewhere (table of contents, links, back) is scrolled to.
     */
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioPositionHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(final ChangeSignalMessage<ScrollPosition> message) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int position = clamp(message.getNewValue().getFocusIndex());
                    if (position != _focusPosition && _width > 0) {
                        _scrollView.scrollToPage(position, 0, Math.abs(position - _focusPosition) == 1);
                    }
                }
            });
        }
    };

    /**
     * A page turned within an article, or the memory windows changed: the loaded content follows.
     */
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _articlePositionHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
            _threadUtils.postOnUiThread(_updateLifecyclesRunnable, 0, true);
        }
    };

    private final Signal.Handler<Void> _invalidateMemoryHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            _threadUtils.postOnUiThread(_updateLifecyclesRunnable, 0, true);
        }
    };

    private final Runnable _updateLifecyclesRunnable = new Runnable() {
        @Override
        public void run() {
            updateLifecycles();
        }
    };

    FolioViewController(Folio folio, Context context) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _folio = folio;
        _context = context;
        _folioViewModel.setCurrentOrientation(_folioViewUtils.getCurrentFolioOrientation(folio));

        Article[] articles = folio.getArticles().toArray(new Article[folio.getArticles().size()]);
        _articles = Arrays.asList(articles);
        if (folio.isRightBinding()) {
            Collections.reverse(_articles);
            // its beginning is its first article, in the last slot
            if (ScrollPosition.BEGINNING.equals(folio.getScrollPosition())) {
                folio.setScrollPosition(new ScrollPosition(_articles.size() - 1, _articles.size() - 1));
            }
        }
        _controllers = new ArticleViewController[_articles.size()];
        _enabled = new boolean[_articles.size()];
        _slots = new FrameLayout[_articles.size()];

        _strip = new LinearLayout(context);
        _strip.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < _slots.length; i++) {
            _slots[i] = new FrameLayout(context);
            _strip.addView(_slots[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        _scrollView = _viewFactory.createScrollView(context);
        _scrollView.addView(_strip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _scrollView.setScrollListener(_scrollListener);

        _focusPosition = clamp(folio.getScrollPosition().getFocusIndex());
        if (_folioViewModel.getBackStackManager() == null) {
            _folioViewModel.setBackStackManager(_controllerFactory.createBackStackManager(folio));
        }
        _backStackManager = _folioViewModel.getBackStackManager();
        _navController.setBackStackManager(_backStackManager);

        folio.getScrollPositionChangedSignal().add(_folioPositionHandler);
        for (Article article : _articles) {
            article.getScrollPositionChangedSignal().add(_articlePositionHandler);
        }
        _memoryManager.getInvalidateReservedMemorySignal().add(_invalidateMemoryHandler);
    }

    public View getView() {
        return _scrollView;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, _articles.size() - 1));
    }

    /**
     * Each article takes the whole view; its pages are scaled to fit the view (the folio's
     * rendition drawn at the screen's size). Controllers made for another size are made again.
     */
    private void layoutArticles(int width, int height) {
        if (width == 0 || height == 0 || (width == _width && height == _height)) {
            return;
        }
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Folio view size %d x %d", width, height);
        _width = width;
        _height = height;
        for (int i = 0; i < _slots.length; i++) {
            _slots[i].getLayoutParams().width = width;
            if (_controllers[i] != null) {
                _controllers[i].removeContentAndDisableController();
                _slots[i].removeAllViews();
                _controllers[i] = null;
            }
        }
        _strip.getLayoutParams().width = width * _slots.length;
        _strip.requestLayout();
        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.HORIZONTAL, width, _slots.length, height, 1);
        _scrollView.scrollToPage(_focusPosition, 0, false);
        // a settle on the same position does not update, so this does
        updateControllers();
        updateLifecycles();
    }

    private void setFocusPosition(int position) {
        if (_width == 0) {
            return;
        }
        if (position != _focusPosition) {
            // the article left behind is shown unscaled when it comes back
            if (_controllers[_focusPosition] != null) {
                _controllers[_focusPosition].setArticleScaleToDefault();
            }
            _focusPosition = position;
            _folio.setScrollPosition(new ScrollPosition(position, position));
            _mediaManager.onFocusArticleChanged();
            updateControllers();
            updateLifecycles();
        }
    }

    /**
     * Articles near the focus get (or get back) their content, those farther away drop it.
     */
    private void updateControllers() {
        float scale = 1.0f;
        Dimension folioSize = _folioViewUtils.getCurrentFolioDimensions(_folio);
        if (folioSize.width > 0 && folioSize.height > 0) {
            scale = Math.min((float) _width / folioSize.width, (float) _height / folioSize.height);
        }
        for (int i = 0; i < _controllers.length; i++) {
            int distance = Math.abs(i - _focusPosition);
            if (distance <= WINDOW) {
                if (_controllers[i] == null) {
                    _controllers[i] = _controllerFactory.createArticleController(_articles.get(i), i, _context, distance,
                            distance == 0, scale, new Dimension(_width, _height));
                    _slots[i].addView(_controllers[i].getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    _enabled[i] = true;
                } else if (!_enabled[i]) {
                    _controllers[i].enableController();
                    _enabled[i] = true;
                }
                _controllers[i].setDistanceFromFocusArticle(distance, distance == 0);
            } else if (_controllers[i] != null && _enabled[i]) {
                _controllers[i].setDistanceFromFocusArticle(distance, false);
                _controllers[i].removeContentAndDisableController();
                _enabled[i] = false;
            }
        }
        updateImmediateVisibility();
    }

    /**
     * The articles any part of which is on screen now.
     */
    private void updateImmediateVisibility() {
        if (_width == 0) {
            return;
        }
        int first = _scrollView.getScrollX() / _width;
        int last = (_scrollView.getScrollX() + _width - 1) / _width;
        for (int i = 0; i < _controllers.length; i++) {
            if (_controllers[i] != null) {
                _controllers[i].setImmediateVisibility(i >= first && i <= last);
            }
        }
    }

    /**
     * One memory pass: the window's locations are shared out (the article in focus first, then
     * its neighbours to the right and left), the content is counted location by location, nearest
     * first, until the budget is used up, and every article's content takes the state of its
     * location (OUTSIDE when it has none or did not fit).
     */
    private void updateLifecycles() {
        if (_width == 0 || _memoryManager.isMemoryPassActive() || _controllers.length == 0) {
            return;
        }
        _memoryManager.startMemoryPass();
        try {
            for (ArticleViewController controller : _controllers) {
                if (controller != null) {
                    controller.onLifecycleUpdateStarting();
                    controller.getWindowSize().setLocationsToDisabled();
                }
            }

            WindowSize remaining = new WindowSize();
            remaining.setLocationsToInitialValues();
            ArticleViewController focus = _controllers[_focusPosition];
            if (focus != null) {
                WindowSize windowSize = focus.getWindowSize();
                windowSize.copyEnabledWindowLocations(remaining);
                windowSize.setCenterLocation(WindowLocation.IN_VIEW);
                focus.updateWindowSize(windowSize);
                remaining.disableFrom(windowSize);
            }
            for (int i = _focusPosition + 1; i < _controllers.length && _controllers[i] != null
                    && remaining.containsEnabledRightSideWindowLocation(); i++) {
                WindowSize windowSize = _controllers[i].getWindowSize();
                windowSize.copyEnabledRightWindowLocations(remaining);
                _controllers[i].updateWindowSize(windowSize);
                remaining.disableFrom(windowSize);
            }
            for (int i = _focusPosition - 1; i >= 0 && _controllers[i] != null
                    && remaining.containsEnabledLeftSideWindowLocation(); i--) {
                WindowSize windowSize = _controllers[i].getWindowSize();
                windowSize.copyEnabledLeftWindowLocations(remaining);
                _controllers[i].updateWindowSize(windowSize);
                remaining.disableFrom(windowSize);
            }

            // WindowLocation's order is nearest first
            WindowLocation[] locations = WindowLocation.values();
            IContentLifecycle.LifecycleState[] states = new IContentLifecycle.LifecycleState[locations.length];
            boolean fits = true;
            for (WindowLocation location : locations) {
                IContentLifecycle.LifecycleState state = location.getLifecycleState();
                if (state != IContentLifecycle.LifecycleState.IN_VIEW && !fits) {
                    state = IContentLifecycle.LifecycleState.OUTSIDE;
                }
                if (state != IContentLifecycle.LifecycleState.OUTSIDE) {
                    for (ArticleViewController controller : _controllers) {
                        if (controller != null && controller.getWindowSize().get(location) && !controller.addMemoryEstimate(location)) {
                            fits = false;
                        }
                    }
                    if (!fits && state != IContentLifecycle.LifecycleState.IN_VIEW) {
                        state = IContentLifecycle.LifecycleState.OUTSIDE;
                    }
                }
                states[location.ordinal()] = state;
            }

            for (WindowLocation location : locations) {
                for (ArticleViewController controller : _controllers) {
                    if (controller != null) {
                        controller.setContentLifecycle(location, states[location.ordinal()]);
                    }
                }
            }
        } finally {
            _memoryManager.endMemoryPass();
        }
    }

    /**
     * The folio view goes away: its content is released and it stops following the folio.
     */
    public void onDestroy() {
        _folio.getScrollPositionChangedSignal().remove(_folioPositionHandler);
        for (Article article : _articles) {
            article.getScrollPositionChangedSignal().remove(_articlePositionHandler);
        }
        _memoryManager.getInvalidateReservedMemorySignal().remove(_invalidateMemoryHandler);
        _navController.setBackStackManager(null);
        for (int i = 0; i < _controllers.length; i++) {
            if (_controllers[i] != null && _enabled[i]) {
                _controllers[i].removeContentAndDisableController();
                _enabled[i] = false;
            }
        }
        _analyticsFolioController.notifyOfRemovingFolio();
    }
}
