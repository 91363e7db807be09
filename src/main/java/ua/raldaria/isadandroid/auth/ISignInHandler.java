/*
 * Contract for starting a sign-in from a user name and password.
 */
package ua.raldaria.isadandroid.auth;

import ua.raldaria.isadandroid.library.operation.SignIn;

public interface ISignInHandler {
    SignIn signIn(String userName, String password);
}
