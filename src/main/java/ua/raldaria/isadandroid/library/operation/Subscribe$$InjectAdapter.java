/*
 * Injects the EntitlementService and FolioFactory fields of a Subscribe operation, then hands the
 * same object to the Operation members binding so the inherited fields are filled too. The Linker
 * must call attach before injectMembers, because every binding field stays null until then.
 * getDependencies reports those same three bindings so the graph can be linked and checked.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.model.FolioFactory;

public final class Subscribe$$InjectAdapter extends Binding<Subscribe> implements MembersInjector<Subscribe> {
	private Binding<EntitlementService> _entitlementService;
	private Binding<FolioFactory> _folioFactory;
	private Binding<Operation> supertype;

	public Subscribe$$InjectAdapter() {
		// A null provide key makes this a members-only binding that never constructs a Subscribe,
		// which is why getDependencies adds nothing to getBindings.
		super(null, "members/ua.raldaria.isadandroid.library.operation.Subscribe", false, Subscribe.class);
	}
	@Override
	public void attach(Linker linker) {
		_entitlementService = (Binding<EntitlementService>) linker.requestBinding("ua.raldaria.isadandroid.entitlement.EntitlementService", Subscribe.class);
		_folioFactory = (Binding<FolioFactory>) linker.requestBinding("ua.raldaria.isadandroid.model.FolioFactory", Subscribe.class);
		supertype = (Binding<Operation>) linker.requestBinding("members/ua.raldaria.isadandroid.library.operation.Operation", Subscribe.class,
			/* mustHaveInjections */ false, /* library */ true);
	}
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_folioFactory);
		injectMembersBindings.add(supertype);
	}
	@Override
	public void injectMembers(Subscribe object) {
		object._entitlementService = _entitlementService.get();
		object._folioFactory = _folioFactory.get();
		supertype.injectMembers(object);
	}
}
