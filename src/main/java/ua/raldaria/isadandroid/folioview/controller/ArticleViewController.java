package ua.raldaria.isadandroid.folioview.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.content.MemoryManager;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.LayoutType;
import ua.raldaria.isadandroid.folioview.view.ArticleInfoView;
import ua.raldaria.isadandroid.folioview.view.ArticleView;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.PropertyChange;
import ua.raldaria.isadandroid.model.ScrollPosition;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;
import ua.raldaria.isadandroid.utils.factories.ViewFactory;

/**
 * Wraps one article's view. It shows an ArticleInfoView placeholder until the article manifest and
 * tiles are available, then swaps in an ArticleContentViewController. Visibility, memory and
 * lifecycle calls are forwarded to that child once it exists.
 */
public class ArticleViewController {

  @Inject
  ViewControllerFactory _controllerFactory;
  @Inject
  ViewFactory _viewFactory;
  @Inject
  FolioViewUtils _folioViewUtils;
  @Inject
  ThreadUtils _threadUtils;
  @Inject
  MemoryManager _memoryManager;
  @Inject
  NavigationController _navController;

  private Article _article = null;
  private int _index = -1;

  private ArticleContentViewController _contentController = null;
  private Context _context = null;
  private int _distanceFromFocusArticle = Integer.MAX_VALUE;
  private boolean _visibleToUser = false;
  private Dimension _scaleHtmlArticlesToFillDimension = null;
  private WindowSize _windowSize = new WindowSize();

  private final ArticleView _articleView;
  private ArticleInfoView _articleInfoView;

  private float _scale = 1.0f;

  /**
   * The injected fields are only usable after the graph injection below, so _viewFactory must not
   * be touched before it.
   */
  ArticleViewController(Article article, int index, Context context, int distanceFromFocusArticle,
                        boolean visibleToUser, float scale, Dimension scaleHtmlArticlesToFillDimension) {

    // Fails fast because every later step dereferences the article and the context.
    if (article == null || context == null) {
      throw new IllegalArgumentException("Article and Context must not be null");
    }

    // inject dependencies
    MainApplication.getApplication().getApplicationGraph().inject(this);

    _article = article;
    _index = index;
    _context = context;
    _scale = scale;
    _scaleHtmlArticlesToFillDimension = scaleHtmlArticlesToFillDimension;
    _distanceFromFocusArticle = distanceFromFocusArticle;
    _visibleToUser = visibleToUser;

    _articleView = _viewFactory.createArticleView(_context);

    initContentViews();
  }

  /**
   * Order matters here. The manifest is checked before the change handler is registered, and
   * checked again after, so a load that finishes between the two checks is not missed.
   */
  private void initContentViews() {
    boolean manifestLoaded = _article.isArticleManifestLoaded();

    // Reset right-bound folios to the beginning position.
    if (ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) && _article.getFolio().isRightBinding()) {
      resetRightBindingPositionToBeginning();
    }

    // the content tracks the page it opens on, so it comes after the reset
    if (manifestLoaded) {
      displayArticleContent();
    }

    addSignalHandlers();

    // check to see if the manifest was just loaded - if it was then show the article
    // content.
    if (!manifestLoaded && _article.isArticleManifestLoaded()) {
      displayArticleContent();
    }

