/*
 * Turns a tree of overlay actions into Runnables. createTaskForAction dispatches on the action's
 * class. Groups become sequence or parallel tasks that build their children recursively with
 * forGroup set, sleeps become thread sleeps, and links become navigation tasks. Other overlay
 * actions are handed to a target overlay view. Inside a group, a child blocks until its target
 * reports done or cancel. A cancel or an interrupt surfaces as a CancellationException, which ends
 * every enclosing group's loop.
 */
package ua.raldaria.isadandroid.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.analytics.TrackerService;
import ua.raldaria.isadandroid.analytics.UrlDestination;
import ua.raldaria.isadandroid.content.overlays.IOverlayView;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.BaseOverlayAction;
import ua.raldaria.isadandroid.foliomodel.OnEventOverlayBinding.Type;
import ua.raldaria.isadandroid.foliomodel.OpenLinkAction;
import ua.raldaria.isadandroid.foliomodel.OverlayAction;
import ua.raldaria.isadandroid.foliomodel.OverlayActionGroup;
import ua.raldaria.isadandroid.foliomodel.SleepOverlayAction;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.folioview.controller.NavigationController;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.UriUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

public class OverlayActionTasks
{
	/**
	 * The target receives this delegate. await blocks the running task until the target calls done
	 * or cancel, and isCanceled then tells the task whether to abort its group.
	 */
	private interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate
	{
		void await();

		boolean isCanceled();
	}

	/**
	 * Top-level tasks are built with forGroup false, so a simple action returns as soon as it is
	 * dispatched instead of waiting. A null result means the action, or its kind, is unsupported.
	 */
	public static Runnable createTaskForAction(BaseOverlayAction action, IOverlayView sender, String overlayId, Type event, OverlayBindingActionService bindingService)
	{
		return internalCreateTaskForAction(action, sender, overlayId, event, bindingService, false);
	}

	private static Runnable internalCreateTaskForAction(BaseOverlayAction action, IOverlayView sender, String overlayId, Type event, OverlayBindingActionService bindingService, boolean forGroup)
	{
		Runnable runnable = null;

		if (action instanceof OverlayActionGroup)
		{
			OverlayActionGroup group = (OverlayActionGroup) action;
			// A group whose type is neither PARALLEL nor SEQUENCE leaves runnable null, and it is
			// logged below.
			if (group.type == OverlayActionGroup.Type.PARALLEL)
			{
				// A one-child parallel group is replaced by its child, with forGroup passed
				// through unchanged. In that case the group's own loopCount is not applied.
				if (group.actions != null && group.actions.size() == 1)
				{
					return internalCreateTaskForAction(group.actions.get(0), sender, overlayId, event, bindingService, forGroup);
				}
				else
				{
					runnable = new ParallelActionTask(group, sender, overlayId, event, bindingService);
				}
			}
			else if (group.type == OverlayActionGroup.Type.SEQUENCE)
			{
				runnable = new SequenceActionTask(group, sender, overlayId, event, bindingService);
			}
		}
		else if (action instanceof SleepOverlayAction)
		{
			SleepOverlayAction sleepAction = (SleepOverlayAction) action;
			// The loops are folded into one sleep. With timeInMs 500 and loopCount 3, the task
			// sleeps 1500 ms. A loopCount of 0 or less sleeps 500 ms once.
			int repeats = sleepAction.loopCount > 0 ? sleepAction.loopCount : 1;
			runnable = new SleepActionTask(sleepAction.timeInMs * repeats);
		}
		else if (action instanceof OpenLinkAction)
		{
			runnable = new OpenLinkActionTask((OpenLinkAction) action, overlayId);
		}
		else if (action instanceof OverlayAction)
		{
			runnable = new SimpleActionTask((OverlayAction) action, sender, event, bindingService, forGroup);
		}

		if (runnable == null)
		{
			DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s", action != null ? action.getClass().getName() : "null");
		}
		return runnable;
	}

	/**
	 * A one-count latch lets either done or cancel release the waiting task. cancel sets the flag
	 * and counts down under the monitor, and isCanceled reads the flag under the same monitor.
	 */
	private static final class BlockingDelegate implements ActionTaskDelegate
	{
		private volatile boolean _canceled = false;
		private final CountDownLatch _latch = new CountDownLatch(1);

		@Override
		public void done()
		{
			_latch.countDown();
		}

		@Override
		public void await()
		{
			try
			{
				_latch.await();
			}
			catch (InterruptedException e)
			{
				// An interrupt while waiting is turned into a cancellation, so the enclosing group
				// stops instead of going on to the next child.
				throw new CancellationException();
			}
		}

		@Override
		public void cancel()
		{
			synchronized (this)
			{
				_canceled = true;
				_latch.countDown();
			}
		}

		@Override
		public synchronized boolean isCanceled()
		{
			return _canceled;
		}
	}

