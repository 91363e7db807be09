/*
 * Creates Folio objects for the dependency graph and fills their injected fields. attach asks the
 * linker for a binding for each of eight collaborators, plus the members binding of ContentImpl,
 * and getDependencies reports all nine so the graph can be checked. get builds a Folio with its
 * no-argument constructor and passes it to injectMembers. injectMembers copies each binding's
 * value into the matching Folio field, then lets the ContentImpl binding fill the inherited
 * fields. attach must run before get or injectMembers, because until then every binding field is
 * null.
 */
package ua.raldaria.isadandroid.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.OperationFactory;
import ua.raldaria.isadandroid.utils.AssetUtils;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.FolioDescriptorUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * Dependency injection binding for {@link Folio}
 *
 */
public final class Folio$$InjectAdapter extends Binding<Folio> implements MembersInjector<Folio>, Provider<Folio> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<LibraryModel> _libraryModel;
  private Binding<FolioFactory> _folioFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<FileUtils> _fileUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<FolioDescriptorUtils> _folioDescriptorUtils;
  private Binding<AssetUtils> _assetUtils;
  private Binding<ContentImpl> supertype;

  public Folio$$InjectAdapter() {
    // The third argument, false, marks this binding as not a singleton, so each get call builds a
    // new Folio.
    super("ua.raldaria.isadandroid.model.Folio", "members/ua.raldaria.isadandroid.model.Folio", false, Folio.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("ua.raldaria.isadandroid.library.operation.OperationFactory", Folio.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel", Folio.class);
    _folioFactory = (Binding<FolioFactory>) linker.requestBinding("ua.raldaria.isadandroid.model.FolioFactory", Folio.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", Folio.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.FileUtils", Folio.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", Folio.class);
    _folioDescriptorUtils = (Binding<FolioDescriptorUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.FolioDescriptorUtils", Folio.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.AssetUtils", Folio.class);
    // The "members/" key requests ContentImpl's field injector rather than a provider, so the
    // fields declared in the superclass are filled as well.
    supertype = (Binding<ContentImpl>) linker.requestBinding("members/ua.raldaria.isadandroid.model.ContentImpl", Folio.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> dependencies) {
    dependencies.add(_operationFactory);
    dependencies.add(_libraryModel);
    dependencies.add(_folioFactory);
    dependencies.add(_executor);
    dependencies.add(_fileUtils);
    dependencies.add(_settingsService);
    dependencies.add(_folioDescriptorUtils);
    dependencies.add(_assetUtils);
    dependencies.add(supertype);
  }

  @Override
  public Folio get() {
    // FolioFactory instead builds a Folio through its two-argument constructor and injects it
    // through the graph, so that path does not go through get.
    Folio result = new Folio();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(Folio object) {
    object._operationFactory = _operationFactory.get();
    object._libraryModel = _libraryModel.get();
    object._folioFactory = _folioFactory.get();
    object._executor = _executor.get();
    object._fileUtils = _fileUtils.get();
    object._settingsService = _settingsService.get();
    object._folioDescriptorUtils = _folioDescriptorUtils.get();
    object._assetUtils = _assetUtils.get();
    // The superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }
}
