/*
 * Supplies the singleton AuthenticationHandlerFactory to Dagger and fills its one injected field,
 * the LibraryModel. attach must run before get or injectMembers, because the binding field stays
 * null until then.
 */
package ua.raldaria.isadandroid.auth;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.library.model.LibraryModel;

/**
 * Dependency injector for AuthenticationHandlerFactory objects.
 */
public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements  MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory> {
  private Binding<LibraryModel> _libraryModel;

  public AuthenticationHandlerFactory$$InjectAdapter() {
    super("ua.raldaria.isadandroid.auth.AuthenticationHandlerFactory", "members/ua.raldaria.isadandroid.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _libraryModel = (Binding<LibraryModel>)linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel", AuthenticationHandlerFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The model is reported as a members-injection dependency because the factory's constructor is
    // empty and the model arrives through a field.
    injectMembersBindings.add(_libraryModel);
  }

  @Override
  public AuthenticationHandlerFactory get() {
    // The factory is built first and its field is set afterwards, so its constructor must not use
    // the model.
    AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationHandlerFactory object) {
    object._libraryModel = _libraryModel.get();
  }
}
