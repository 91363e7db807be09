package ua.raldaria.isadandroid.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} injects the dependencies of {@code ua.raldaria.isadandroid.utils.StorageLocationFactory}, and can inject fields and methods of {@code ua.raldaria.isadandroid.utils.StorageLocationFactory}.
 */
public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {

  public StorageLocationFactory$$InjectAdapter() {
    // A singleton binding; since the constructor is empty, get() needs no member injection.
    super("ua.raldaria.isadandroid.utils.StorageLocationFactory", "members/ua.raldaria.isadandroid.utils.StorageLocationFactory", true, StorageLocationFactory.class);
  }

  /**
   * Returns a fully injected instance of {@code ua.raldaria.isadandroid.utils.StorageLocationFactory}.
   * Injects any members annotated with {@code @Inject}.
   */
  @Override
  public StorageLocationFactory get() {
    // No dependencies, so the plain constructor is enough.
    return new StorageLocationFactory();
  }
}