    // If the manifest is not yet loaded and no content is shown, display the article info view.
    synchronized (this) {
      if (!_article.isArticleManifestLoaded()) {
        if (_contentController == null) {
          LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          _articleInfoView = (ArticleInfoView) inflater.inflate(R.layout.article_info_view, null);
          _articleInfoView.setArticle(_article);
          _articleView.addView(_articleInfoView);
        }
      }
    }
  }

  private void addSignalHandlers() {
    _article.getChangedSignal().add(_changeHandler);
  }

  private void removeSignalHandlers() {
    _article.getChangedSignal().remove(_changeHandler);
  }

  /**
   * Moves the article to its last page if it is a horizontal article in a right-bound folio,
   * otherwise to its first page.
   */
  private void resetRightBindingPositionToBeginning() {
    // The folio's isRightBinding is checked again here even though both callers have already
    // checked it, so this method is correct if called on its own.
    _navController.setArticlePosition(_article,
        _article.getFolio().isRightBinding()
            && _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL
            ? NavigationController.ArticleBoundary.LAST : NavigationController.ArticleBoundary.FIRST
    );
  }

  public Article getArticle() {
    return _article;
  }

  // <editor-fold desc="Handlers">
  private final Runnable _updateArticleContentRunnable = new Runnable() {
    @Override
    public void run() {
      displayArticleContent();
      _memoryManager.onLifecycleWindowsInvalidated();
    }
  };

  /**
   * Only the first isArticleManifestLoaded or namedAnchor change in a batch is acted on; the loop breaks so the
   * content update is posted once at most.
   */
  private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
    @Override
    public void onDispatch(List<PropertyChange<Article>> articlePropertyChanges) {
      for (PropertyChange<Article> articlePropertyChange : articlePropertyChanges) {
        if (articlePropertyChange.getPropertyName().equals("isArticleManifestLoaded")) {
          DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Article (%s) manifest is loaded", articlePropertyChange.getChangedObject());
          if (ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) && _article.getFolio().isRightBinding()) {
            resetRightBindingPositionToBeginning();
          }
          _threadUtils.runOnUiThread(_updateArticleContentRunnable);
          break;
        }
        if (articlePropertyChange.getPropertyName().equals("namedAnchor")) {
          // the content is created again, at the anchor
          _threadUtils.runOnUiThread(_updateArticleContentRunnable);
          break;
        }
      }
    }
  };
  // </editor-fold>

  // <editor-fold desc="Content View">
  void displayArticleContent() {
    if (_contentController != null) {
      _contentController.updateContent();
      return;
    }

    // Replace the article info view with the content controller's view once the tiles are available.
    if (_folioViewUtils.getCurrentArticleTiles(_article) != null) {
      synchronized (this) {
        if (_articleInfoView != null) {
          // The placeholder is detached and told to release its content before the real content
          // view is added.
          _articleView.removeAllViews();
          _articleInfoView.removeContent();
          _articleInfoView = null;
        }
        _contentController = _controllerFactory.createArticleContentController(_article, _context,
            _distanceFromFocusArticle, _visibleToUser, _scale, _scaleHtmlArticlesToFillDimension);
        _articleView.addView(_contentController.getView());
      }
    }
  }
  // </editor-fold>

  // <editor-fold desc="EnableController/DisableController">
  /**
   * Removes the signal handlers and tells the child controller to remove its content and disable
   * itself.
   */
  public void removeContentAndDisableController() {
    // The content controller is kept and only disabled, so enableController can bring it back
    // without building a new one.
    removeSignalHandlers();

    if (_contentController != null) {
      _contentController.removeContentAndDisableController();
    }
  }

  /**
   * Adds signal handlers, displays content, and enables the child controller.
   */
  public void enableController() {
    // The handler is added again, balancing removeContentAndDisableController. Calling this twice
    // without a disable in between would add the handler twice, if Signal allows duplicates.
    addSignalHandlers();
    displayArticleContent();
    if (_contentController != null) {
      _contentController.enableController();
    }
  }
  // </editor-fold>

  // <editor-fold desc="Content Distance From Focus">
  /**
   * Set the distance in number of articles (left or right) that this article is from the article
   * that is nearest the center of the screen (this article can be the center article).
   *
   * @param distance     the number of articles to the left or right that this article is away
   *                     from the center article.
   * @param visibleToUser the visible to user property
   */
  void setDistanceFromFocusArticle(int distance, boolean visibleToUser) {
    // The values are stored even when no child exists, so a content controller created later
    // starts with them.
    _distanceFromFocusArticle = distance;
    _visibleToUser = visibleToUser;

    if (_contentController != null) {
      _contentController.setDistanceFromFocusArticle(distance, visibleToUser);
    } else if (_articleInfoView != null) {
      _articleInfoView.setDistanceFromFocusArticle(distance);
    }
  }

  /**
   * Updates the controller's knowledge of whether or not the article containing the assigned tiles
   * is visible to the user.
   *
   * @param visibleToUser True if the current article is visible to the user, false otherwise
   */
  void setImmediateVisibility(boolean visibleToUser) {
    // The child is only notified on an actual change, so repeated calls with the same value cost
    // nothing.
    if (_visibleToUser != visibleToUser) {
      _visibleToUser = visibleToUser;
      if (_contentController != null) {
        _contentController.setImmediateVisibility(visibleToUser);
      }
    }
  }
  // </editor-fold>

  int getIndex() {
    return _index;
  }

  // <editor-fold desc="Memory Manager Lifecycles Implementation">
  void onLifecycleUpdateStarting() {
    if (_contentController != null) {
      _contentController.onLifecycleUpdateStarting();
    }
  }

  /**
   * With no content yet, the article takes a single vertical slice of the shared window.
   */
  void updateWindowSize(WindowSize windowSize) {
    if (_contentController == null) {
      windowSize.consumeVerticalSlice();
    } else {
      _contentController.updateWindowSize(windowSize);
    }
  }

  WindowSize getWindowSize() {
    return _windowSize;
  }

  boolean addMemoryEstimate(WindowLocation windowLocation) {
    // An article with no content controller always reports success, because it has no memory
    // estimate to add.
    return _contentController == null || _contentController.addMemoryEstimate(windowLocation);
  }

  void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState) {
    if (_contentController != null) {
      _contentController.setContentLifecycle(windowLocation, lifecycleState);
    }
  }
  // </editor-fold>

  public void setArticleScaleToDefault() {
    if (_contentController != null) {
      _contentController.setContentScaleToDefault();
    }
  }

  public View getView() {
    return _articleView;
  }
}
