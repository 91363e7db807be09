/*
 * Lets the Dagger graph create OperationManager by constructor injection. attach resolves the
 * BackgroundExecutor binding, getDependencies lists it among the construction dependencies, and
 * get passes the resolved executor into the constructor.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

public final class OperationManager$$InjectAdapter extends Binding<OperationManager>
    implements Provider<OperationManager> {
  private Binding<BackgroundExecutor> executor;

  public OperationManager$$InjectAdapter() {
    super("ua.raldaria.isadandroid.library.operation.OperationManager", "members/ua.raldaria.isadandroid.library.operation.OperationManager", true, OperationManager.class);
  }

  @Override public void attach(Linker linker) {
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", OperationManager.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // It goes into getBindings, not injectMembersBindings, because the executor is a constructor
    // argument rather than an injected field.
    getBindings.add(executor);
  }

  @Override public OperationManager get() {
    return new OperationManager(executor.get());
  }

}
