package ua.raldaria.isadandroid.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A factory for creating instances of AuthProgressDialog.
 */
@Singleton
public class AuthProgressDialogFactory {
  @Inject
  public AuthProgressDialogFactory() {}
  
  /**
   * Every call returns a new dialog; the caller must set its fragment before showing it.
   */
  public AuthProgressDialog createAuthProgressDialog() {
    return new AuthProgressDialog();
  }
}
