/*
 * Lets the Dagger object graph create and fill a ViewControllerFactory. attach looks up the
 * bindings for the three injected fields by key through the Linker, and getDependencies reports
 * them so the graph can link them. get builds an instance with the no-argument constructor and
 * passes it to injectMembers, which copies each binding's value into the matching field. attach
 * has to run before get or injectMembers, because the binding fields are null until then.
 */
package ua.raldaria.isadandroid.folioview.controller;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.signal.SignalFactory;

public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory> implements Provider<ViewControllerFactory>, MembersInjector<ViewControllerFactory> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<SettingsService> _settingsService;

  public ViewControllerFactory$$InjectAdapter() {
    // The first key provides the type and the second injects members of an existing instance; true
    // marks the binding as a singleton, matching @Singleton on the class.
    super("ua.raldaria.isadandroid.folioview.controller.ViewControllerFactory", "members/ua.raldaria.isadandroid.folioview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", ViewControllerFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", ViewControllerFactory.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", ViewControllerFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set and none into the get set, because the constructor takes
    // no arguments and every dependency is a field.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public ViewControllerFactory get() {
    ViewControllerFactory result = new ViewControllerFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ViewControllerFactory object) {
    object._signalFactory = _signalFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._settingsService = _settingsService.get();
  }
}
