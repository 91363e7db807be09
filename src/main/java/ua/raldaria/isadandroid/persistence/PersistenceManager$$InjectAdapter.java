/*
 * Dagger singleton binding for PersistenceManager. attach looks up the shared ModelObjectCache and
 * ApplicationOpenHelper bindings, and get constructs the object before setting both fields. Unlike
 * the other adapters, it asks for no supertype member injection, so only these two fields are
 * filled. Both go into injectMembersBindings, since the constructor takes no arguments.
 */
package ua.raldaria.isadandroid.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager> implements MembersInjector<PersistenceManager>, Provider<PersistenceManager> {
  private Binding<ModelObjectCache> _modelObjectCache;
  private Binding<ApplicationOpenHelper> _helper;

  public PersistenceManager$$InjectAdapter() {
    super("ua.raldaria.isadandroid.persistence.PersistenceManager", "members/ua.raldaria.isadandroid.persistence.PersistenceManager", true, ua.raldaria.isadandroid.persistence.PersistenceManager.class);
  }

  @Override public void attach(Linker linker) {
    _modelObjectCache = (Binding<ModelObjectCache>) linker.requestBinding("ua.raldaria.isadandroid.persistence.ModelObjectCache", ua.raldaria.isadandroid.persistence.PersistenceManager.class);
    _helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("ua.raldaria.isadandroid.persistence.ApplicationOpenHelper", ua.raldaria.isadandroid.persistence.PersistenceManager.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_modelObjectCache);
    injectMembersBindings.add(_helper);
  }

  @Override public PersistenceManager get() {
    PersistenceManager result = new PersistenceManager();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PersistenceManager object) {
    object._modelObjectCache = _modelObjectCache.get();
    object._helper = _helper.get();
  }
}
