/*
 * Lets a Dagger 1 graph fill eight fields of an existing CoverView; it offers no provider, so the
 * graph never constructs a CoverView, and it has no supertype binding, so only the fields listed
 * here are set. attach must run before getDependencies or injectMembers, as both read the Binding
 * fields it sets, each mirroring the CoverView field of the same name.
 */
package ua.raldaria.isadandroid.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.library.operation.DownloadManager;
import ua.raldaria.isadandroid.library.preview.FolioPreviewProvider;
import ua.raldaria.isadandroid.utils.AlertUtils;
import ua.raldaria.isadandroid.utils.NetworkUtils;
import ua.raldaria.isadandroid.utils.StorageUtils;

/**
 * A binding for {@code CoverView}'s members.
 */
public final class CoverView$$InjectAdapter extends Binding<CoverView> implements MembersInjector<CoverView> {
  private Binding<FolioPreviewProvider> _folioPreviewProvider;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<FolioOpenController> _folioOpenController;
  private Binding<AlertUtils> _alertUtils;
  private Binding<StorageUtils> _storageUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<DownloadManager> _downloadManager;
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;

  public CoverView$$InjectAdapter() {
    // Null provide key and singleton off: the binding exists only to inject members, keyed by the
    // members string.
    super(null, "members/ua.raldaria.isadandroid.library.CoverView", false, CoverView.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names; CoverView is named as the requester so an unresolved
    // key can be traced back to it.
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("ua.raldaria.isadandroid.library.preview.FolioPreviewProvider", CoverView.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.NetworkUtils", CoverView.class);
    _folioOpenController = (Binding<FolioOpenController>) linker.requestBinding("ua.raldaria.isadandroid.library.FolioOpenController", CoverView.class);
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.AlertUtils", CoverView.class);
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.StorageUtils", CoverView.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", CoverView.class);
    _downloadManager = (Binding<DownloadManager>) linker.requestBinding("ua.raldaria.isadandroid.library.operation.DownloadManager", CoverView.class);
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("ua.raldaria.isadandroid.content.MediaPlaybackManager", CoverView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight are members dependencies; getBindings stays empty because no constructor arguments
    // are injected.
    injectMembersBindings.add(_folioPreviewProvider);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_folioOpenController);
    injectMembersBindings.add(_alertUtils);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_downloadManager);
    injectMembersBindings.add(_mediaPlaybackManager);
  }

  @Override
  public void injectMembers(CoverView object) {
    // Values are fetched from each binding on every call, so each CoverView gets whatever that
    // binding returns, shared across views only where the binding is a singleton.
    object._folioPreviewProvider = _folioPreviewProvider.get();
    object._networkUtils = _networkUtils.get();
    object._folioOpenController = _folioOpenController.get();
    object._alertUtils = _alertUtils.get();
    object._storageUtils = _storageUtils.get();
    object._settingsService = _settingsService.get();
    object._downloadManager = _downloadManager.get();
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
  }
}
