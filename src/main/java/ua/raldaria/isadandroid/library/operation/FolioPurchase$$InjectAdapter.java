/*
 * Injects the dependencies of a FolioPurchase instance that already exists, using Dagger 1's
 * binding framework. The linker first calls attach, which looks up one binding per injected
 * service plus a binding for the Operation superclass's members. getDependencies then reports
 * those bindings, and injectMembers copies each binding's value into the object. attach must run
 * before injectMembers, because until then every binding field is null.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.analytics.TrackerService;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.persistence.PersistenceManager;
import ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory;

public final class FolioPurchase$$InjectAdapter extends Binding<FolioPurchase> implements MembersInjector<FolioPurchase> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<TrackerService> _trackerService;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<Operation> supertype;

  public FolioPurchase$$InjectAdapter() {
    // The null provide key means this binding never constructs a FolioPurchase and only fills the
    // fields of an instance created elsewhere; false marks it as not a singleton.
    super(null, "members/ua.raldaria.isadandroid.library.operation.FolioPurchase", false, FolioPurchase.class);
  }

  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("ua.raldaria.isadandroid.entitlement.EntitlementService", FolioPurchase.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("ua.raldaria.isadandroid.analytics.TrackerService", FolioPurchase.class);
    _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory", FolioPurchase.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("ua.raldaria.isadandroid.persistence.PersistenceManager", FolioPurchase.class);
    // The "members/" key asks for the binding that fills Operation's own injected fields rather
    // than one that provides an Operation instance.
    supertype = (Binding<Operation>) linker.requestBinding("members/ua.raldaria.isadandroid.library.operation.Operation", FolioPurchase.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    // All five bindings go into injectBindings and none into getBindings, because they are used
    // only to set fields and never to call a constructor.
    injectBindings.add(_entitlementService);
    injectBindings.add(_trackerService);
    injectBindings.add(_purchasingServiceFactory);
    injectBindings.add(_persistenceManager);
    injectBindings.add(supertype);
  }

  @Override
  public void injectMembers(FolioPurchase object) {
    object._entitlementService = _entitlementService.get();
    object._trackerService = _trackerService.get();
    object._purchasingServiceFactory = _purchasingServiceFactory.get();
    object._persistenceManager = _persistenceManager.get();
    // The superclass binding runs after this class's four fields are set, so Operation's inherited
    // injected members are filled as well.
    supertype.injectMembers(object);
  }

}
