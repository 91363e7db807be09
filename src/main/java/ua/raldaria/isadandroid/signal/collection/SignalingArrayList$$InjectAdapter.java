/*
 * Registers how a fresh SignalingArrayList is built when one is requested. Each request gets a new
 * instance, and its signals rely on the factory that the static injection has already set.
 */
package ua.raldaria.isadandroid.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code SignalingArrayList}
 */
public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList> implements Provider<SignalingArrayList> {
  public SignalingArrayList$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so every get call yields a separate
    // list with its own signals.
    super("ua.raldaria.isadandroid.signal.collection.SignalingArrayList<E>", "members/ua.raldaria.isadandroid.signal.collection.SignalingArrayList", false, ua.raldaria.isadandroid.signal.collection.SignalingArrayList.class);
  }

  @Override public SignalingArrayList get() {
    // The field initializers call the static factory, so this must run after
    // SignalingArrayList$$StaticInjection.inject; otherwise construction fails.
    return new SignalingArrayList();
  }

}
