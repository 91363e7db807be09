/*
 * Lets the dependency graph build FolioViewModel through its constructor. attach resolves the
 * OverlayBindingActionService and SignalFactory bindings, getDependencies lists both as needed by
 * get, and get builds a FolioViewModel from their current values. attach has to run before get.
 */
package ua.raldaria.isadandroid.folioview.model;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService;
import ua.raldaria.isadandroid.signal.SignalFactory;

public final class FolioViewModel$$InjectAdapter extends Binding<FolioViewModel> implements Provider<FolioViewModel> {
  private Binding<OverlayBindingActionService> bindingService;
  private Binding<SignalFactory> signalFactory;

  public FolioViewModel$$InjectAdapter() {
    // true marks this binding as a singleton, in line with the @Singleton annotation on
    // FolioViewModel.
    super("ua.raldaria.isadandroid.folioview.model.FolioViewModel", "members/ua.raldaria.isadandroid.folioview.model.FolioViewModel", true, FolioViewModel.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService", FolioViewModel.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", FolioViewModel.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(bindingService);
    getBindings.add(signalFactory);
  }

  @Override public FolioViewModel get() {
    // Arguments follow the constructor's parameter order.
    return new FolioViewModel(bindingService.get(), signalFactory.get());
  }
}
