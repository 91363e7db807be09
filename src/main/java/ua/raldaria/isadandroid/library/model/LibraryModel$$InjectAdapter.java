/*
 * Builds and wires LibraryModel instances for Dagger's runtime graph. attach asks the Linker for
 * one binding per dependency key, getDependencies reports the two constructor bindings and the
 * seven field bindings in separate sets, and get calls the constructor and then fills the fields
 * through injectMembers. attach must run before get or injectMembers, because every binding field
 * stays null until then.
 */
package ua.raldaria.isadandroid.library.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.library.operation.OperationFactory;
import ua.raldaria.isadandroid.model.FolioFactory;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.AssetUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * Binding that creates {@link LibraryModel} instances and injects their fields.
 */
public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel> implements MembersInjector<LibraryModel>, Provider<LibraryModel> {
  /**
   * Resolved in attach and used only as the first constructor argument in get.
   */
  private Binding<SignalFactory> constructorSignalFactoryBinding;
  private Binding<AuthenticationProvider> constructorAuthenticationProviderBinding;
  private Binding<PersistenceManager> persistenceManager;
  private Binding<OperationFactory> operationFactory;
  private Binding<BackgroundExecutor> executor;
  /**
   * Uses the same key as constructorSignalFactoryBinding but is held separately because it fills
   * the _signalFactory field, not the constructor.
   */
  private Binding<SignalFactory> signalFactory;
  private Binding<FolioFactory> folioFactory;
  private Binding<AssetUtils> assetUtils;
  private Binding<SettingsService> settingsService;

  public LibraryModel$$InjectAdapter() {
    // Passes the provide key, the members-injection key with its "members/" prefix, a singleton
    // flag set to true to match @Singleton on LibraryModel, and the class that needs the bindings.
    super("ua.raldaria.isadandroid.library.model.LibraryModel", "members/ua.raldaria.isadandroid.library.model.LibraryModel", true, LibraryModel.class);
  }

  /**
   * Used internally to initialize the Binding with Linker. This essentially "links" all Bindings together.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    constructorSignalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", LibraryModel.class);    
    constructorAuthenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("ua.raldaria.isadandroid.auth.AuthenticationProvider", LibraryModel.class);
    persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("ua.raldaria.isadandroid.persistence.PersistenceManager", LibraryModel.class);
    operationFactory = (Binding<OperationFactory>) linker.requestBinding("ua.raldaria.isadandroid.library.operation.OperationFactory", LibraryModel.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", LibraryModel.class);
    folioFactory = (Binding<FolioFactory>) linker.requestBinding("ua.raldaria.isadandroid.model.FolioFactory", LibraryModel.class);
    assetUtils = (Binding<AssetUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.AssetUtils", LibraryModel.class);
    settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", LibraryModel.class);
  }

  /**
   * Used internally to retrieve dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> injectableField) {
	    // Constructor bindings go into injectable and field bindings into injectableField, which
	    // mirrors how get and injectMembers use them.
	    injectable.add(constructorSignalFactoryBinding);
	    injectable.add(constructorAuthenticationProviderBinding);
	    injectableField.add(persistenceManager);
	    injectableField.add(operationFactory);
	    injectableField.add(executor);
	    injectableField.add(signalFactory);
	    injectableField.add(folioFactory);
	    injectableField.add(assetUtils);
	    injectableField.add(settingsService);
	  }

  /**
   * Used internally to create the object.
   */
  @Override public LibraryModel get() {	    
	// Arguments must follow the order of LibraryModel(SignalFactory, AuthenticationProvider). The
	// constructor immediately adds a handler to the provider's authentication signal, so that
	// binding must already be resolved.
	LibraryModel result = new LibraryModel(constructorSignalFactoryBinding.get(), constructorAuthenticationProviderBinding.get());
	// Fields are filled only after construction, so the constructor can use its two arguments but
	// none of the @Inject fields.
	injectMembers(result);
	    return result;
  }

  /**
   * Used internally to inject dependencies.
   */
  @Override public void injectMembers(LibraryModel object) {
    // Writes package-private fields directly, so this adapter must stay in the model's package. A
    // new @Inject field on LibraryModel needs a matching binding here, in attach and in
    // getDependencies.
    object._persistenceManager = persistenceManager.get();
    object._operationFactory = operationFactory.get();
    object._executor = executor.get();
    object._signalFactory = signalFactory.get();
    object._folioFactory = folioFactory.get();
    object._assetUtils = assetUtils.get();
    object._settingsService = settingsService.get();
  }
}
