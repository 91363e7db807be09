package ua.raldaria.isadandroid.auth;

import java.util.List;

import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.Operation;
import ua.raldaria.isadandroid.library.operation.SignIn;
import ua.raldaria.isadandroid.model.PropertyChange;
import ua.raldaria.isadandroid.signal.Signal;

/**
 * Detects if the sign-in operation has completed, regardless of if the screen has been
 * rotated.
 * 
 */
public class AuthenticationHandler {
  private final LibraryModel _libraryModel;
  private final AuthenticationFragment _authFragment;
  private final ISignInHandler _signInHandler;

  
  /**
   * Gets called on completion of the SignIn Operation.
   */   
  private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>() {
    @Override
    public void onDispatch(final Operation<Void> signInOp) {
      final Throwable throwable = signInOp.getThrowable();
      // The signal may dispatch off the main thread, so the UI response is posted to it. The
      // throwable is captured first, before the post.
      _authFragment.getActivity().runOnUiThread(new Runnable() {
        public void run() {
          respondToAuthentication(throwable);                  
        }
      });
    }
  };
  
  /**
   * Notified when the LibraryModel changes, so that a signInDoneHandler
   * can be directly added to the operation, rather than Model.
   */   
  private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
    @Override
    public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
      for (PropertyChange<LibraryModel> change : changes) {
        // Only this property matters. addOnce registers on each new SignIn's done signal, so the
        // handler fires at most once per operation.
        if (change.getPropertyName().equals("currentStateChangingOperation")) {
          Operation currentOp = _libraryModel.getCurrentStateChangingOperation();
          if (currentOp instanceof SignIn) {
            ((SignIn) currentOp).getWorkDoneSignal().addOnce(_signInDoneHandler);
          }
        }
      }
    }
  };
  
  /**
   * Creates a new AuthenticationHandler with the given LibraryModel and
   * AuthenticationFragment.
   * 
   * @param authFragment The fragment that this handler should be connected to.
   * @param libModel The LibraryModel that will have its SignIn completed.
   * @param signInHandler The handler that performs the sign-in.
   */
  protected AuthenticationHandler(AuthenticationFragment authFragment, LibraryModel libModel, ISignInHandler signInHandler) {
    DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");
    // Only the fragment is checked; libModel and signInHandler are stored as given.
    if (authFragment == null) {
      throw new IllegalArgumentException("AuthenticationHandler must be created with a non-null AuthenticationFragment");
    }
    _authFragment = authFragment;
    _libraryModel = libModel;
    _signInHandler = signInHandler;
  }
  
  /**
   * Handles authentication attempt and shows the appropriate UI tweaks
   */
  public void handleAuthentication(){
    // in case visible errors persist or are created asychronously with text changes, but should not persist with dialog
    _authFragment.clearError();
    
    // don't continue if there is no network or the input is invalid
    if (_authFragment.validateNetwork() && _authFragment.validateAuthIdInput() && _authFragment.validatePasswordInput()) {
      // The dialog is shown and the handler attached before signIn starts, so the model change
      // that installs the SignIn operation is not missed.
      _authFragment.showProgressDialog();
      attach();
      _signInHandler.signIn(_authFragment.getAuthId(), _authFragment.getPassword());
    }
  }
  
  /**
   * Attaches this handler to the signals necessary in order to detect the completion of a SignIn request.
   */
  public void attach() {
    _libraryModel.getChangedSignal().add(_changeHandler);
    DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");
  }
  
  /**
   * Detaches this handler from any Signals it may be attached to.
   */
  public void detach() {
    DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");
    // addOnce registered directly on the SignIn's signal, so removing from the model alone would
    // leave that registration in place.
    _libraryModel.getChangedSignal().remove(_changeHandler);
    
    // Remember to kill similar signals on the operations themselves.
    Operation currentOp = _libraryModel.getCurrentStateChangingOperation();
    if (currentOp instanceof SignIn) {
      ((SignIn) currentOp).getWorkDoneSignal().remove(_signInDoneHandler);
    }
  }
  
  /**
   * Dismisses the fragment on a successful sign-in; otherwise explains the
   * problem to the user so that they can take a new attempt.
   * @param throwable the failure of the SignIn Operation, or null.
   */
  public void respondToAuthentication(Throwable throwable) {
    // operation complete, it is safe to dismiss the dialog
    _authFragment.dismissDialog();
    
    // Success is judged by model state, not by the throwable; a null throwable without a sign-in
    // gives the ID/password mismatch message.
    if (_libraryModel.isSignedIn()) {
      _authFragment.dismiss();
    } else if (throwable instanceof ViewerException && ((ViewerException)throwable).temporary) {
      // temporary errors are those that may be fixed with a retry.
      _authFragment.showTransientError(_authFragment.getResources().getString(R.string.auth_error_temporary));
    } else {
      // other errors are assumed to be sign-in specific.
      _authFragment.showTransientError(_authFragment.getResources().getString(R.string.no_id_password_match));
    }
    
    // Stops listening until the next attempt calls attach again.
    detach();
  }
}
