/*
 * Supplies FolioPreviewProviderDependencyFactory to the Dagger 1 graph in two steps: construction
 * from six constructor bindings, then field injection of _helper. attach looks up all seven
 * bindings by key. getDependencies puts the six constructor bindings in injectables and the field
 * binding in injectMembers. get builds the object and calls injectMembers before returning it, so
 * callers never receive it with _helper unset.
 */
package ua.raldaria.isadandroid.library.preview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.distribution.DistributionService;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.persistence.ApplicationOpenHelper;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.factories.StreamFactory;

public final class FolioPreviewProviderDependencyFactory$$InjectAdapter extends Binding<FolioPreviewProviderDependencyFactory> implements MembersInjector<FolioPreviewProviderDependencyFactory>, Provider<FolioPreviewProviderDependencyFactory> {
  private Binding<SignalFactory> parameter_signalFactory;
  private Binding<BackgroundExecutor> parameter_executor;
  private Binding<FileUtils> parameter_fileUtils;
  private Binding<BitmapFactory> parameter_bitmapFactory;
  private Binding<StreamFactory> parameter_streamFactory;
  private Binding<DistributionService> parameter_distributionService;
  /**
   * The only field-injected dependency; it is not a constructor argument, so it arrives only
   * through injectMembers.
   */
  private Binding<ApplicationOpenHelper> field__helper;

  public FolioPreviewProviderDependencyFactory$$InjectAdapter() {
    // Binds both the provision key and the members key of the class; true registers it as a
    // singleton.
    super("ua.raldaria.isadandroid.library.preview.FolioPreviewProviderDependencyFactory", "members/ua.raldaria.isadandroid.library.preview.FolioPreviewProviderDependencyFactory", true, FolioPreviewProviderDependencyFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", FolioPreviewProviderDependencyFactory.class);
    parameter_executor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", FolioPreviewProviderDependencyFactory.class);
    parameter_fileUtils = (Binding<FileUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.FileUtils", FolioPreviewProviderDependencyFactory.class);
    parameter_bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("ua.raldaria.isadandroid.image.BitmapFactory", FolioPreviewProviderDependencyFactory.class);
    parameter_streamFactory = (Binding<StreamFactory>) linker.requestBinding("ua.raldaria.isadandroid.utils.factories.StreamFactory", FolioPreviewProviderDependencyFactory.class);
    parameter_distributionService = (Binding<DistributionService>) linker.requestBinding("ua.raldaria.isadandroid.distribution.DistributionService", FolioPreviewProviderDependencyFactory.class);
    // Each key is the fully qualified type name, and each unchecked cast assumes the linker
    // returns a binding of that type for that key.
    field__helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("ua.raldaria.isadandroid.persistence.ApplicationOpenHelper", FolioPreviewProviderDependencyFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> injectMembers) {
    injectables.add(parameter_signalFactory);
    injectables.add(parameter_executor);
    injectables.add(parameter_fileUtils);
    injectables.add(parameter_bitmapFactory);
    injectables.add(parameter_streamFactory);
    injectables.add(parameter_distributionService);
    // Kept apart from injectables because _helper is set on an existing object rather than passed
    // to the constructor.
    injectMembers.add(field__helper);
  }

  @Override
  public FolioPreviewProviderDependencyFactory get() {
    // Argument order must match the constructor's parameters: signal factory, executor, file
    // utils, bitmap factory, stream factory, distribution service.
    FolioPreviewProviderDependencyFactory result = new FolioPreviewProviderDependencyFactory(parameter_signalFactory.get(), parameter_executor.get(), parameter_fileUtils.get(), parameter_bitmapFactory.get(), parameter_streamFactory.get(), parameter_distributionService.get());
    // Until this runs _helper is null, so createDiskCache on the new object would hand a null
    // helper to the record manager.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioPreviewProviderDependencyFactory object) {
    // Runs on each call, so injecting the same object again replaces its helper.
    object._helper = field__helper.get();
  }

}
