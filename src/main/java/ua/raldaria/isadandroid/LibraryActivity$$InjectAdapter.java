/*
 * Dagger binding that fills LibraryActivity's injected fields. attach resolves one binding per
 * service by fully qualified type name, plus the members binding of PurchasingActivity.
 * getDependencies reports all of them to the graph for validation, and injectMembers copies each
 * binding's instance into the matching field, then hands the object to the superclass binding. The
 * graph must call attach first, because every binding field is null until then.
 */
package ua.raldaria.isadandroid;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.auth.AuthProgressDialogFactory;
import ua.raldaria.isadandroid.auth.AuthenticationHandlerFactory;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.purchasing.PurchasingActivity;
import ua.raldaria.isadandroid.utils.AssetUtils;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.utils.NetworkUtils;

/**
 * A binding for {@link LibraryActivity} objects.
 *
 * Note: This class was generated using the Dagger Compiler.
 */
public final class LibraryActivity$$InjectAdapter extends Binding<LibraryActivity> implements MembersInjector<LibraryActivity>, Provider<LibraryActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<LibraryModel> _libraryModel;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
  private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<AssetUtils> _assetUtils;

  /**
   * Filled by a "members/" key request, so it injects PurchasingActivity's fields rather than
   * building an instance.
   */
  private Binding<PurchasingActivity> _purchasingActivity;

  public LibraryActivity$$InjectAdapter() {
    // Registers under both the provide key and the members key, as not a singleton, with
    // LibraryActivity.class named as the requester.
    super("ua.raldaria.isadandroid.LibraryActivity", "members/ua.raldaria.isadandroid.LibraryActivity", false, LibraryActivity.class);
  }

  /**
   * Used by the graph to initialize a binding and its bindings. Implementations should call
   * {@code Linker.requestBinding} for each dependency.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are plain class-name strings, so moving or renaming a service class means changing its
    // key here.
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.DeviceUtils", LibraryActivity.class);
    _libraryModel = (Binding<LibraryModel>)linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel", LibraryActivity.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("ua.raldaria.isadandroid.utils.ExternalIntentHandler", LibraryActivity.class);
    _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>)linker.requestBinding("ua.raldaria.isadandroid.auth.AuthenticationHandlerFactory", LibraryActivity.class);
    _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>)linker.requestBinding("ua.raldaria.isadandroid.auth.AuthProgressDialogFactory", LibraryActivity.class);
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.NetworkUtils", LibraryActivity.class);
    _settingsService = (Binding<SettingsService>)linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", LibraryActivity.class);
    _assetUtils = (Binding<AssetUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.AssetUtils", LibraryActivity.class);

    // Inject the members of the superclass
    _purchasingActivity = (Binding<PurchasingActivity>)linker.requestBinding("members/ua.raldaria.isadandroid.purchasing.PurchasingActivity", LibraryActivity.class, false, true);
  }

  /**
   * Used by the graph to gather all of the dependencies for this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Everything goes into injectMembersBindings and nothing into getBindings, because get() needs
    // no constructor arguments.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_authenticationHandlerFactory);
    injectMembersBindings.add(_authProgressDialogFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_assetUtils);

    // Listing the superclass binding lets the graph check PurchasingActivity's dependencies as
    // well.
    injectMembersBindings.add(_purchasingActivity);
  }

  @Override
  public LibraryActivity get() {
    // The instance comes from the no-argument constructor, and its fields are set afterwards.
    LibraryActivity result = new LibraryActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryActivity object) {
    // Adding an injected field to LibraryActivity takes a matching line here, in attach and in
    // getDependencies.
    object._deviceUtils = _deviceUtils.get();
    object._libraryModel = _libraryModel.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
    object._authProgressDialogFactory = _authProgressDialogFactory.get();
    object._networkUtils = _networkUtils.get();
    object._settingsService = _settingsService.get();
    object._assetUtils = _assetUtils.get();

    // The superclass fields are set last, after all eight subclass fields.
    _purchasingActivity.injectMembers(object);
  }
}
