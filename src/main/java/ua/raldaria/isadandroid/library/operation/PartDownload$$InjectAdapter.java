/*
 * Fills a PartDownload's injected fields from the Dagger graph but never constructs one, so the
 * provider key given to super is null and only MembersInjector is implemented. attach resolves six
 * service bindings plus the members binding of Operation. getDependencies reports all seven as
 * members dependencies. injectMembers assigns the six fields and then lets the Operation binding
 * fill the inherited ones. attach must have run first, or every binding field is still null.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.distribution.DistributionService;
import ua.raldaria.isadandroid.folioview.controller.NavigationController;
import ua.raldaria.isadandroid.logging.LoggingService;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.factories.StreamFactory;

public final class PartDownload$$InjectAdapter extends Binding<PartDownload>
    implements MembersInjector<PartDownload> {
  private Binding<NavigationController> _navigationController;
  private Binding<BackgroundExecutor> _executor;
  private Binding<LoggingService> _loggingService;
  private Binding<DistributionService> _distributionService;
  private Binding<StreamFactory> _streamFactory;
  private Binding<FileUtils> _fileUtils;
  /**
   * A raw-typed binding requested by Operation's members key, so the fields Operation declares are
   * filled on the same PartDownload object.
   */
  private Binding<Operation> supertype;

  public PartDownload$$InjectAdapter() {
    // With a null provider key this binding can only inject. PartDownload instances are created by
    // OperationFactory.createPartDownload and passed in afterwards.
    super(null, "members/ua.raldaria.isadandroid.library.operation.PartDownload", false, PartDownload.class);
  }

  @Override public void attach(Linker linker) {
    _navigationController = (Binding<NavigationController>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.NavigationController", PartDownload.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", PartDownload.class);
    _loggingService = (Binding<LoggingService>) linker.requestBinding("ua.raldaria.isadandroid.logging.LoggingService", PartDownload.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("ua.raldaria.isadandroid.distribution.DistributionService", PartDownload.class);
    _streamFactory = (Binding<StreamFactory>) linker.requestBinding("ua.raldaria.isadandroid.utils.factories.StreamFactory", PartDownload.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.FileUtils", PartDownload.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/ua.raldaria.isadandroid.library.operation.Operation", PartDownload.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(_distributionService);
    injectMembersBindings.add(_streamFactory);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(PartDownload object) {
    object._navigationController = _navigationController.get();
    object._executor = _executor.get();
    object._loggingService = _loggingService.get();
    object._distributionService = _distributionService.get();
    object._streamFactory = _streamFactory.get();
    object._fileUtils = _fileUtils.get();
    // Hands the same object to the Operation members binding; without this call the fields
    // declared in Operation would stay unset.
    supertype.injectMembers(object);
  }

}
