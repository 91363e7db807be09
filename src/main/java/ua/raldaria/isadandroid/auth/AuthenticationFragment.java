package ua.raldaria.isadandroid.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.Operation;
import ua.raldaria.isadandroid.library.operation.OperationState;
import ua.raldaria.isadandroid.library.operation.SignIn;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.utils.NetworkUtils;
import ua.raldaria.isadandroid.utils.UriUtils;

/**
 * An Auth UI view asking for the user's presumably unique ID for this application and a password.
 */
public class AuthenticationFragment extends DialogFragment {
  /**
   * These fields stay null until onAttach injects them, so nothing below may run before onAttach.
   */
  @Inject LibraryModel _libraryModel;
  @Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
  @Inject AuthProgressDialogFactory _authProgressDialogFactory;
  @Inject NetworkUtils _networkUtils;
  @Inject SettingsService _settingsService;
  @Inject ExternalIntentHandler _externalIntentHandler;

  private View _view = null;
  /**
   * Maps an EditText view ID to the error-clearing watcher now registered on it. There is at most
   * one per field, and only the username and password fields use it, hence the capacity of 2.
   */
  private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers = new SparseArray<ErrorClearingTextWatcher>(2);
  /**
   * Saved to the bundle so that after recreation onResume knows a progress dialog fragment was
   * left showing and reconnects to it.
   */
  private boolean progressDialogShowing = false;
  /**
   * Created in onCreateDialog; the listeners, onResume and onPause all rely on it being set there.
   */
  private AuthenticationHandler _handler = null;
  
  /**
   * An OnClickListener used for the "Forgot Password" link.
   */
  private View.OnClickListener _forgotPasswordListener = new View.OnClickListener() {
    /**
     * Fires the URL off to the ExternalIntentHandler as the event occurs.
     */
    public void onClick(View v) {
      // The URL is read at click time; connectWebLink hides this link when the key is missing or
      // has no scheme, so a click means the setting was present.
      Uri uri = Uri.parse(_settingsService.getString("SignInUi/ForgotPasswordUrl"));
      _externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
    }
  };
  
  /**
   * An OnClick listener used to popup the "Create an Account" web page.
   */
  private View.OnClickListener _createAccountListener = new View.OnClickListener() {
    /**
    * Fires the URL off to the ExternalIntentHandler as the event occurs.
    */
   public void onClick(View v) {
     Uri uri = Uri.parse(_settingsService.getString("SignInUi/CreateAccountUrl"));
     _externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
   }
 };
 
