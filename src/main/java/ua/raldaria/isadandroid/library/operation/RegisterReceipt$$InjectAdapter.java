/*
 * Fills a RegisterReceipt's EntitlementService field from the Dagger graph, then the fields it
 * inherits from Operation. With a null provider key it only injects and never constructs. attach
 * must run before injectMembers, and getDependencies reports both bindings as members
 * dependencies.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.entitlement.EntitlementService;

public final class RegisterReceipt$$InjectAdapter extends Binding<RegisterReceipt>
    implements MembersInjector<RegisterReceipt> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<Operation> supertype;

  public RegisterReceipt$$InjectAdapter() {
    super(null, "members/ua.raldaria.isadandroid.library.operation.RegisterReceipt", false, RegisterReceipt.class);
  }

  @Override public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("ua.raldaria.isadandroid.entitlement.EntitlementService", RegisterReceipt.class);
    supertype = (Binding<Operation>) linker.requestBinding("members/ua.raldaria.isadandroid.library.operation.Operation", RegisterReceipt.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(RegisterReceipt object) {
    object._entitlementService = _entitlementService.get();
    // Runs the Operation members binding on the same object so the inherited injected fields are
    // set too.
    supertype.injectMembers(object);
  }

}
