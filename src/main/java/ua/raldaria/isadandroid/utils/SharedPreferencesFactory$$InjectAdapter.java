package ua.raldaria.isadandroid.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} injects the dependencies of {@code ua.raldaria.isadandroid.utils.SharedPreferencesFactory}, and can inject fields and methods of {@code ua.raldaria.isadandroid.utils.SharedPreferencesFactory}.
 */
public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory> implements Provider<SharedPreferencesFactory> {

  public SharedPreferencesFactory$$InjectAdapter() {
    // Passing true marks this binding as a singleton. There are no fields, so get() needs no
    // member injection.
    super("ua.raldaria.isadandroid.utils.SharedPreferencesFactory", "members/ua.raldaria.isadandroid.utils.SharedPreferencesFactory", true, SharedPreferencesFactory.class);
  }

  /**
   * Returns a fully injected instance of {@code ua.raldaria.isadandroid.utils.SharedPreferencesFactory}.
   * Injects any members annotated with {@code @Inject}.
   */
  @Override
  public SharedPreferencesFactory get() {
    // The constructor has no dependencies, so nothing is injected after construction.
    return new SharedPreferencesFactory();
  }
}
