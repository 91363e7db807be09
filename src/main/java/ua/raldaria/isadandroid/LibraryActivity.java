package ua.raldaria.isadandroid;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import javax.inject.Inject;

import ua.raldaria.isadandroid.auth.AuthProgressDialogFactory;
import ua.raldaria.isadandroid.auth.AuthenticationFragment;
import ua.raldaria.isadandroid.auth.AuthenticationHandlerFactory;
import ua.raldaria.isadandroid.auth.ISignInHandler;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.SignIn;
import ua.raldaria.isadandroid.purchasing.PurchasingActivity;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.AssetUtils;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.utils.NetworkUtils;

/**
 * LibraryActivity hosts either a NativeLibraryFragment or HtmlLibraryFragment depending on
 * whether the HTML library is available.
 */
public class LibraryActivity extends PurchasingActivity implements ISignInHandler
{
    /**
     * All fields are package-visible so the generated adapter can set them.
     */
    @Inject DeviceUtils _deviceUtils;
    @Inject LibraryModel _libraryModel;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject NetworkUtils _networkUtils;
    @Inject SettingsService _settingsService;
    @Inject AssetUtils _assetUtils;

    /**
     * Signals hold their handlers weakly, so the pending sign-in retry is kept here until it runs.
     */
    private Signal.Handler _retrySignInHandler;

    public LibraryActivity()
    {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Do not set up the activity if it was started as a new task without being the task root;
        // finish it instead.
        if (!isTaskRoot()
                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK)
        {
            // Only the launch is refused; the task that already contains this activity keeps
            // running.
            DpsLog.w(DpsLogCategory.ACTIVITY, "FolioActivity should only launch as the root activity. Finishing.");
            finish();
        }
        else
        {
            _deviceUtils.setOrientationFromManifestLock(this);
            super.setContentView(R.layout.activity_library);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // A fragment restored by the framework is reused; a new one is chosen only on first
            // creation.
            Fragment fragment = getFragmentManager().findFragmentByTag(
                    "libraryFragmentTag");
            if (fragment == null)
            {
                // The choice depends only on whether the HTML library asset exists.
                if(isHTMLLibraryEnabled())
                {
                    fragment = new HtmlLibraryFragment();
                }
                else
                {
                    fragment = new NativeLibraryFragment();
                }
            }
            // Replace keeps exactly one fragment with this tag in the content frame.
            transaction.replace(R.id.content_frame, fragment, "libraryFragmentTag");
            transaction.commit();
        }
    }

    public void showAuthentication()
    {
        // The tag check stops a second dialog from stacking when this is called repeatedly.
        if(getFragmentManager().findFragmentByTag("authDialog") == null)
        {
            AuthenticationFragment authFragment = new AuthenticationFragment();
            authFragment.show(getFragmentManager(), "authDialog");
            // Runs the show transaction now so the tag check on the next call already sees the
            // dialog.
            getFragmentManager().executePendingTransactions();
        }
    }

    public boolean shouldDisableNativeAlert()
    {
        // Native alerts are disabled while the HTML library is in use
        return isHTMLLibraryEnabled();
    }

    private boolean isHTMLLibraryEnabled()
    {
        return _assetUtils.isHtmlLibraryAvailable();
    }

    @Override
    public SignIn signIn(final String username, final String password)
    {
        // Null means another state-changing operation is running and the sign in was not started.
        SignIn signIn = null;
        Fragment libraryFragment = getFragmentManager().findFragmentByTag("libraryFragmentTag");

        // use the pass-through sign in if the library fragment implements ISignInHandler and
        // handle sign in directly if not.
        if (libraryFragment instanceof ISignInHandler)
        {
            signIn = ((ISignInHandler) libraryFragment).signIn(username, password);
        }
        else
        {
            signIn = _libraryModel.signIn(username, password);
        }

        if (signIn == null)
        {
            // There is an existing StateChangingOperation in progress, so retry the sign in
            // as soon as it is removed.
            _libraryModel.getCurrentStateChangingOperation().getRemovedSignal().addOnce(
                            _retrySignInHandler = new Signal.Handler()
                            {
                                @Override
                                public void onDispatch(Object operation)
                                {
                                    LibraryActivity.this.signIn(username, password);
                                }
                            });
        }

        // Callers may receive null even though a retry has been scheduled.
        return signIn;
    }
}
