/*
 * Sets the FolioOpenController field of a ViewFolio operation, then passes the object to the
 * Operation members binding so inherited fields are injected as well. attach has to run before
 * injectMembers, because the binding fields stay null until the Linker resolves them;
 * getDependencies lists the same two bindings.
 */
package ua.raldaria.isadandroid.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.library.FolioOpenController;

public final class ViewFolio$$InjectAdapter extends Binding<ViewFolio> implements MembersInjector<ViewFolio> {
	private Binding<FolioOpenController> _folioOpenController;
	private Binding<Operation> supertype;

	public ViewFolio$$InjectAdapter() {
		// The null provide key means this binding only injects members and never creates a
		// ViewFolio itself.
		super(null, "members/ua.raldaria.isadandroid.library.operation.ViewFolio", false, ViewFolio.class);
	}
	@Override
	public void attach(Linker linker) {
		_folioOpenController = (Binding<FolioOpenController>) linker.requestBinding("ua.raldaria.isadandroid.library.FolioOpenController", ViewFolio.class);
		supertype = (Binding<Operation>) linker.requestBinding("members/ua.raldaria.isadandroid.library.operation.Operation", ViewFolio.class,
			/* mustHaveInjections */ false, /* library */ true);
	}
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_folioOpenController);
		injectMembersBindings.add(supertype);
	}
	@Override
	public void injectMembers(ViewFolio object) {
		object._folioOpenController = _folioOpenController.get();
		supertype.injectMembers(object);
	}
}
