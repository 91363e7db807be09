/*
 * Dagger binding that constructs MemoryManager with a SignalFactory and then assigns its
 * DeviceUtils and ThreadUtils fields. The factory is reported as a get dependency because the
 * constructor needs it, while the other two are member dependencies. attach must run before get so
 * all three bindings are resolved.
 */
package ua.raldaria.isadandroid.content;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * {@link dagger.internal.Binding} for {@link MemoryManager}.
 */
public final class MemoryManager$$InjectAdapter extends Binding<MemoryManager>
    implements Provider<MemoryManager>, MembersInjector<MemoryManager> {
  private Binding<DeviceUtils> deviceUtilsBinding;
  private Binding<ThreadUtils> threadUtilsBinding;
  private Binding<SignalFactory> signalFactoryBinding;

  public MemoryManager$$InjectAdapter() {
    // The true flag marks the binding as a singleton, as the class's @Singleton annotation
    // requires.
    super("ua.raldaria.isadandroid.content.MemoryManager", "members/ua.raldaria.isadandroid.content.MemoryManager", true, MemoryManager.class);
  }

  @Override
  public void attach(Linker linker) {
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding(
        "ua.raldaria.isadandroid.signal.SignalFactory", MemoryManager.class);
    deviceUtilsBinding = (Binding<DeviceUtils>) linker.requestBinding(
        "ua.raldaria.isadandroid.utils.DeviceUtils", MemoryManager.class);
    threadUtilsBinding = (Binding<ThreadUtils>) linker.requestBinding(
        "ua.raldaria.isadandroid.utils.concurrent.ThreadUtils", MemoryManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(signalFactoryBinding);
    injectMembersBindings.add(deviceUtilsBinding);
    injectMembersBindings.add(threadUtilsBinding);
  }

  @Override
  public MemoryManager get() {
    // MemoryManager's constructor already reads DeviceUtils, which it obtains by injecting itself
    // through the application graph; injectMembers runs only after construction and reassigns both
    // fields.
    MemoryManager result = new MemoryManager(signalFactoryBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MemoryManager object) {
    object._deviceUtils = deviceUtilsBinding.get();
    object._threadUtils = threadUtilsBinding.get();
  }

}
