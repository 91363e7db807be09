/*
 * Connects AuthenticationFragment to Dagger's object graph. attach asks the Linker for one binding
 * per injected field, getDependencies reports those bindings as members-injection dependencies,
 * and injectMembers copies each binding's value into the fragment's package-private fields. attach
 * must run first: until then the binding fields stay null, and injectMembers or get would throw a
 * NullPointerException. get builds a fresh fragment and injects it the same way.
 */
package ua.raldaria.isadandroid.auth;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.utils.NetworkUtils;

/**
 * Dependency injector for the AuthenticationFragment class.
 * 
 *
 */
public final class AuthenticationFragment$$InjectAdapter extends Binding<AuthenticationFragment> implements MembersInjector<AuthenticationFragment>, Provider<AuthenticationFragment> {
  private Binding<LibraryModel> _libraryModel;
  private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
  private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  
  public AuthenticationFragment$$InjectAdapter() {
    // The false flag leaves the binding unscoped, so each call to get yields a distinct fragment.
    super("ua.raldaria.isadandroid.auth.AuthenticationFragment", "members/ua.raldaria.isadandroid.auth.AuthenticationFragment", false, AuthenticationFragment.class);
  }
  
  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name of a dependency and must match the key that type
    // is bound under, or linking fails.
    _libraryModel = (Binding<LibraryModel>)linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel", AuthenticationFragment.class);
    _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>)linker.requestBinding("ua.raldaria.isadandroid.auth.AuthenticationHandlerFactory", AuthenticationFragment.class);
    _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>)linker.requestBinding("ua.raldaria.isadandroid.auth.AuthProgressDialogFactory", AuthenticationFragment.class);
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.NetworkUtils", AuthenticationFragment.class);
    _settingsService = (Binding<SettingsService>)linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", AuthenticationFragment.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("ua.raldaria.isadandroid.utils.ExternalIntentHandler", AuthenticationFragment.class);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six bindings go into the members-injection set and none into the get set, because the
    // fragment's constructor takes no arguments and every dependency arrives through a field.
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_authenticationHandlerFactory);
    injectMembersBindings.add(_authProgressDialogFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_externalIntentHandler);
  }
  
  @Override
  public AuthenticationFragment get() {
    AuthenticationFragment result = new AuthenticationFragment();
    // Fields are filled only after construction, so the fragment's constructor cannot rely on
    // them.
    injectMembers(result);
    return result;
  }
  
  @Override
  public void injectMembers(AuthenticationFragment authFrag) {
    // Both factory bindings are singletons, so every fragment injected here receives the same
    // factory instances.
    authFrag._libraryModel = _libraryModel.get();
    authFrag._authenticationHandlerFactory = _authenticationHandlerFactory.get();
    authFrag._authProgressDialogFactory = _authProgressDialogFactory.get();
    authFrag._networkUtils = _networkUtils.get();
    authFrag._settingsService = _settingsService.get();
    authFrag._externalIntentHandler = _externalIntentHandler.get();
  }
}
