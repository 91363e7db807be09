/*
 * Lets the Dagger object graph build OperationFactory instances and fill in their injected
 * ObjectGraph field. attach resolves the ObjectGraph binding, getDependencies reports it as a
 * members dependency, and get constructs the factory and then injects it.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory>
    implements MembersInjector<OperationFactory>, Provider<OperationFactory> {
  private Binding<ObjectGraph> _applicationGraph;

  public OperationFactory$$InjectAdapter() {
    super("ua.raldaria.isadandroid.library.operation.OperationFactory", "members/ua.raldaria.isadandroid.library.operation.OperationFactory", true, OperationFactory.class);
  }

  @Override public void attach(Linker linker) {
    // attach must run before get or injectMembers, because _applicationGraph stays null until the
    // linker resolves it.
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_applicationGraph);
  }

  @Override public OperationFactory get() {
    OperationFactory result = new OperationFactory();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(OperationFactory object) {
    object._applicationGraph = _applicationGraph.get();
  }

}
