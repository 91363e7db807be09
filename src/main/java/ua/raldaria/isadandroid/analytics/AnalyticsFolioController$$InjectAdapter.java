package ua.raldaria.isadandroid.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;

/**
 * This code is for Dagger dependency injection framework.
 * The purpose is to allow you to inject a AnalyticsFolioController singleton
 * property into a class using the @Inject annotation.
 *
 */
public final class AnalyticsFolioController$$InjectAdapter extends Binding<AnalyticsFolioController> implements Provider<AnalyticsFolioController>, MembersInjector<AnalyticsFolioController> {
	private Binding<TrackerService> _trackerService;
	private Binding<FolioViewUtils> _folioViewUtils;

	public AnalyticsFolioController$$InjectAdapter() {
		// The true argument marks the binding as a singleton, which matches @Singleton on the
		// controller.
		super("ua.raldaria.isadandroid.analytics.AnalyticsFolioController", "members/ua.raldaria.isadandroid.analytics.AnalyticsFolioController", true, AnalyticsFolioController.class);
	}

	/**
	 * Requests the bindings of the injected members from the linker.
	 *
	 * @param linker the linker used to look up the bindings.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Request the TrackerService and FolioViewUtils bindings.
		_trackerService = (Binding<TrackerService>) linker.requestBinding("ua.raldaria.isadandroid.analytics.TrackerService", AnalyticsFolioController.class);
		// Both bindings must be attached before injectMembers runs, or their get() calls fail.
		_folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", AnalyticsFolioController.class);
	}

	/**
	 * Declare other bindings that this binding depends on.
	 *
	 * @param getBindings          is the collection of dependencies injectable
	 *                             types that should be linked.
	 * @param injectMembersBindings is the collection of dependencies from
	 *                             injected members.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Add the folio view utilities and tracker service singletons as a dependency to this injection site.
		injectMembersBindings.add(_trackerService);
		injectMembersBindings.add(_folioViewUtils);
	}

	/**
	 * Injects any member fields on the given object.
	 *
	 * @param object to populated with fields.
	 */
	@Override
	public void injectMembers(AnalyticsFolioController object) {
		// Set the tracker service and folio view utilities from the bindings.
		object._trackerService = _trackerService.get();
		// The injected services come from the bindings; the controller's constructor does not set
		// them.
		object._folioViewUtils = _folioViewUtils.get();
	}

	/**
	 * Creates a new instance of the injected class. The returned instance
	 * should be fully-injected and ready for use.
	 */
	@Override
	public AnalyticsFolioController get() {
		// Return the instance of AnalyticsFolioController with the TrackerService and FolioViewUtils service injected.
		AnalyticsFolioController result = new AnalyticsFolioController();
		// Use Dagger to inject the members into the object.
		injectMembers(result);
		// A new instance is made each time; Dagger's singleton handling is relied on for sharing.
		return result;
	}
}
