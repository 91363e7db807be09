/*
 * Injects LoadPreview's dependencies for Dagger. attach looks up one binding per injected field by
 * its type-name key, plus the members binding of Operation. getDependencies reports all five to
 * the graph, and injectMembers copies each binding's value into the object. attach must run before
 * injectMembers, since every binding field stays null until then. This class only fills fields and
 * never builds a LoadPreview, so the operation must be created elsewhere with its constructor
 * arguments.
 */
package ua.raldaria.isadandroid.library.operation;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.distribution.DistributionService;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.library.model.LibraryModel;

/**
 * A {@link dagger.internal.Binding} that injects the members of types that subclass
 * {@link LoadPreview}. This binding is necessary for injecting the
 * members declared in supertypes of these classes. Typically, applications
 * need not inject these types directly.
 */
public final class LoadPreview$$InjectAdapter extends Binding<LoadPreview>
		implements MembersInjector<LoadPreview> {
	private Binding<DistributionService> _distributionService;
	private Binding<LibraryModel> _libraryModel;
	private Binding<FolioViewUtils> _folioViewUtils;
	private Binding<Operation> supertype;
	private Binding<ImageLoader> _imageLoader;

	public LoadPreview$$InjectAdapter() {
		// No provide key is given, only the members key, so this binding can inject an existing
		// LoadPreview but cannot supply one.
		super(null, "members/ua.raldaria.isadandroid.library.operation.LoadPreview", NOT_SINGLETON, LoadPreview.class);
	}
	@SuppressWarnings("unchecked")
	@Override public void attach(Linker linker) {
		_imageLoader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader", LoadPreview.class);
		_distributionService = (Binding<DistributionService>) linker.requestBinding("ua.raldaria.isadandroid.distribution.DistributionService", LoadPreview.class);
		_libraryModel = (Binding<LibraryModel>) linker.requestBinding("ua.raldaria.isadandroid.library.model.LibraryModel", LoadPreview.class);
		_folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", LoadPreview.class);
		// The members-prefixed key names the binding that fills Operation's own fields, so the
		// superclass part of the object is injected by that adapter.
		supertype = (Binding<Operation>) linker.requestBinding("members/ua.raldaria.isadandroid.library.operation.Operation", LoadPreview.class, false, true);
	}
	@Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_imageLoader);
		injectMembersBindings.add(_distributionService);
		injectMembersBindings.add(_libraryModel);
		injectMembersBindings.add(_folioViewUtils);
		injectMembersBindings.add(supertype);
	}
	@Override public void injectMembers(LoadPreview object) {
		// Replaces the ImageLoader.getInstance() value that the LoadPreview constructor stored.
		object._imageLoader = _imageLoader.get();
		object._distributionService = _distributionService.get();
		object._libraryModel = _libraryModel.get();
		object._folioViewUtils = _folioViewUtils.get();
		// Fills Operation's executor, manager and signal factory as well; postConstruct later
		// needs the manager and the signal factory.
		supertype.injectMembers(object);
	}
}
