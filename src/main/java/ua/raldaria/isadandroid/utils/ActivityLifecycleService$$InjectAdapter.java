/*
 * Builds the single ActivityLifecycleService instance by passing the application and the signal
 * factory to its constructor. attach resolves both bindings, getDependencies reports them, and get
 * hands their values to the constructor.
 */
package ua.raldaria.isadandroid.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * A binding for {@code ActivityLifecycleService}
 */
public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService> implements Provider<ActivityLifecycleService> {
  private Binding<ua.raldaria.isadandroid.MainApplication> app;
  private Binding<SignalFactory> signalFactory;

  public ActivityLifecycleService$$InjectAdapter() {
    // The true flag makes this a singleton, so the lifecycle callbacks are registered with the
    // application only once.
    super("ua.raldaria.isadandroid.utils.ActivityLifecycleService", "members/ua.raldaria.isadandroid.utils.ActivityLifecycleService", true, ua.raldaria.isadandroid.utils.ActivityLifecycleService.class);
  }

  @Override
  public void attach(Linker linker) {
    app = (Binding<ua.raldaria.isadandroid.MainApplication>)linker.requestBinding("ua.raldaria.isadandroid.MainApplication", ua.raldaria.isadandroid.utils.ActivityLifecycleService.class);
    signalFactory = (Binding<SignalFactory>)linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", ua.raldaria.isadandroid.utils.ActivityLifecycleService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> dependencies) {
    // Both bindings are constructor arguments, which is why they are added to injectables rather
    // than to field dependencies.
    injectables.add(app);
    injectables.add(signalFactory);
  }

  @Override public ActivityLifecycleService get() {
    // Each call to get resolves the application and the factory and passes them straight to the
    // constructor.
    return new ActivityLifecycleService(app.get(), signalFactory.get());
  }

}
