/*
 * Signs in and out through the library's own UI against the stub server's accounts, which
 * StubServerRule starts for each test. openSignIn starts LibraryActivity, clicks the first
 * clickable span of the sign_in text and keeps the "authDialog" fragment and its library model. It
 * then waits until the model holds two folios and runs no state-changing operation. submit and
 * error read the dialog it stores, so every test calls openSignIn first, directly or through
 * signInAsReader. signInAsReader entitles the reader account to Issue 2's product before the app
 * starts, then checks that folio stub-priced-2's entitlement type goes from empty to "integrator".
 */
package ua.raldaria.isadandroid.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ua.raldaria.isadandroid.LibraryActivity;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.StubServerRule;
import ua.raldaria.isadandroid.Views;
import ua.raldaria.isadandroid.library.model.LibraryModel;

/**
 * Signing in and out from the app's own start: the library info view's "Sign in" link opens the
 * sign-in dialog, which signs in against the stub server (accounts.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    @Rule public StubServerRule stub = new StubServerRule();

    /**
     * These fields are set by openSignIn and stay null until it runs.
     */
    private LibraryActivity _activity;
    private FragmentManager _fragments;
    private AuthenticationFragment _dialog;
    private LibraryModel _model;

    /** Starts the app, clicks the info view's "Sign in" link and waits out the library update. */
    private void openSignIn() throws Exception
    {
        _activity = Robolectric.setupActivity(LibraryActivity.class);
        _fragments = _activity.getFragmentManager();
        TextView link = (TextView) _activity.findViewById(R.id.sign_in);
        Spanned text = (Spanned) link.getText();
        // Calls the first clickable span's onClick with the link view, as a tap on the link text
        // would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        _dialog = (AuthenticationFragment) _fragments.findFragmentByTag("authDialog");
        assertTrue(_dialog.getDialog().isShowing());
        _model = _dialog._libraryModel;
        // The library's update starts with the activity. Waiting for both folios and for no
        // running operation lets each test start from a settled model.
        StubServerRule.idleUntil(() -> _model.getFolios().size() == 2 && _model.getCurrentStateChangingOperation() == null);
    }

    private void submit(String user, String password)
    {
        ((EditText) _dialog.getDialog().findViewById(R.id.auth_dialog_username_field)).setText(user);
        ((EditText) _dialog.getDialog().findViewById(R.id.auth_dialog_password_field)).setText(password);
        _dialog.getDialog().findViewById(R.id.auth_dialog_sign_in_button).performClick();
        // Runs the fragment transactions the click queued, so the progress dialog's presence can
        // be checked right away.
        _fragments.executePendingTransactions();
    }

    private String error()
    {
        return ((TextView) _dialog.getDialog().findViewById(R.id.auth_dialog_error_text_view)).getText().toString();
    }

    private void signInAsReader() throws Exception
    {
        // The entitlement must be on the server before sign-in asks for the account's
        // entitlements.
        stub.server.addEntitlement("reader@example.com", "com.example.stubmonthly.issue2");
        openSignIn();
        assertEquals("", _model.getFolios().get("stub-priced-2").getEntitlementType());
        submit("reader@example.com", "reader");
        // The dialog's fragment is removed only once sign-in has finished.
        StubServerRule.idleUntil(() -> _fragments.findFragmentByTag("authDialog") == null);
        assertEquals("integrator", _model.getFolios().get("stub-priced-2").getEntitlementType());
    }

    @Test
    public void emptyFieldShowsItsErrorAndStartsNothing() throws Exception
    {
        openSignIn();
        submit("", "");

        // Empty fields are rejected at once: the error text is set, no progress fragment is added
        // and the model starts no operation.
        assertEquals(_activity.getString(R.string.no_auth_id), error());
        assertNull(_fragments.findFragmentByTag("AuthProgressDialog"));
        assertNull(_model.getCurrentStateChangingOperation());
    }

    @Test
    public void wrongPasswordShowsItsErrorAfterTheProgressDialog() throws Exception
    {
        openSignIn();
        submit("reader@example.com", "wrong");
        // The progress fragment is shown as soon as the request starts, before the server's answer
        // arrives.
        assertNotNull(_fragments.findFragmentByTag("AuthProgressDialog"));

        // The error text stays empty until the failed answer is handled.
        StubServerRule.idleUntil(() -> error().length() > 0);
        assertEquals(_activity.getString(R.string.no_id_password_match), error());
        assertNull(_fragments.findFragmentByTag("AuthProgressDialog"));
        assertFalse(_model.isSignedIn());
    }

    @Test
    public void theRightAccountSignsInAndItsEntitlementsFollow() throws Exception
    {
        signInAsReader();

        assertTrue(_model.isSignedIn());
        // The info view with the "Sign in" link is hidden once the model is signed in.
        assertEquals(View.GONE, _activity.findViewById(R.id.library_info).getVisibility());
    }

    @Test
    public void theNewlyEntitledFolioShowsAfterSignIn() throws Exception
    {
        // Without a price or an entitlement, Issue 2 was not shown before.
        signInAsReader();

        // The new entitlement makes Issue 2's cover appear, offering Download.
        assertEquals("Download", Views.action(Views.cover(_activity, "Issue 2")));
    }

    @Test
    public void signOutRemovesTheAccountAndItsEntitlements() throws Exception
    {
        signInAsReader();
        // signOut must return a non-null value. The test then waits for the model's operation to
        // finish before checking the state.
        assertNotNull(_model.signOut());
        StubServerRule.idleUntil(() -> _model.getCurrentStateChangingOperation() == null);

        assertFalse(_model.isSignedIn());
        assertEquals("", _model.getFolios().get("stub-priced-2").getEntitlementType());
        // With the account gone, the entitlement type is empty again and the info view is visible
        // again.
        assertEquals(View.VISIBLE, _activity.findViewById(R.id.library_info).getVisibility());
    }
}
