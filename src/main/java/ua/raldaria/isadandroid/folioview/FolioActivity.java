/*
 * Opens the folio whose id comes in the "folioId" intent extra and builds its reading screen.
 * onCreate finds the folio in the library model, hands it to the view model, requests an
 * orientation, lays the folio view into the content frame and starts reading any article manifests
 * not yet loaded. Every window touch also passes through dispatchTouchEvent to the central gesture
 * detector, unless the table of contents drawer is engaged. onPause stores the folio off the UI
 * thread. onDestroy tears the views down and frees the shared caches only when the activity is
 * really finishing.
 */
package ua.raldaria.isadandroid.folioview;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import java.sql.SQLException;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.content.ContentFactory;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.content.RendererFactory;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.SupportedOrientations;
import ua.raldaria.isadandroid.foliomodel.parser.FolioXmlReader;
import ua.raldaria.isadandroid.folioview.controller.FolioViewController;
import ua.raldaria.isadandroid.folioview.controller.HudViewController;
import ua.raldaria.isadandroid.folioview.controller.NavigationController;
import ua.raldaria.isadandroid.folioview.controller.ViewControllerFactory;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureDetector;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureListener;
import ua.raldaria.isadandroid.folioview.gesture.OnGestureListener;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.folioview.toc.TocListView;
import ua.raldaria.isadandroid.folioview.view.FolioDrawerLayout;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.image.BitmapPool;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.Operation;
import ua.raldaria.isadandroid.library.operation.OperationFactory;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.pdf.PdfManager;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.DpsActivity;
import ua.raldaria.isadandroid.utils.StorageUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * Reads a downloaded folio (intent extra "folioId"): its articles in the folio view, the HUD
 * (action bar) that a tap shows and hides, and the table of contents in the left drawer. The
 * folio's supported orientations decide the screen orientation; the reading position lives in the
 * folio and its articles, so a rotation (a new activity) shows the same place.
 */
public class FolioActivity extends DpsActivity {

    /**
     * Every injected field is filled by the constructor from the application graph, so all of them
     * are ready before onCreate runs.
     */
    @Inject DeviceUtils _deviceUtils;
    @Inject NavigationController _navigationController;
    @Inject ContentFactory _contentFactory;
    @Inject FolioXmlReader _folioXmlReader;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject LibraryModel _libraryModel;
    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;
    @Inject FolioViewModel _viewModel;
    @Inject RendererFactory _rendererFactory;
    @Inject BitmapFactory _bitmapFactory;
    @Inject BitmapPool _bitmapPool;
    @Inject PdfManager _pdfManager;
    @Inject MediaPlaybackManager _mediaPlaybackManager;
    @Inject PersistenceManager _persistenceManager;
    @Inject ThreadUtils _threadUtils;
    @Inject StorageUtils _storageUtils;
    @Inject FolioViewGestureDetector _gestureDetector;
    @Inject FolioViewGestureListener _gestureListener;

    /**
     * Stays null when onCreate finds no folio; onPause checks for that.
     */
    private Folio _folio = null;
    private HudViewController _hudViewController = null;
    private FolioViewController _folioViewController = null;
    private FolioDrawerLayout _drawerLayout = null;
    private TocListView _tocListView = null;
    private ViewGroup _contentFrame = null;
    /**
     * Set on each ACTION_DOWN and kept for the whole gesture: true while the events of this
     * gesture are being forwarded to the central gesture detector.
     */
    private boolean _centralGesture = false;

