/*
 * Registers how a fresh SignalingHashMap is built on request. The maps are not singletons, and
 * they depend on the static factory having already been injected.
 */
package ua.raldaria.isadandroid.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code SignalingHashMap}
 */
public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap> implements Provider<SignalingHashMap> {
  public SignalingHashMap$$InjectAdapter() {
    super("ua.raldaria.isadandroid.signal.collection.SignalingHashMap<K, V>", "members/ua.raldaria.isadandroid.signal.collection.SignalingHashMap", false, ua.raldaria.isadandroid.signal.collection.SignalingHashMap.class);
  }

  @Override public SignalingHashMap get() {
    // The map's field initializers read the static factory, so static injection has to happen
    // before this runs.
    return new SignalingHashMap();
  }

}
