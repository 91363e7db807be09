/*
 * Connects TransactionApi to a Dagger 1 object graph: attach looks up seven bindings by their
 * string keys, getDependencies reports them for graph checking, and get builds a TransactionApi
 * with its no-argument constructor and then fills its fields. The linker must call attach before
 * get or injectMembers, because both read the Binding fields that attach sets. Field injection
 * fills the six dependencies declared on TransactionApi first and then hands over to the
 * JsApiService members binding, so inherited fields are filled last.
 */
package ua.raldaria.isadandroid.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.OperationFactory;
import ua.raldaria.isadandroid.library.operation.OperationManager;
import ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * A binding for {@code TransactionApi}'s constructor and members.
 */
public final class TransactionApi$$InjectAdapter extends Binding<TransactionApi>
        implements MembersInjector<TransactionApi>, Provider<TransactionApi> {
  /**
   * Each Binding field mirrors the TransactionApi field of the same name and stays null until
   * attach runs.
   */
  private Binding<OperationFactory> _libraryOperationFactory;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<LibraryModel> _libraryModel;
  private Binding<OperationManager> _operationManager;
  private Binding<BackgroundExecutor> _executor;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<JsApiService> supertype;

  public TransactionApi$$InjectAdapter() {
    // The first key lets the graph provide TransactionApi itself, the second identifies its
    // members injection, and true makes the binding a singleton so the graph hands out one shared
    // instance.
    super("ua.raldaria.isadandroid.jsapi.TransactionApi", "members/ua.raldaria.isadandroid.jsapi.TransactionApi", true, TransactionApi.class);
  }

  @Override
  public void attach(Linker linker) {
    // The second argument names the class that needs the binding, which the linker reports when a
    // key cannot be resolved.
    _libraryOperationFactory = (Binding<OperationFactory>) linker.requestBinding("ua.raldaria.isadandroid.library.operation.OperationFactory", TransactionApi.class);
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("ua.raldaria.isadandroid.auth.AuthenticationProvider", TransactionApi.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel", TransactionApi.class);
    _operationManager = (Binding<OperationManager>) linker.requestBinding("ua.raldaria.isadandroid.library.operation.OperationManager", TransactionApi.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", TransactionApi.class);
    _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory", TransactionApi.class);
    // The members key asks only for field injection on the superclass; the false flag lets linking
    // succeed even if JsApiService has no injected members of its own.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/ua.raldaria.isadandroid.jsapi.JsApiService", TransactionApi.class, false, true);
  }

  /**
   * All seven go to the members set because TransactionApi has no constructor parameters; everything
   * arrives by field assignment.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_libraryOperationFactory);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_purchasingServiceFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TransactionApi get() {
    // Each call here makes a new instance; sharing one instance across the graph comes from the
    // singleton flag passed in the constructor.
    TransactionApi result = new TransactionApi();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TransactionApi object) {
    object._libraryOperationFactory = _libraryOperationFactory.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._libraryModel = _libraryModel.get();
    object._operationManager = _operationManager.get();
    object._executor = _executor.get();
    object._purchasingServiceFactory = _purchasingServiceFactory.get();
    supertype.injectMembers(object);
  }
}
