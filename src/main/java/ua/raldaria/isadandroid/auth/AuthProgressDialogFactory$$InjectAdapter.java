/*
 * Supplies AuthProgressDialogFactory instances to Dagger. The class has no injected fields, so
 * this adapter needs no attach step and does no member injection.
 */
package ua.raldaria.isadandroid.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Dagger Injector Adapter for AuthProgressDialogFactory that simply
 * returns an AuthProgressDialogFactory.
 *
 */
public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements Provider<AuthProgressDialogFactory> {

  public AuthProgressDialogFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, which matches the @Singleton annotation on
    // the factory class.
    super("ua.raldaria.isadandroid.auth.AuthProgressDialogFactory", "members/ua.raldaria.isadandroid.auth.AuthProgressDialogFactory",
        true, AuthProgressDialogFactory.class);
  }

  @Override
  public AuthProgressDialogFactory get() {
    return new AuthProgressDialogFactory();
  }
}
