/*
 * Supplies field injection for ContentViewModel: attach asks the linker for the SignalFactory
 * binding, getDependencies reports it as a members-injection dependency, and injectMembers writes
 * its value into the object's _signalFactory field. attach has to run before injectMembers, or the
 * binding field is still null.
 */
package ua.raldaria.isadandroid.folioview.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * A binding for the injected members of ContentViewModel.
 */
public final class ContentViewModel$$InjectAdapter extends Binding<ContentViewModel> implements MembersInjector<ContentViewModel> {
  private Binding<SignalFactory> _signalFactory;

  public ContentViewModel$$InjectAdapter() {
    super(null, "members/ua.raldaria.isadandroid.folioview.model.ContentViewModel", false, ContentViewModel.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", ContentViewModel.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Goes into the members set rather than the get set because this binding only fills fields of
    // an existing instance.
    injectMembersBindings.add(_signalFactory);
  }

  @Override public void injectMembers(ContentViewModel object) {
    object._signalFactory = _signalFactory.get();
  }
}
