/*
 * Fills the six injected service fields of OpenLinkActionTask using Dagger's Binding and Linker
 * model. attach asks the linker for one binding per service type, looked up by its fully qualified
 * class name. getDependencies reports those bindings so the graph can link and check them.
 * injectMembers copies each binding's current value into the task's package-private field. attach
 * must run before the other two methods, because they read the fields it sets.
 */
package ua.raldaria.isadandroid.content.overlays.binding;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.analytics.TrackerService;
import ua.raldaria.isadandroid.folioview.controller.NavigationController;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter extends Binding<OverlayActionTasks.OpenLinkActionTask> implements MembersInjector<OverlayActionTasks.OpenLinkActionTask>
{
	private Binding<NavigationController> _navigationController;
	private Binding<TrackerService> _trackerService;
	private Binding<ExternalIntentHandler> _externalIntentHandler;
	private Binding<FileUtils> _fileUtils;
	private Binding<FolioViewModel> _folioViewModel;
	private Binding<ThreadUtils> _threadUtils;

	public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter()
	{
		// The null provide key and the "members/" key register this binding for members injection
		// only, so it never constructs a task itself. The false flag marks it as not a singleton,
		// and the class is passed as the type it serves.
		super(null, "members/ua.raldaria.isadandroid.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker)
	{
		// Each key string must equal the bound type's fully qualified name, or the lookup fails.
		// The task class is passed as the requester so that linker errors can name it.
		_navigationController = (Binding<NavigationController>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.NavigationController", OverlayActionTasks.OpenLinkActionTask.class);
		_trackerService = (Binding<TrackerService>) linker.requestBinding("ua.raldaria.isadandroid.analytics.TrackerService", OverlayActionTasks.OpenLinkActionTask.class);
		_externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("ua.raldaria.isadandroid.utils.ExternalIntentHandler", OverlayActionTasks.OpenLinkActionTask.class);
		_fileUtils = (Binding<FileUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class);
		_folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("ua.raldaria.isadandroid.folioview.model.FolioViewModel", OverlayActionTasks.OpenLinkActionTask.class);
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// Only the members-injection set is filled, because this binding never supplies a
		// constructed instance; getBindings is left untouched.
		injectMembersBindings.add(_navigationController);
		injectMembersBindings.add(_trackerService);
		injectMembersBindings.add(_externalIntentHandler);
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_folioViewModel);
		injectMembersBindings.add(_threadUtils);
	}

	@Override
	public void injectMembers(OverlayActionTasks.OpenLinkActionTask task)
	{
		// Each get() returns whatever instance the graph binds for that type, so whether the task
		// shares a service depends on that binding.
		task._navigationController = _navigationController.get();
		task._trackerService = _trackerService.get();
		task._externalIntentHandler = _externalIntentHandler.get();
		task._fileUtils = _fileUtils.get();
		task._folioViewModel = _folioViewModel.get();
		task._threadUtils = _threadUtils.get();
	}

}
