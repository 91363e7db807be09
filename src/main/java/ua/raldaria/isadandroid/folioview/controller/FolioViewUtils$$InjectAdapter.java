/*
 * Dagger binding that constructs FolioViewUtils through its no-argument @Inject constructor, under
 * the class-name key.
 */
package ua.raldaria.isadandroid.folioview.controller;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link Provider provider} implementation for instances with {@code @Inject}-annotated
 * constructors.
 */
public final class FolioViewUtils$$InjectAdapter extends Binding<FolioViewUtils> implements Provider<FolioViewUtils> {
  public FolioViewUtils$$InjectAdapter() {
    // The first argument is the key under which FolioViewUtils can be requested. The true flag
    // makes it a singleton, matching the @Singleton annotation on the class.
    super("ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", "members/ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", true, FolioViewUtils.class);
  }

  @Override
  public FolioViewUtils get() {
    // No members are injected here; the only injected field of FolioViewUtils is static and is set
    // by FolioViewUtils$$StaticInjection.
    return new FolioViewUtils();
  }

}
