/*
 * Supplies a NativeLibraryFragment with its sixteen collaborators through the Dagger 1 binding
 * protocol. The linker first calls attach, which looks up one Binding per dependency by its fully
 * qualified type name and keeps it in a field. getDependencies then reports those same bindings so
 * the graph can be linked and checked. Afterwards get builds a fresh fragment with its no-argument
 * constructor and passes it to injectMembers, which copies each binding's current value into the
 * matching fragment field. The binding fields stay null until attach runs, so get and
 * injectMembers rely on that call order.
 */
package ua.raldaria.isadandroid;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.analytics.TrackerServiceUtils;
import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.library.PreviewCachingStrategyFactory;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.model.LibraryViewModel;
import ua.raldaria.isadandroid.library.preview.FolioPreviewProvider;
import ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory;
import ua.raldaria.isadandroid.utils.AlertUtils;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.utils.NetworkUtils;
import ua.raldaria.isadandroid.utils.PreferencesService;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * A Dagger Adapter for ua.raldaria.isadandroid.NativeLibraryFragment.
 */
public final class NativeLibraryFragment$$InjectAdapter extends Binding<NativeLibraryFragment> implements MembersInjector<NativeLibraryFragment>, Provider<NativeLibraryFragment> {
  /**
   * Sixteen bindings, one per injected fragment field, each set by attach and read by
   * injectMembers. Adding an injected field to the fragment means adding a field here and a
   * matching line in each of attach, getDependencies and injectMembers.
   */
  private Binding<PreviewCachingStrategyFactory> _cachingStrategyFactory;
  private Binding<LibraryModel> _libraryModel;
  private Binding<LibraryViewModel> _libraryViewModel;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<FolioPreviewProvider> _previewProvider;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<BackgroundExecutor> _executor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<PreferencesService> _preferencesService;
  private Binding<TrackerServiceUtils> _trackerServiceUtils;
  private Binding<AlertUtils> _alertUtils;

  public NativeLibraryFragment$$InjectAdapter() {
    // The first key lets the fragment be provided as an instance, and the second lets existing
    // instances have their members injected. false marks the binding as not a singleton, so get
    // returns a new fragment on each call; the class is recorded as what requires this binding.
    super("ua.raldaria.isadandroid.NativeLibraryFragment", "members/ua.raldaria.isadandroid.NativeLibraryFragment", false, NativeLibraryFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key must be the fully qualified name of the field's type so that it matches the key a
    // module binds it under; passing the fragment class names it as the requester for the linker.
    _cachingStrategyFactory = (Binding<PreviewCachingStrategyFactory>) linker.requestBinding("ua.raldaria.isadandroid.library.PreviewCachingStrategyFactory", NativeLibraryFragment.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel", NativeLibraryFragment.class);
    _libraryViewModel = (Binding<LibraryViewModel>) linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryViewModel", NativeLibraryFragment.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("ua.raldaria.isadandroid.utils.ExternalIntentHandler", NativeLibraryFragment.class);
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.DeviceUtils", NativeLibraryFragment.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", NativeLibraryFragment.class);
    _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory", NativeLibraryFragment.class);
    _previewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("ua.raldaria.isadandroid.library.preview.FolioPreviewProvider", NativeLibraryFragment.class);
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("ua.raldaria.isadandroid.auth.AuthenticationProvider", NativeLibraryFragment.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", NativeLibraryFragment.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.NetworkUtils", NativeLibraryFragment.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("ua.raldaria.isadandroid.image.BitmapFactory", NativeLibraryFragment.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.ThreadUtils", NativeLibraryFragment.class);
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("ua.raldaria.isadandroid.utils.PreferencesService", NativeLibraryFragment.class);
    _trackerServiceUtils = (Binding<TrackerServiceUtils>) linker.requestBinding("ua.raldaria.isadandroid.analytics.TrackerServiceUtils", NativeLibraryFragment.class);
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.AlertUtils", NativeLibraryFragment.class);
  }

  /**
   * Adds the bindings needed to inject this type's members to 'injectMembersBindings'.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only injectMembersBindings is filled: get creates the fragment with its no-argument
    // constructor, so there are no constructor dependencies to put in getBindings.
    injectMembersBindings.add(_cachingStrategyFactory);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_libraryViewModel);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_purchasingServiceFactory);
    injectMembersBindings.add(_previewProvider);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_trackerServiceUtils);
    injectMembersBindings.add(_alertUtils);
  }

  @Override
  public NativeLibraryFragment get() {
    // The constructor runs before any field is injected, so code in it sees all sixteen
    // dependencies as null.
    NativeLibraryFragment result = new NativeLibraryFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Implementing MembersInjector lets an already existing fragment be filled in place without
   * going through get. The fields are assigned directly, so they must stay visible to this
   * package.
   */
  @Override
  public void injectMembers(NativeLibraryFragment object) {
    // Each field receives whatever its binding supplies at this moment; a NullPointerException
    // here means attach has not run for this adapter.
    object._cachingStrategyFactory = _cachingStrategyFactory.get();
    object._libraryModel = _libraryModel.get();
    object._libraryViewModel = _libraryViewModel.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._purchasingServiceFactory = _purchasingServiceFactory.get();
    object._previewProvider = _previewProvider.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._executor = _executor.get();
    object._networkUtils = _networkUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._threadUtils = _threadUtils.get();
    object._preferencesService = _preferencesService.get();
    object._trackerServiceUtils = _trackerServiceUtils.get();
    object._alertUtils = _alertUtils.get();
  }
}
