/*
 * Dagger binding that builds ModelObjectCache with its no-argument constructor and then injects
 * the ObjectGraph and the members of ReferenceObjectCache. attach has to run first, since get and
 * injectMembers read the bindings it stores. The binding is a singleton, so all DAOs can share one
 * cache instance.
 */
package ua.raldaria.isadandroid.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache> implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {
  private Binding<ObjectGraph> applicationGraph;
  private Binding<ReferenceObjectCache> supertypeBinding;

  public ModelObjectCache$$InjectAdapter() {
    super("ua.raldaria.isadandroid.persistence.ModelObjectCache", "members/ua.raldaria.isadandroid.persistence.ModelObjectCache", true, ua.raldaria.isadandroid.persistence.ModelObjectCache.class);
  }

  @Override public void attach(Linker linker) {
    applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", ua.raldaria.isadandroid.persistence.ModelObjectCache.class);
    supertypeBinding = (Binding<ReferenceObjectCache>) linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ua.raldaria.isadandroid.persistence.ModelObjectCache.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings because the constructor takes no arguments, and both
    // dependencies are members.
    injectMembersBindings.add(applicationGraph);
    injectMembersBindings.add(supertypeBinding);
  }

  @Override public ModelObjectCache get() {
    ModelObjectCache result = new ModelObjectCache();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ModelObjectCache object) {
    // The graph is needed by put, which uses it to inject objects that implement PostConstruct
    // when they are first cached.
    object.applicationGraph = applicationGraph.get();
    supertypeBinding.injectMembers(object);
  }
}
