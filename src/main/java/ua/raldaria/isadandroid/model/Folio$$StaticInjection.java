/*
 * Fills Folio's static PersistenceManager field, which every Folio shares. attach resolves the
 * binding from the linker, and inject, which must run after attach, writes the bound instance into
 * that field.
 */
package ua.raldaria.isadandroid.model;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import ua.raldaria.isadandroid.persistence.PersistenceManager;

/**
 * Static dependency injection binding for {@link Folio}
 *
 */
public final class Folio$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("ua.raldaria.isadandroid.persistence.PersistenceManager", Folio.class);
  }

  @Override
  public void inject() {
    Folio._persistenceManager = _persistenceManager.get();
  }
}
