/*
 * Lets the Dagger graph construct PersistenceUtils through its no-argument constructor; having no
 * dependencies, it overrides neither attach nor getDependencies.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils>
    implements Provider<PersistenceUtils> {
  public PersistenceUtils$$InjectAdapter() {
    super("ua.raldaria.isadandroid.library.operation.PersistenceUtils", "members/ua.raldaria.isadandroid.library.operation.PersistenceUtils", true, PersistenceUtils.class);
  }

  @Override public PersistenceUtils get() {
    return new PersistenceUtils();
  }

}
