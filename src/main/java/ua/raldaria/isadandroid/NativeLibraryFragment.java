/*
 * A retained fragment that shows the native library screen and keeps it in step with the library
 * model. onCreate registers for model changes and starts loading folios. onCreateView builds the
 * cover grid with its adapter and preview-caching strategy, and onDestroyView and onDestroy undo
 * these steps. Model changes reach syncViews through the UI thread. syncViews does nothing while
 * no view exists, because the retained instance outlives its views.
 */
package ua.raldaria.isadandroid;

import android.app.AlertDialog;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.analytics.TrackerServiceUtils;
import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.auth.ISignInHandler;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.library.CoverAdapter;
import ua.raldaria.isadandroid.library.CoverGridView;
import ua.raldaria.isadandroid.library.LibraryInfoView;
import ua.raldaria.isadandroid.library.PreviewCachingStrategy;
import ua.raldaria.isadandroid.library.PreviewCachingStrategyFactory;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.model.LibraryViewModel;
import ua.raldaria.isadandroid.library.operation.LibraryUpdate;
import ua.raldaria.isadandroid.library.operation.SignIn;
import ua.raldaria.isadandroid.library.preview.FolioPreviewProvider;
import ua.raldaria.isadandroid.library.settings.StorageSelectorFragment;
import ua.raldaria.isadandroid.model.PropertyChange;
import ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.AlertUtils;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.utils.NetworkUtils;
import ua.raldaria.isadandroid.utils.PreferencesService;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * The library shown when the app has no HTML library: the info view (sign in, learn more), the
 * grid of covers and the progress of a library refresh; its menu refreshes the library and opens
 * the storage selector. It updates the library when created and may ask the user to opt in to
 * usage tracking when it resumes.
 */
public class NativeLibraryFragment extends Fragment implements ISignInHandler
{
    /**
     * Menu item ids; they only need to differ from each other and from any items the host activity
     * adds.
     */
    private static final int MENU_REFRESH = 1;
    private static final int MENU_SELECT_STORAGE = 2;

    @Inject PreviewCachingStrategyFactory _cachingStrategyFactory;
    @Inject LibraryModel _libraryModel;
    @Inject LibraryViewModel _libraryViewModel;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject DeviceUtils _deviceUtils;
    @Inject SettingsService _settingsService;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject FolioPreviewProvider _previewProvider;
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject BackgroundExecutor _executor;
    @Inject NetworkUtils _networkUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject PreferencesService _preferencesService;
    @Inject TrackerServiceUtils _trackerServiceUtils;
    @Inject AlertUtils _alertUtils;

    private CoverGridView _coverGridView;
    private CoverAdapter _coverAdapter;
    private PreviewCachingStrategy _cachingStrategy;
    private LibraryInfoView _libraryInfoView;
    private ProgressBar _progressBar;

