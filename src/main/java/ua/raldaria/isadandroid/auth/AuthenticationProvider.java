package ua.raldaria.isadandroid.auth;

import ua.raldaria.isadandroid.signal.Signal;

/**
 * The contract for a sign-in back end: attempt authentication, report the current state, log out
 * and announce state changes.
 */
public interface AuthenticationProvider {

  /**
   * Makes an attempt to authenticate using the given parameters.
   * @param authId A profile-identifier such as a username.
   * @param password A password/passphrase.
   * @param deviceName The name of the device signing in, or null.
   * @return true if this authentication attempt was successful.
   * @throws Exception for an explanation of the failure.
   */
  boolean authenticate(String authId, String password, String deviceName) throws Exception;
  
  /**
   * Checks to see if we've successfully authenticated.
   * @return true if authenticated
   */
  boolean isAuthenticated();
  
  /**
   * Logs out.
   */
  void logout();
  
  /**
   * Dispatches when the authentication state changes; isAuthenticated gives the current state at
   * any time.
   */
  Signal<Boolean> getAuthenticationChangedSignal();
}