    /**
     * Outermost gesture listener: a tap nothing else takes shows or hides the HUD.
     */
    private final OnGestureListener.SimpleOnGestureListener _tapListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The HUD state is checked on every confirmed tap, so repeated taps alternate between
            // hiding and showing it.
            if (_hudViewController.hudIsVisible()) {
                _hudViewController.hideHud();
            } else {
                _hudViewController.showHud();
            }
            // Returns true, reporting the tap as handled.
            return true;
        }
    };

    /**
     * Injection runs here rather than in onCreate, so the application object must already exist
     * when the activity is constructed.
     */
    public FolioActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra and an id unknown to the library model both end here. The activity
        // finishes before any view is built, which leaves _folioViewController null for onDestroy
        // to test.
        String folioId = getIntent().getStringExtra("folioId");
        _folio = folioId != null ? _libraryModel.getFolios().get(folioId) : null;
        if (_folio == null) {
            DpsLog.e(DpsLogCategory.ACTIVITY, "FolioActivity: no folio %s to show. Finishing.", folioId);
            finish();
            return;
        }
        _viewModel.setCurrentFolio(_folio);
        // The folio's supported orientations are turned into a screen orientation by
        // orientationToRequest.
        setRequestedOrientation(orientationToRequest(_viewModel.getOrientationToRequest()));

        // the HUD is laid over the content, which keeps its size when the HUD shows
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        _hudViewController = _controllerFactory.createHudViewController(this, _folio);
        // Android rejects a window feature requested after the content is set, so
        // requestWindowFeature has to stay above this call.
        setContentView(R.layout.activity_folio);

        _drawerLayout = (FolioDrawerLayout) findViewById(R.id.drawer_layout);
        _tocListView = (TocListView) findViewById(R.id.toc_list);
        _tocListView.setDrawerLayout(_drawerLayout);

        _folioViewController = _controllerFactory.createFolioController(_folio, this);
        _contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        // The folio view fills the content frame in both directions.
        _contentFrame.addView(_folioViewController.getView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The tap listener is keyed to the content frame; onDestroy removes it by the same key.
        _gestureListener.addListener(_contentFrame, _tapListener);

        // The parse operations run on the background executor, so the HUD is shown before any
        // article manifest has been read.
        parseArticles();
        _hudViewController.showHud();
    }

    /**
     * PORTRAIT_ONLY gives sensor portrait, so either upright direction is allowed. LANDSCAPE_ONLY
     * gives sensor landscape. Any other value, including null, leaves the choice to the system.
     */
    private static int orientationToRequest(SupportedOrientations orientations) {
        if (orientations == SupportedOrientations.PORTRAIT_ONLY) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else if (orientations == SupportedOrientations.LANDSCAPE_ONLY) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Reads the manifest (Folio.xml) of each article not read yet; an article shows its info view
     * until then.
     */
    private void parseArticles() {
        for (Article article : _folio.getArticles()) {
            if (!article.isArticleManifestLoaded()) {
                try {
                    // One parse operation per unloaded article, told whether the folio is
                    // right-bound, started on the shared executor.
                    _operationFactory.createArticleParse(article, _folio.isRightBinding()).start(_executor);
                } catch (Operation.DoubleStartException e) {
                    DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, e, "Article %s is being read already", article.getId());
                }
            }
        }
    }

    /**
     * Every touch of the window also goes to the central gesture detector, except while the table
     * of contents drawer is out.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The drawer layout is null before onCreate sets it and after an early finish; in those
        // cases nothing reaches the central detector.
        if (_drawerLayout != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The choice is made once per gesture, on its first touch. A drawer engaged at
                // that moment keeps the whole gesture away from the detector.
                _centralGesture = !_drawerLayout.isDrawerEngaged();
            } else if (_centralGesture && _drawerLayout.isDrawerEngaged()) {
                // If the drawer becomes engaged in the middle of a forwarded gesture, the detector
                // receives a cancelling copy of the event so it drops its gesture state. The copy
                // is recycled afterwards, and the rest of the gesture is withheld.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                _gestureDetector.onActivityTouchEvent(cancel);
                cancel.recycle();
                _centralGesture = false;
            }
            if (_centralGesture) {
                _gestureDetector.onActivityTouchEvent(event);
            }
        }
        // The event always goes on to the normal view dispatch as well, whether or not the
        // detector saw it.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes the reader.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the drawer, then goes back through the jumps made in the folio, then leaves it.
     */
    @Override
    public void onBackPressed() {
        if (_drawerLayout != null && _drawerLayout.isDrawerEngaged()) {
            _drawerLayout.closeDrawers();
        } else if (!_navigationController.navigateBack()) {
            super.onBackPressed();
        }
    }

    /**
     * The reading position (kept in the folio and its articles) is stored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (_folio != null) {
            // Persisting runs on the background executor so the UI thread does not wait on the
            // database. A failure is only logged.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        _folio.persist();
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Could not store the reading position of %s", _folio.getId());
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // A null folio controller means onCreate finished early and nothing was built, so there is
        // nothing to tear down.
        if (_folioViewController != null) {
            _hudViewController.stopHudTimer();
            _gestureListener.removeListener(_contentFrame);
            _tocListView.onDestroy();
            _folioViewController.onDestroy();
            // After a rotation the new activity reuses the shared media focus, back stack and
            // renderer and bitmap caches. They are released only when the activity is truly
            // finishing.
            if (isFinishing()) {
                _mediaPlaybackManager.setFocusContent(null);
                _viewModel.setBackStackManager(null);
                _rendererFactory.releaseResources();
                _bitmapFactory.releaseResources(true);
            }
        }
        super.onDestroy();
    }
}
