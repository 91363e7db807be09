/*
 * Builds the singleton BitmapFactory for Dagger and fills its six injected fields. attach() looks
 * up one binding per field through the linker, getDependencies() reports them all as
 * member-injection dependencies, and get() or injectMembers() then copies each binding's value
 * into the matching field, so attach() must have run before either is called.
 */
package ua.raldaria.isadandroid.image;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.content.MemoryManager;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.utils.BitmapUtils;
import ua.raldaria.isadandroid.utils.FileUtils;

/** A provider for ua.raldaria.isadandroid.image.BitmapFactory */
@SuppressWarnings("unused")
public final class BitmapFactory$$InjectAdapter extends Binding<BitmapFactory>
    implements MembersInjector<BitmapFactory>, Provider<BitmapFactory> {
  private Binding<FileUtils> _fileUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<BitmapPool> _bitmapPool;
  private Binding<FolioViewModel> _model;
  private Binding<MemoryManager> _memoryManager;

  public BitmapFactory$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the @Singleton annotation on
    // BitmapFactory; the second key lets this adapter also serve members-only injection.
    super("ua.raldaria.isadandroid.image.BitmapFactory", "members/ua.raldaria.isadandroid.image.BitmapFactory", true, BitmapFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // BitmapFactory.class is passed as the requester so the linker can name it when a binding
    // cannot be resolved; each cast matches the key's type.
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.FileUtils", BitmapFactory.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", BitmapFactory.class);
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.BitmapUtils", BitmapFactory.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("ua.raldaria.isadandroid.image.BitmapPool", BitmapFactory.class);
    _model = (Binding<FolioViewModel>) linker.requestBinding("ua.raldaria.isadandroid.folioview.model.FolioViewModel", BitmapFactory.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("ua.raldaria.isadandroid.content.MemoryManager", BitmapFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because construction uses the no-argument constructor, so all six
    // dependencies are needed only for field injection.
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_bitmapPool);
    injectMembersBindings.add(_model);
    injectMembersBindings.add(_memoryManager);
  }

  @Override
  public BitmapFactory get() {
    BitmapFactory result = new BitmapFactory();
    // Field assignment is shared with injectMembers, so a new field only needs adding in attach,
    // getDependencies and injectMembers.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BitmapFactory object) {
    object._fileUtils = _fileUtils.get();
    object._settingsService = _settingsService.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._bitmapPool = _bitmapPool.get();
    object._model = _model.get();
    object._memoryManager = _memoryManager.get();
  }
}
