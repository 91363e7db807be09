package ua.raldaria.isadandroid.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import ua.raldaria.isadandroid.R;

/**
 * A Progress Dialog for use during Sign In.
 */
public class AuthProgressDialog extends DialogFragment {
  /**
   * Set through setAuthFragment before the dialog is shown, and again after recreation; onCancel
   * uses it without a null check.
   */
  private AuthenticationFragment _fragment = null;

  /**
   * Constructs a cancelable, indeterminate progress dialog.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog progDialog = new ProgressDialog(getActivity());
    progDialog.setMessage(getResources().getString(R.string.signingIn));
    progDialog.setIndeterminate(true);
    progDialog.setCancelable(true);

    return progDialog;
  }

  /**
   * The dialog is cancelable, so back or cancel lands here and lets the owning fragment detach its
   * handler and clear its progress flag.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    _fragment.cleanupAfterDialog();
  }
  
  /**
   * Sets the reference to the AuthenticationFragment, so that this dialog
   * can properly clean itself up when necessary.
   */
  public void setAuthFragment(AuthenticationFragment frag) {
    // Called again from the new fragment after recreation, so a cancel reaches the live fragment,
    // not the old one.
    _fragment = frag;
  }
}
