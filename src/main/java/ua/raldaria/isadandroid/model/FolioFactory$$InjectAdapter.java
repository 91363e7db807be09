/*
 * Supplies FolioFactory to the dependency graph. attach requests the ObjectGraph binding and
 * getDependencies reports it. get builds the factory and injectMembers stores the graph in its
 * applicationGraph field, which the factory then uses to inject every object it creates. attach
 * must run before get.
 */
package ua.raldaria.isadandroid.model;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency injection binding for {@link FolioFactory}
 *
 */
public final class FolioFactory$$InjectAdapter extends Binding<FolioFactory> implements MembersInjector<FolioFactory>, Provider<FolioFactory> {
  private Binding<ObjectGraph> applicationGraph;

  public FolioFactory$$InjectAdapter() {
    // The third argument, true, marks the factory as a singleton, so the graph hands out one
    // shared FolioFactory.
    super("ua.raldaria.isadandroid.model.FolioFactory", "members/ua.raldaria.isadandroid.model.FolioFactory", true, FolioFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", FolioFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> dependencies) {
    dependencies.add(applicationGraph);
  }

  @Override
  public FolioFactory get() {
    FolioFactory result = new FolioFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioFactory object) {
    object.applicationGraph = applicationGraph.get();
  }
}
