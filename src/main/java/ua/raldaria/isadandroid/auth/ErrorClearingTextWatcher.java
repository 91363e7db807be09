package ua.raldaria.isadandroid.auth;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

/**
 * A text watcher that uses an auth fragment to notify when the content
 * of the TW is updated, so the fragment can update errors accordingly.
 */
public class ErrorClearingTextWatcher implements TextWatcher {
    private String _errorText = null;
    private int _myViewId = View.NO_ID;

    private AuthenticationFragment _authFragment = null;

    /**
     * authFragment must be non-null: afterTextChanged calls it on every edit without a check.
     */
    public ErrorClearingTextWatcher(AuthenticationFragment authFragment, int viewId, String errorText) {
        _authFragment = authFragment;
        _myViewId = viewId;
        _errorText = errorText;
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].",
                 _myViewId, _errorText);
    }

    @Override
    public void onTextChanged(CharSequence chars, int start, int before, int count) {
        // do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence chars, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every change to the text, including changes made in code. The watcher passes
        // itself with its view ID and error text, so the fragment can tell which watcher fired.
        _authFragment.clearTransientError(_myViewId, this, _errorText);
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].",
                 _myViewId, _errorText);
    }

    public String getErrorText() {
        return _errorText;
    }
}
