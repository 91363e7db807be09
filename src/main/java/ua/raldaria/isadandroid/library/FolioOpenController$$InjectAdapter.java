/*
 * Dagger binding that both constructs and member-injects FolioOpenController. attach looks up the
 * SettingsService binding, and getDependencies lists it as a members dependency. get creates the
 * controller with its no-argument constructor and then runs injectMembers to set _settingsService.
 * The IS_SINGLETON flag marks the controller as one shared instance for the graph.
 */
package ua.raldaria.isadandroid.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.configuration.SettingsService;

/**
 * A binding for {@code ua.raldaria.isadandroid.library.FolioOpenController}'s members.
 */
public final class FolioOpenController$$InjectAdapter extends Binding<FolioOpenController>
    implements Provider<FolioOpenController>, MembersInjector<FolioOpenController> {
  private Binding<SettingsService> _settingsService;

  public FolioOpenController$$InjectAdapter() {
    super("ua.raldaria.isadandroid.library.FolioOpenController", "members/ua.raldaria.isadandroid.library.FolioOpenController", IS_SINGLETON, FolioOpenController.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", FolioOpenController.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_settingsService);
  }

  @Override
  public FolioOpenController get() {
    FolioOpenController result = new FolioOpenController();
    // Field injection runs straight after construction, so callers receive the controller with its
    // settings service already set.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioOpenController object) {
    object._settingsService = _settingsService.get();
  }
}
