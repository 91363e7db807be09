/*
 * Injects the single BackgroundExecutor field of ParallelActionTask. attach looks the executor
 * binding up by its class name, getDependencies reports it as a members-injection dependency, and
 * injectMembers assigns its value to the task. attach must run first.
 */
package ua.raldaria.isadandroid.content.overlays.binding;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter extends Binding<OverlayActionTasks.ParallelActionTask> implements MembersInjector<OverlayActionTasks.ParallelActionTask>
{
	private Binding<BackgroundExecutor> _backgroundExecutor;

	public OverlayActionTasks$ParallelActionTask$$InjectAdapter()
	{
		super(null, "members/ua.raldaria.isadandroid.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker)
	{
		_backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_backgroundExecutor);
	}

	@Override
	public void injectMembers(OverlayActionTasks.ParallelActionTask task)
	{
		// The task's constructor calls the graph's inject, so this value is in place before any
		// round is dispatched.
		task._backgroundExecutor = _backgroundExecutor.get();
	}

}
