package ua.raldaria.isadandroid.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.library.model.LibraryModel;

/**
 * A handler for dependency injection of an AuthenticationHandler, plus a factory
 * for new ones.
 */
@Singleton
public class AuthenticationHandlerFactory {
  /**
   * Set by field injection after construction, so createAuthenticationHandler must not run before
   * injection.
   */
  @Inject LibraryModel _libraryModel;
  
  @Inject
  public AuthenticationHandlerFactory () {
    
  }
  
  /**
   * Creates a new AuthenticationHandler associated with this factory's 
   * LibraryModel and the given AuthenticationFragment.
   * 
   * @param authFragment the authentication fragment which the new handler 
   * is being created for
   * @return a new AuthenticationHandler
   */
  public AuthenticationHandler createAuthenticationHandler(AuthenticationFragment authFragment, ISignInHandler signInHandler) {
    // A new handler on every call; onCreateDialog makes one each time the dialog is recreated, all
    // sharing this model.
    return new AuthenticationHandler(authFragment, _libraryModel, signInHandler);
  }
}