	/**
	 * Used for top-level actions: the caller never waits for the target and never sees a
	 * cancellation.
	 */
	private static final class NonBlockingDelegate implements ActionTaskDelegate
	{
		@Override
		public void done()
		{
		}

		@Override
		public void await()
		{
		}

		@Override
		public boolean isCanceled()
		{
			return false;
		}

		@Override
		public void cancel()
		{
		}
	}

	private static class SimpleActionTask implements Runnable
	{
		private final OverlayBindingActionService _bindingService;
		private final OverlayAction _action;
		private final IOverlayView _sender;
		private final Type _event;
		private final boolean _forGroup;

		SimpleActionTask(OverlayAction action, IOverlayView sender, Type event, OverlayBindingActionService bindingService, boolean forGroup)
		{
			this._bindingService = bindingService;
			this._action = action;
			this._sender = sender;
			this._forGroup = forGroup;
			this._event = event;
		}

		@Override
		public void run()
		{
			IOverlayActionTarget target = resolveTarget();
			if (target != null)
			{
				invokeActionOnTarget(target);
			}
		}

		/**
		 * If the sender has an article and the action names a target, only that overlay is used.
		 * When it is missing or is not an action target, the result is null and the sender is not
		 * tried. The sender itself is used only when no target id is given or there is no article.
		 */
		private IOverlayActionTarget resolveTarget()
		{
			if (_sender.getArticle() != null && _action.target != null)
			{
				View targetView = _bindingService.getOverlayById(_sender.getArticle(), _action.target);
				if (targetView instanceof IOverlayActionTarget)
				{
					return (IOverlayActionTarget) targetView;
				}
			}
			else if (_sender instanceof IOverlayActionTarget)
			{
				return (IOverlayActionTarget) _sender;
			}
			return null;
		}

		private void invokeActionOnTarget(IOverlayActionTarget target)
		{
			// Group children block here until the target finishes. A reported cancel is rethrown
			// so the sequence or parallel loop above it ends.
			ActionTaskDelegate delegate = _forGroup ? new BlockingDelegate() : new NonBlockingDelegate();
			target.executeAction(_action, delegate, _event);
			delegate.await();
			if (delegate.isCanceled())
			{
				throw new CancellationException();
			}
		}
	}

	public static class OpenLinkActionTask implements Runnable
	{
		private final Uri _uri;
		private final boolean _openInApp;
		private final boolean _requestConfirmation;
		private final String _overlayId;

		@Inject
		NavigationController _navigationController;
		@Inject
		TrackerService _trackerService;
		@Inject
		ExternalIntentHandler _externalIntentHandler;
		@Inject
		FileUtils _fileUtils;
		@Inject
		FolioViewModel _folioViewModel;
		@Inject
		ThreadUtils _threadUtils;

		OpenLinkActionTask(OpenLinkAction action, String overlayId)
		{
			// Injection must come first, because the uri resolution below needs _fileUtils and
			// _folioViewModel.
			MainApplication.getApplication().getApplicationGraph().inject(this);
			if(action.uri != null && action.uri.getScheme() == null)
			{
				File rootFile = _fileUtils.appendPathToFile(_folioViewModel.getCurrentFolio().getRoot(), "HTMLResources");

				this._uri = Uri.parse(action.uri.getPath().replaceFirst("HTMLResources", "file://" + rootFile.getAbsolutePath()));
			}
			else
			{
				this._uri = action.uri;
			}
			this._openInApp = action.openInApp;
			this._requestConfirmation = action.requestConfirmation;
			this._overlayId = overlayId;
		}