    /**
     * One shared runnable, so every change dispatch posts the same work: re-reading the model's
     * current state rather than the change list.
     */
    private final Runnable _syncRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            syncViews();
        }
    };

    /**
     * A library update starting or ending shows or hides the progress; signing in or out shows or
     * hides the info view. Signals may dispatch off the UI thread.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _libraryChangedHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changes)
        {
            _threadUtils.runOnUiThread(_syncRunnable);
        }
    };

    private final LibraryInfoView.OnLinkClickListener _linkClickListener = new LibraryInfoView.OnLinkClickListener()
    {
        @Override
        public void onClick(String url)
        {
            // Links are told apart by these fixed names; any other value is ignored.
            if ("signin".equals(url))
            {
                // Only LibraryActivity can show the sign-in screen; in any other host the tap does
                // nothing.
                if (getActivity() instanceof LibraryActivity)
                {
                    ((LibraryActivity) getActivity()).showAuthentication();
                }
            }
            else if ("learnmore".equals(url))
            {
                String learnMoreUrl = _settingsService.getString("SignInUi/LearnMoreUrl");
                if (learnMoreUrl != null)
                {
                    // Opened through the external intent handler with analytics, treated as an
                    // application-level link.
                    _externalIntentHandler.handleUriWithAnalytics(Uri.parse(learnMoreUrl), null, OverlayType.APPLICATION);
                }
                else
                {
                    DpsLog.w(DpsLogCategory.LIBRARY_VIEW, "No SignInUi/LearnMoreUrl is configured.");
                }
            }
        }
    };

    public NativeLibraryFragment()
    {
        // Fields are injected in the constructor, so they are ready before any lifecycle callback.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // A retained instance survives configuration changes, so onCreate and onDestroy run once
        // for its life while the views come and go. As a result, the change handler stays
        // registered and the startup update is not repeated on rotation.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the refresh and storage items do not
        // appear.
        setHasOptionsMenu(true);

        // Stays registered for the fragment's whole life and is removed in onDestroy, so the model
        // stops calling the fragment once it is destroyed.
        _libraryModel.getChangedSignal().add(_libraryChangedHandler);

        // The stored folios show at once; the server's list follows when online. Network
        // monitoring starts only when the activity resumes, so the state is read here first.
        _libraryViewModel.updateDisplayableFoliosAsync();
        _networkUtils.updateNetworkInfo();
        // When offline, only the stored folios appear; the user can start an update later from the
        // menu.
        if (_networkUtils.isOnline())
        {
            _libraryModel.update();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_native_library, container, false);

        _libraryInfoView = (LibraryInfoView) layout.findViewById(R.id.library_info);
        _libraryInfoView.setOnLinkClickListener(_linkClickListener);
        _progressBar = (ProgressBar) layout.findViewById(R.id.library_progress);

        _coverGridView = (CoverGridView) layout.findViewById(R.id.cover_grid);
        // The adapter shows the view model's displayable folios and gets their previews from the
        // preview provider.
        _coverAdapter = new CoverAdapter(getActivity(), _libraryViewModel, _previewProvider, _libraryViewModel.getDisplayableFolios());
        _coverGridView.setAdapter(_coverAdapter);

        // The strategy moves the preview caching windows as the grid scrolls and lays out.
        _cachingStrategy = _cachingStrategyFactory.create(_coverGridView);
        _coverGridView.setOnScrollListener(_cachingStrategy);
        // Registered here and unregistered in onDestroyView, matching the adapter's lifetime.
        _coverAdapter.registerDataSetObserver(_cachingStrategy);

        // Changes that arrived while no view existed were skipped by syncViews, so the current
        // state is applied once now.
        syncViews();
        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Boolean shouldPrompt = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        // The setting is a Boolean that may be absent; null counts as off and is checked before
        // unboxing.
        if (shouldPrompt != null && shouldPrompt)
        {
            // Only prompt while the user has not chosen yet.
            if (_preferencesService.getBoolean(R.string.pref_enable_usage_tracking) == null)
            {
                _trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Done before the adapter reference is dropped, so the strategy stops observing an adapter
        // whose grid is gone.
        _coverAdapter.unregisterDataSetObserver(_cachingStrategy);
        // The grid is gone, so nothing needs its previews in memory.
        _previewProvider.stopCachingAndClearMemoryCache();
        // The retained fragment outlives its views. Clearing these releases the old view hierarchy
        // and makes syncViews return early until onCreateView runs again.
        _coverGridView = null;
        _coverAdapter = null;
        _cachingStrategy = null;
        _libraryInfoView = null;
        _progressBar = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        _libraryModel.getChangedSignal().remove(_libraryChangedHandler);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        _previewProvider.stopCachingAndClearMemoryCache();
        // Besides dropping the previews, the bitmap factory is asked to release its resources.
        _bitmapFactory.releaseResources(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.refresh);
        menu.add(Menu.NONE, MENU_SELECT_STORAGE, Menu.NONE, R.string.select_storage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case MENU_REFRESH:
                refresh();
                return true;
            case MENU_SELECT_STORAGE:
                // Shown as a dialog under the tag storageSelector.
                new StorageSelectorFragment().show(getFragmentManager(), "storageSelector");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts a library update unless one (or another state-changing operation) is running.
     */
    public void refresh()
    {
        // Checks the last known network state; when offline, an alert is shown instead of starting
        // the update.
        if (!_networkUtils.isOnline())
        {
            AlertDialog.Builder builder = _alertUtils.createAlertBuilder();
            // With no builder available, the offline case returns without any message.
            if (builder != null)
            {
                builder.setMessage(R.string.error_network_unavailable)
                        .setPositiveButton(R.string.alert_option_ok, null)
                        .show();
            }
            return;
        }
        _libraryModel.update();
    }

    @Override
    public SignIn signIn(String username, String password)
    {
        // Sign-in goes through the library model, and its SignIn operation is handed back to the
        // caller.
        return _libraryModel.signIn(username, password);
    }

    private void syncViews()
    {
        // Model changes can arrive before onCreateView or after onDestroyView; with no views there
        // is nothing to update.
        if (_progressBar == null)
        {
            return;
        }
        // Only a running LibraryUpdate shows the bar. Any other operation, or none, hides it, so a
        // sign-in in progress shows no progress.
        boolean updating = _libraryModel.getCurrentStateChangingOperation() instanceof LibraryUpdate;
        _progressBar.setVisibility(updating ? View.VISIBLE : View.GONE);
        // The info view with its sign-in link shows only while the user is not authenticated.
        _libraryInfoView.setVisibility(_authenticationProvider.isAuthenticated() ? View.GONE : View.VISIBLE);
    }
}
