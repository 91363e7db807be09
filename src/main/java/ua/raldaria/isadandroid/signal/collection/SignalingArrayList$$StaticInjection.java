/*
 * Fills the static SignalFactory field of SignalingArrayList from the object graph. attach must
 * run first to obtain the factory binding, and inject then copies the resolved factory into the
 * static field that every list instance uses.
 */
package ua.raldaria.isadandroid.signal.collection;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class SignalingArrayList$$StaticInjection extends StaticInjection {
  private Binding<ua.raldaria.isadandroid.signal.SignalFactory> _signalFactory;

  @Override
  public void attach(Linker linker) {
    // Requests the binding on behalf of SignalingArrayList, so a missing factory is reported
    // against that class.
    _signalFactory = (Binding<ua.raldaria.isadandroid.signal.SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", ua.raldaria.isadandroid.signal.collection.SignalingArrayList.class);
  }

  @Override
  public void inject() {
    // Must run before any SignalingArrayList is constructed, since the list's field initializers
    // read this static.
    ua.raldaria.isadandroid.signal.collection.SignalingArrayList._signalFactory = _signalFactory.get();
  }
}
