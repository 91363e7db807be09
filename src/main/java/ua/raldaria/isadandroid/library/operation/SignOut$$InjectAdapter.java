/*
 * Creates and field-injects SignOut operations for the dependency-injection graph. The linker
 * calls attach first, which looks up one binding per injected field plus a members-only binding
 * for the Operation superclass. getDependencies then reports those bindings, and get or
 * injectMembers read them, so both work only after attach has run. Each get builds a fresh
 * instance, because the binding is not marked singleton.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.utils.NetworkUtils;

/**
 * Serves as the binding, the members injector and the provider for SignOut all at once; each field
 * holds the binding resolved at link time for one dependency.
 */
public final class SignOut$$InjectAdapter extends Binding<SignOut> implements MembersInjector<SignOut>, Provider<SignOut> {
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<EntitlementService> _entitlementService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<SettingsService> _settingsService;
  private Binding<Operation> supertype;

  public SignOut$$InjectAdapter() {
    // Registers both the provide key and the members/ key for SignOut; false marks it
    // non-singleton, and SignOut.class is recorded as the type that requires it.
    super("ua.raldaria.isadandroid.library.operation.SignOut", "members/ua.raldaria.isadandroid.library.operation.SignOut", false, SignOut.class);
  }

  @Override
  public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("ua.raldaria.isadandroid.auth.AuthenticationProvider", SignOut.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("ua.raldaria.isadandroid.entitlement.EntitlementService", SignOut.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel", SignOut.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.NetworkUtils", SignOut.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("ua.raldaria.isadandroid.persistence.PersistenceManager", SignOut.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", SignOut.class);
    // The trailing flags request the superclass members binding without requiring it to have
    // injections of its own, so injection can continue into Operation's fields.
    supertype = (Binding<Operation>) linker.requestBinding("members/ua.raldaria.isadandroid.library.operation.Operation", SignOut.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into the members-injection set and none into getBindings, because SignOut is
    // built through a no-argument constructor and receives everything by field.
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignOut get() {
    // Construction and injection are separate steps, so a caller that already holds an instance
    // can use injectMembers on its own.
    SignOut result = new SignOut();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignOut object) {
    object._authenticationProvider = _authenticationProvider.get();
    object._entitlementService = _entitlementService.get();
    object._libraryModel = _libraryModel.get();
    object._networkUtils = _networkUtils.get();
    object._persistenceManager = _persistenceManager.get();
    object._settingsService = _settingsService.get();
    // Superclass fields are injected after SignOut's own, through the Operation members binding
    // requested in attach.
    supertype.injectMembers(object);
  }
}