		@Override
		public void run()
		{
			// The whole body goes through runOnUiThread, since it may build a dialog and drive
			// navigation.
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// _uri is null when the action had no uri; it is then treated as a uri without
					// a scheme.
					String scheme = _uri != null ? _uri.getScheme() : null;
					if (scheme == null)
					{
						DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
					}
					else if (scheme.equalsIgnoreCase("navto"))
					{
						_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
						_navigationController.handleNavToUri(_uri);
					}
					else if (scheme.equalsIgnoreCase("goto"))
					{
						_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
						_navigationController.handleGoToUri(_uri);
					}
					else
					{
						// Any other scheme is still tracked as a hyperlink start. http links are
						// also counted as URL clicks before the link is opened.
						_trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
						if (UriUtils.isHttpUri(_uri))
						{
							_trackerService.trackURLClicks(_uri.toString(), UrlDestination.IN_DEVICE_BROWSER, _overlayId, OverlayType.HYPERLINK);
						}
						// Confirmation is asked only when the link leaves the app and the action
						// requests it. The null negative listener just dismisses the dialog. When
						// there is no current activity, the link is not opened at all.
						if (!_openInApp && _requestConfirmation)
						{
							// Show external link confirmation dialog on UI thread.
							Activity currentActivity = MainApplication.getCurrentActivity();
							if (null != currentActivity)
							{
								final AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
								builder.setTitle(R.string.confirm_external_link_dialog_title);
								builder.setMessage(R.string.confirm_external_link_dialog_message);
								builder.setPositiveButton(R.string.external_link_ok_button, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										openUri();
									}
								});
								builder.setNegativeButton(R.string.external_link_cancel_button, null);
								builder.create().show();
							}
							else
							{
								DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
							}
						}
						else
						{
							openUri();
						}
					}
				}
			});
		}

		private void openUri()
		{
			_navigationController.handleUri(_uri, _openInApp);
		}
	}

	/**
	 * Runs its children one after another on the calling thread. Each child blocks until done, and
	 * unsupported children are dropped while the rest keep their order.
	 */
	private static class SequenceActionTask implements Runnable
	{
		private final List<Runnable> _tasks = new ArrayList<Runnable>();
		private final OverlayActionGroup _group;

		SequenceActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId, Type event, OverlayBindingActionService bindingService)
		{
			this._group = group;

			for (BaseOverlayAction action : _group.actions)
			{
				Runnable runnable = internalCreateTaskForAction(action, sender, overlayId, event, bindingService, true);
				if (runnable != null)
				{
					this._tasks.add(runnable);
				}
			}
		}


		private void runActions() throws CancellationException
		{
			for (Runnable task : _tasks)
			{
				task.run();
			}
		}

		@Override
		public void run()
		{
			// An empty group only logs. loopCount 2 runs the children twice, 0 runs nothing, and a
			// negative count repeats until a child cancels.
			if (!_tasks.isEmpty())
			{
				try
				{
					if (_group.loopCount < 0)
					{
						// loop indefinitely
						while (true)
						{
							// This loop has no exit of its own; only a CancellationException from
							// a child leaves it.
							runActions();
						}
					}
					for (int i = _group.loopCount; i > 0; --i)
					{
						runActions();
					}
				}
				catch (CancellationException e)
				{
					// Cancelled during run. Exit
				}
			}
			DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
		}
	}

	/**
	 * Each round runs the children at once on the background executor and waits for all of them. A
	 * child's cancellation, or an interrupt while waiting, ends the loop as in a sequence.
	 */
	public static class ParallelActionTask implements Runnable
	{
		private final List<Runnable> _tasks = new ArrayList<Runnable>();
		private final OverlayActionGroup _group;

		@Inject
		BackgroundExecutor _backgroundExecutor;

		ParallelActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId, Type event, OverlayBindingActionService bindingService)
		{
			MainApplication.getApplication().getApplicationGraph().inject(this);
			this._group = group;

			for (BaseOverlayAction action : _group.actions)
			{
				Runnable runnable = internalCreateTaskForAction(action, sender, overlayId, event, bindingService, true);
				if (runnable != null)
				{
					this._tasks.add(runnable);
				}
			}
		}

		@Override
		public void run()
		{
			if (!_tasks.isEmpty())
			{
				try
				{
					// A negative loopCount repeats rounds until one is cancelled.
					if (_group.loopCount < 0)
					{
						// loop indefinitely
						while (true)
						{
							runActions();
						}
					}
					for (int i = _group.loopCount; i > 0; --i)
					{
						runActions();
					}
				}
				catch (CancellationException e)
				{
					// Cancelled during run. Exit
				}
			}
			DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());
		}

		private void runActions() throws CancellationException
		{
			// The latch counts one per child, and each wrapper counts down in finally, so await
			// returns even when a child throws. Any child's cancellation is only recorded, so its
			// siblings run to the end. With three children where one cancels, all three finish
			// first, and then the round throws.
			final CountDownLatch finished = new CountDownLatch(_tasks.size());
			final AtomicBoolean canceled = new AtomicBoolean(false);
			for (final Runnable task : _tasks)
			{
				_backgroundExecutor.execute(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							task.run();
						}
						catch (CancellationException e)
						{
							canceled.set(true);
						}
						finally
						{
							finished.countDown();
						}
					}
				});
			}
			try
			{
				finished.await();
			}
			catch (InterruptedException e)
			{
				throw new CancellationException();
			}
			if (canceled.get())
			{
				throw new CancellationException();
			}
		}
	}

	/**
	 * Pauses the calling thread. Inside a group this delays the next child, and an interrupt
	 * cancels the enclosing group.
	 */
	private static class SleepActionTask implements Runnable
	{
		private int _timeInMs;

		SleepActionTask(int timeInMs)
		{
			_timeInMs = timeInMs;
		}

		@Override
		public void run()
		{
			try
			{
				Thread.sleep(_timeInMs);
			}
			catch (InterruptedException e)
			{
				throw new CancellationException();
			}
		}
	}
}
