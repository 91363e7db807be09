/*
 * Copies the SignalFactory from the object graph into SignalingHashMap's static field. attach must
 * be called before inject, because attach supplies the binding that inject resolves.
 */
package ua.raldaria.isadandroid.signal.collection;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingHashMap$$StaticInjection extends StaticInjection {
  private Binding<ua.raldaria.isadandroid.signal.SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    // Requested on behalf of SignalingHashMap, so linking errors name that class.
    _signalFactory = (Binding<ua.raldaria.isadandroid.signal.SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", ua.raldaria.isadandroid.signal.collection.SignalingHashMap.class);
  }

  @Override
  public void inject() {
    // This must complete before any map is built, since each map creates its signals from this
    // static field.
    ua.raldaria.isadandroid.signal.collection.SignalingHashMap._signalFactory = _signalFactory.get();
  }
}