 /**
  * An OnClickListener for the "Sign In" button.  Starts the authentication
  * attempt.
  */
  private View.OnClickListener _signInButtonClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      _handler.handleAuthentication();
    }
  };
  
  /**
   * A handler for the "Done" button on the on-screen keyboard.  Attempts to 
   * submit the auth data.
   */
  private TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener() {
    /**
     * Catches the "Enter" key press, and submits the auth data along with
     * that OK.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {            
      // The event is null for soft-keyboard actions, so Done is matched by actionId and a hardware
      // Enter by key code. Returning false leaves the event unconsumed.
      if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          _handler.handleAuthentication();
      }
      return false;
    }
  };
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    
    // Assumes the application context is MainApplication. Injection must happen here, before
    // onCreateDialog uses the injected factories.
    MainApplication application = (MainApplication)activity.getApplicationContext();
    application.getApplicationGraph().inject(this);
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    
    builder.setTitle(this.getResources().getString(R.string.auth_title));

    builder.setIcon(R.drawable.sign_in_lock_48);    
    
    // The handler gets the current activity as its sign-in handler only when it implements
    // ISignInHandler; otherwise it gets null.
    ISignInHandler signInHandler = (MainApplication.getCurrentActivity() instanceof ISignInHandler) ? (ISignInHandler) MainApplication.getCurrentActivity(): null;
    _handler = _authenticationHandlerFactory.createAuthenticationHandler(this, signInHandler);
    
    // Inflated with no parent because setView hands it to the AlertDialog's own container.
    _view = getActivity().getLayoutInflater().inflate(R.layout.auth_dialog, null);
    
    ((Button)_view.findViewById(R.id.auth_dialog_sign_in_button)).setOnClickListener(_signInButtonClickListener);

    ((EditText)_view.findViewById(R.id.auth_dialog_password_field)).setOnEditorActionListener(_doneButtonHandler);

    // Each link is hidden when its setting is absent or unusable.
    connectWebLink(R.id.auth_dialog_forgot_password_textview, "SignInUi/ForgotPasswordUrl", _forgotPasswordListener);
    connectWebLink(R.id.auth_dialog_create_account_textview, "SignInUi/CreateAccountUrl", _createAccountListener);

    // Error texts are stored under their field's view ID as a string key, the format written in
    // onSaveInstanceState.
    if (savedInstanceState != null) {
      // If onCreate got a Bundle, it had errors that needed persisting.
      restoreTextWatchers(savedInstanceState);
      if (savedInstanceState.getBoolean("progressDialogShowing")) {
        progressDialogShowing = true;
      }

    }
    
    builder.setView(_view);
    Dialog dialog = builder.create();
    // Pan mode moves the window so the soft keyboard does not cover the focused field.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }
  
  @Override
  public void onResume() {
    super.onResume();

    // Checked again on every resume, so the no-network message appears or clears as connectivity
    // changes.
    validateNetwork();

    // Validation runs when a field loses focus; an empty field shows an error tied to that field
    // only.
    EditText editText = (EditText)_view.findViewById(R.id.auth_dialog_username_field);
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          validateAuthIdInput();
        }
      }
    });
    
    editText = (EditText)_view.findViewById(R.id.auth_dialog_password_field);
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          validatePasswordInput();
        }
      }
    });
    
    // The restored progress dialog fragment still refers to the old fragment instance, so it is
    // pointed at this one.
    if (progressDialogShowing) {
      // Inform the dialog that we're a fresh Fragment.
      AuthProgressDialog dialog = (AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog");
      // The tag must match the one used in showProgressDialog.
      dialog.setAuthFragment(this);
      
      Operation currentOperation = _libraryModel.getCurrentStateChangingOperation();
      // If the currentOperation is a SignIn and it hasn't failed, reattach the handler.
      if ((currentOperation instanceof SignIn) && (currentOperation.getState() != OperationState.FAILED)) {
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth In Progress.");
        _handler.attach();
      } else {
        // Otherwise the sign-in is over, so respond as if it just finished.
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth Complete.");
        // The sign-in finished while no handler was attached. Passing null dismisses on success;
        // otherwise it shows the ID/password mismatch message.
        dismissDialog();
        _handler.respondToAuthentication(null);          
      }
  
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    
    // Each field's error text is stored under its ID as a string; a field with ID 42 is stored
    // under the key "42".
    for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
      int viewId = _viewsWithTextWatchers.keyAt(i);
      String bundleEntryId = Integer.toString(viewId);
      String errorMsg = _viewsWithTextWatchers.get(viewId).getErrorText();
      outState.putString(bundleEntryId, errorMsg);
    }
    // Written only when true, since getBoolean returns false for an absent key.
    if (progressDialogShowing) {
      outState.putBoolean("progressDialogShowing", true); 
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();
    // Paired with attach; onResume reattaches only while a progress dialog is showing.
    _handler.detach();
  }
  
  /**
   * Gets and returns the authentication ID from the view.
   * 
   * @return the user's unique identifier for this application
   */
  public String getAuthId() {
    return ((EditText)_view.findViewById(R.id.auth_dialog_username_field)).getText().toString();
  }
  
  /**
   * Gets and returns the authentication password from the view.
   * 
   * @return the user's password
   */
  public String getPassword() {
    return ((EditText)_view.findViewById(R.id.auth_dialog_password_field)).getText().toString();
  }

  /**
   * Displays an error if there are no errors already visible.
   * @param errorText
   * @return true if the given error was displayed, false otherwise
   */
  public boolean showError(String errorText) {
    TextView errorTextView = ((TextView)_view.findViewById(R.id.auth_dialog_error_text_view));
    // The first error wins. A later one is dropped and false is returned, so callers add no
    // watcher for it.
    if (errorTextView.getText() == null || errorTextView.getText().length() < 1) { // don't replace a pre-existing error message
      errorTextView.setText(errorText);
      return true;
    }
    return false;
  }
  
  /**
   * if a given error is displayed, clear it
   * @param errorText
   */
  public boolean clearError(String errorText) {
    TextView errorTextView = ((TextView)_view.findViewById(R.id.auth_dialog_error_text_view));
    boolean clearSuccessful = false;
    // Clears only when exactly this text is shown, so an unrelated error stays.
    if (errorTextView.getText() != null && errorTextView.getText().equals(errorText)) {
      errorTextView.setText("");
      clearSuccessful = true;
    }
    return clearSuccessful;
  }

  /**
   * if any error is displayed, clear it
   */
  public boolean clearError() {
    boolean anyErrorDisplayed = false;
    TextView errorTextView = ((TextView)_view.findViewById(R.id.auth_dialog_error_text_view));
    // Watcher removal is posted to each field, so it happens after this method returns; the map
    // entries are left in place.
    if (errorTextView.getText() != null && errorTextView.getText().length() > 0) {
      anyErrorDisplayed = true;
      errorTextView.setText("");
      for (int i = 0; i < _viewsWithTextWatchers.size(); i++) {
        int viewId = _viewsWithTextWatchers.keyAt(i);
        removeTextWatcher(viewId, _viewsWithTextWatchers.get(viewId));
      }
    }
    return anyErrorDisplayed;
  }
  
  /**
   * Shows the given error message in the default location.
   * In addition, this error message will disappear when the user modifies user text in either
   * the username or password fields.
   * 
   * @param errorText the error text to display
   * 
   * @see AuthenticationFragment#showError
   * @see AuthenticationFragment#showTransientError(String, int)
   */
  public void showTransientError(String errorText) {
    // Watchers are attached only if this text was actually displayed, so a dropped error never
    // triggers clearing of another.
    if (showError(errorText)) {
      addClearingTextWatcher(R.id.auth_dialog_username_field, errorText);
      addClearingTextWatcher(R.id.auth_dialog_password_field, errorText);
    }
  }
  
  /**
   * Shows the given error message in the default location.
   * In addition, this error message will disappear when the user modifies user text in the
   * field associated with the view ID that has been passed in
   * 
   * @param errorText the error text to display
   * @param fieldIdToClear the view ID of the field associated with the error we are displaying
   * 
   * @see AuthenticationFragment#showError
   * @see AuthenticationFragment#showTransientError(String)
   */
  public void showTransientError(String errorText, int fieldIdToClear) {
    if (showError(errorText)) {
      addClearingTextWatcher(fieldIdToClear, errorText);
    }
  }
  
  /**
   * if the given error is visible, clear it; conditionally remove the text changed listener associated
   * with the given EditText view
   * 
   * @param fieldIdToClear
   */
  public void clearTransientError(int fieldIdToClear, ErrorClearingTextWatcher textWatcher, String errorText) {
      // The map entry and the watcher are dropped only when this watcher's own text was still the
      // one shown.
      if (clearError(errorText)) {
        _viewsWithTextWatchers.delete(fieldIdToClear);
        removeTextWatcher(fieldIdToClear, textWatcher);
      }
  }
  
  /**
   * validate the input for the auth id field
   * 
   * @return true if auth id input is valid, false otherwise
   */
  public boolean validateAuthIdInput() {
    // Only null or empty counts as invalid; whitespace alone passes.
    boolean isValid = !Strings.isNullOrEmpty(((EditText)_view.findViewById(R.id.auth_dialog_username_field)).getText().toString());
    if (!isValid) {
      showTransientError(getResources().getString(R.string.no_auth_id), R.id.auth_dialog_username_field);
    }
    return isValid;
  }
  
  /**
   * validate the input for the password field
   * 
   * @return true if password input is valid, false otherwise
   */
  public boolean validatePasswordInput() {
    String password = getPassword();
    // Any non-empty password passes, including one of only spaces.
    boolean isValid = (password != null && password.length() > 0);
    if (!isValid) {
      showTransientError(getResources().getString(R.string.no_password), R.id.auth_dialog_password_field);
    }
    return isValid;
  }

  /**
   * validate input for network connectivity
   * 
   * @return true if network connectivity is present, false otherwise
   */
  public boolean validateNetwork() {
    String noNetworkMessage = getResources().getString(R.string.no_network);
    boolean isValid = _networkUtils.isOnline();
    if (!isValid) {
      // showError keeps an existing error, so this message stays hidden while another error is
      // shown.
      showError(noNetworkMessage);
    } else {
      // Removes only the no-network text and leaves any other error in place.
      clearError(noNetworkMessage);
    }
    return isValid;
  }
  
  public void showProgressDialog() {
    // A new dialog each time; its tag must match the one looked up in onResume and dismissDialog.
    AuthProgressDialog progress = _authProgressDialogFactory.createAuthProgressDialog();
    progress.setAuthFragment(this); // Instantiate a FRESH AuthProgressDialog with a handle to this AuthenticationFragment.
    progress.show(getFragmentManager(), "AuthProgressDialog");
    // Set after show so that onSaveInstanceState records it and onResume can reconnect.
    progressDialogShowing = true;
    DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", progress.toString());
  }
  
  public void dismissDialog() {
    // Null when no dialog was shown or it is already gone; cleanup runs in either case.
    AuthProgressDialog progress = (AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog");
    if (progress != null) {
      progress.dismiss();
    } else {
      DpsLog.i(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no dialog was found to dismiss.");
    } 
    
    cleanupAfterDialog();
  }
  
  /**
   * Also reached from AuthProgressDialog.onCancel, so cancelling the spinner stops listening
   * without waiting for the sign-in to end.
   */
  public void cleanupAfterDialog() {
    // Call detach, now that we're done blocking signals, and this dialog is no more.
    _handler.detach();
    progressDialogShowing = false;
  }  
  /**
   * restore any relevant text watchers using the data stored in the given bundle
   * 
   * @param savedInstanceState
   */
  private void restoreTextWatchers(Bundle savedInstanceState) {
    restoreTextWatcher(savedInstanceState, R.id.auth_dialog_username_field);
    restoreTextWatcher(savedInstanceState, R.id.auth_dialog_password_field);
  }
  
  /**
   * if there is any data in the bundle associated with the given view ID's associated text watcher
   * then recreate that text watcher
   * 
   * @param savedInstanceState
   * @param viewId
   */
  private void restoreTextWatcher(Bundle savedInstanceState, int viewId) {
    // The key format must match the one written in onSaveInstanceState.
    String bundleEntryId = Integer.toString(viewId);
    String errorText = savedInstanceState.getString(bundleEntryId);
    if (errorText != null) {
      addClearingTextWatcher(viewId, errorText);
    }
  }

  /**
   * Adds an error-clearing text watcher to the EditText with the given view ID.
   * 
   * @param viewId
   * @param errorText
   */
  private void addClearingTextWatcher(int viewId, String errorText) {
    EditText errorProducingText = ((EditText)_view.findViewById(viewId));
    addClearingTextWatcherToView(errorProducingText, errorText);
  }
  
  private void addClearingTextWatcherToView(EditText view, String errorText) {
    // The new watcher is added before the old one is removed, and that removal is posted, so both
    // are registered until the view's queue runs.
    ErrorClearingTextWatcher textWatcher = new ErrorClearingTextWatcher(this, view.getId(), errorText);
    view.addTextChangedListener(textWatcher);

    // Replace any text watcher previously registered for this view.
    ErrorClearingTextWatcher existingTextWatcher = _viewsWithTextWatchers.get(view.getId());
    if (existingTextWatcher != null) {
      removeTextWatcher(view.getId(), existingTextWatcher);
      DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", view.getId(), errorText);
    }
    _viewsWithTextWatchers.put(view.getId(), textWatcher);
  }
  
  private void removeTextWatcher(final int editTextId, final ErrorClearingTextWatcher textWatcher) {
    // The view is looked up now; only the removal itself is deferred.
    final EditText foundView = ((EditText) _view.findViewById(editTextId));

    final Runnable twRemover = new Runnable() {
      public void run() {
        foundView.removeTextChangedListener(textWatcher);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editTextId, textWatcher.getErrorText());
      }
    };
    
    // Runs later on the UI thread through the view's queue, so the listener is still registered
    // when this method returns.
    foundView.post(twRemover);
  }
  
  /**
   * Attempts to connect a URL with a TextView widget.  If the URL cannot be
   * found in the settings, it makes the associated TextView
   * invisible, allowing us to remove entire features from the UI by just
   * editing the config file.
   * @param textViewId the ID of the TextView widget to associate it with
   * @param configUrlName what to look for in the config file
   * @param listener who is listening for a click event
   */
  private void connectWebLink(int textViewId, String configUrlName, View.OnClickListener listener) {
    TextView textView = (TextView)_view.findViewById(textViewId);
    String webAddress = _settingsService.getString(configUrlName);
    // A missing setting hides the link, so a feature can be turned off in configuration.
    if (webAddress != null) {
      URI uri = null;
      try {
        uri = UriUtils.stringToJavaUri(webAddress);
      } catch (URISyntaxException e) {
        DpsLog.w(DpsLogCategory.AUTHENTICATION, e,
            "unable to parse a valid URL from the text in the configuration file: %s", webAddress);
      }
      // A relative value such as "help/forgot" parses but has no scheme, so its link is hidden
      // too.
      if (uri != null && uri.getScheme() != null) {
        // we were able to parse a URI and knew its scheme
        textView.setOnClickListener(listener);
      } else {
        // it either couldn't be parsed or had no scheme
        textView.setVisibility(View.GONE);
      }
    } else {
      textView.setVisibility(View.GONE); // it wasn't there
    }
  }
}
