/*
 * Builds the singleton FolioPreviewProvider for the Dagger 1 object graph. attach resolves the
 * three constructor bindings from the linker, and getDependencies reports them so the graph can
 * link them. get asks each binding for its instance and passes the three to the constructor in
 * parameter order.
 */
package ua.raldaria.isadandroid.library.preview;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

public final class FolioPreviewProvider$$InjectAdapter extends Binding<FolioPreviewProvider> implements Provider<FolioPreviewProvider> {
  private Binding<FolioPreviewProviderDependencyFactory> dependencyFactory;
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;

  public FolioPreviewProvider$$InjectAdapter() {
    // The first key serves provision and the second serves members injection. true marks the
    // binding as a singleton, matching the class's @Singleton annotation.
    super("ua.raldaria.isadandroid.library.preview.FolioPreviewProvider", "members/ua.raldaria.isadandroid.library.preview.FolioPreviewProvider", true, FolioPreviewProvider.class);
  }

  @Override
  public void attach(Linker linker) {
    dependencyFactory = (Binding<FolioPreviewProviderDependencyFactory>) linker.requestBinding("ua.raldaria.isadandroid.library.preview.FolioPreviewProviderDependencyFactory", FolioPreviewProvider.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", FolioPreviewProvider.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", FolioPreviewProvider.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> injectMembers) {
    injectables.add(dependencyFactory);
    injectables.add(signalFactory);
    injectables.add(executor);
  }

  @Override
  public FolioPreviewProvider get() {
    // attach must have run first, or these fields are still null.
    return new FolioPreviewProvider(dependencyFactory.get(), signalFactory.get(), executor.get());
  }

}
