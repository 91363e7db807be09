/*
 * Limits how many overlay action runnables run at once on an executor, holding extra ones in a
 * first-in first-out queue. Each started runnable is wrapped in a ListenableFutureTask whose
 * listener, run directly when the task finishes or is cancelled, drops it from the running
 * bookkeeping and starts the next queued one. Each task carries an id and event type so callers
 * can cancel matching queued and running work. Every method locks the instance, and the listener
 * re-enters that lock from whichever thread completes the task.
 */
package ua.raldaria.isadandroid.content.overlays.binding;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.OnEventOverlayBinding;

class OverlayActionTaskScheduler {	
	public OverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks) {
		// With zero slots nothing could ever start and queued work would wait forever.
		if (maxSimultaneousTasks < 1) throw new IllegalArgumentException("Must be able to run at least 1 task!"); 		
		
		_executor = executor;
		_maxSimultaneousTasks = maxSimultaneousTasks;
	}
	
	/**
	 * For example, with a limit of 2 and two tasks running, a third call only queues its runnable
	 * until a completion frees a slot.
	 */
	public synchronized void schedule(Runnable runnable, String id, OnEventOverlayBinding.Type event) {
		if (!hasCapacityToRun() || _isPaused) {
			boolean queued = _queue.offer(new QueuedRunnable(runnable, id, event));
			if (!queued) DpsLog.e(DpsLogCategory.OVERLAYS, "Bindings - Failed to schedule runnable for '%s'", id);
			return;
		}
		
		Wrapper wrapper = wrap(runnable, id, event);
		// Running tasks are keyed by the caller's own Runnable, so the completion listener and the
		// cancel methods look the wrapper up with that same object.
		_runnableToWrapper.put(runnable, wrapper);
		_runningTasks.add(runnable);
		
		// If the executor runs the task on the calling thread, its completion listener runs inside
		// this call and may already start a queued task.
		_executor.execute(wrapper.task);
	}
	
	public synchronized void cancelTasksById(String id) {
		Iterator<QueuedRunnable> queueRunnables = _queue.iterator();
		while (queueRunnables.hasNext()) {
			QueuedRunnable r = queueRunnables.next();
			// Queued ids are compared with equals, so every scheduled id must be non-null.
			if (r.id.equals(id)) {
				queueRunnables.remove();
			}
		}
		
		// A copy is iterated: cancelling fires the completion listener, whose runNextTask can start
		// a queued task and add it to _runningTasks.
		Iterator<Runnable> runningTasks = new ArrayList<Runnable>(_runningTasks).iterator();
		while (runningTasks.hasNext()) {
			Runnable r = runningTasks.next();
			Wrapper t = _runnableToWrapper.get(r);
			if (t != null && t.id.equals(id)) {
				_runnableToWrapper.remove(r);
				_runningTasks.remove(r);
				// Removing the entries before cancel(true) leaves the listener's own removals with
				// nothing to do; the listener still calls runNextTask, so each cancelled task
				// frees its slot at once.
				t.cancel();
			}
		}
	}
	
	/**
	 * Same as cancelTasksById, but the event type must also match, compared with ==.
	 */
	public synchronized void cancelTasksByIdAndEventType(String id, OnEventOverlayBinding.Type event) {
		Iterator<QueuedRunnable> queueRunnables = _queue.iterator();
		while (queueRunnables.hasNext()) {
			QueuedRunnable r = queueRunnables.next();
			if (r.id.equals(id) && r.event == event) {
				queueRunnables.remove();
			}
		}
		
		Iterator<Runnable> runningTasks = new ArrayList<Runnable>(_runningTasks).iterator();
		while (runningTasks.hasNext()) {
			Runnable r = runningTasks.next();
			Wrapper t = _runnableToWrapper.get(r);
			if (t != null && t.id.equals(id) && t.event == event) {
				_runnableToWrapper.remove(r);
				_runningTasks.remove(r);
				t.cancel();
			}
		}
	}
	
	public synchronized void cancelAll() {
		// The queue is emptied first so the listener fired by each cancel finds nothing to start,
		// which lets this loop walk the live set.
		_queue.clear();
		
		Iterator<Runnable> runningTasks = _runningTasks.iterator();
		while (runningTasks.hasNext()) {
			Runnable r = runningTasks.next();
			Wrapper t = _runnableToWrapper.get(r);
			runningTasks.remove();			
			// The iterator has already removed r, so the listener's remove of it is a no-op and
			// does not disturb this iteration.
			if (t != null) t.cancel();
		}	
		
		_runnableToWrapper.clear();
	}
	
	private synchronized boolean hasCapacityToRun() {
		return _runningTasks.size() < _maxSimultaneousTasks;
	}
	
	/**
	 * Each completion starts at most one queued task, keeping the running count at or under the
	 * limit.
	 */
	private synchronized void onTaskComplete(Runnable runnable, String id) {
		_runnableToWrapper.remove(runnable);
		_runningTasks.remove(runnable);
		runNextTask();
	}
	
	private synchronized Wrapper wrap(final Runnable task, final String id, OnEventOverlayBinding.Type event) { 		
		// The future yields null; it exists only for cancellation and the completion listener.
		ListenableFutureTask<Void> wrapper = ListenableFutureTask.create(task, null);
		wrapper.addListener(new Runnable() {
			@Override
			public void run() {			
				onTaskComplete(task, id);
			}
		}, MoreExecutors.directExecutor());
		
		return new Wrapper(wrapper, id, event);
	}
	
	private synchronized void runNextTask() {		
		if (_isPaused) return;
		
		QueuedRunnable nextRunnable = _queue.poll();
		if (nextRunnable != null) {
			// schedule re-checks capacity, so a task pulled here is queued again if no slot is
			// free.
			schedule(nextRunnable.runnable, nextRunnable.id, nextRunnable.event);
		}
	}
	
	private final Executor _executor;
	private final int _maxSimultaneousTasks;
	/**
	 * Unbounded, so offer fails only beyond Integer.MAX_VALUE entries.
	 */
	private final BlockingQueue<QueuedRunnable> _queue = new LinkedBlockingQueue<QueuedRunnable>();
	private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();
	private boolean _isPaused = false;
	private Map<Runnable, Wrapper> _runnableToWrapper = new LinkedHashMap<Runnable, Wrapper>();
	
	/**
	 * Holds the schedule arguments until a slot frees.
	 */
	private static final class QueuedRunnable {
		QueuedRunnable(Runnable runnable, String id, OnEventOverlayBinding.Type event) {
			this.runnable = runnable;
			this.id = id;
			this.event = event;
		}
		final Runnable runnable;
		final String id;
		final OnEventOverlayBinding.Type event;
	}
	
	private static final class Wrapper {
		Wrapper(ListenableFutureTask<Void> task, String id, OnEventOverlayBinding.Type event) {
			this.task = task;
			this.id = id;
			this.event = event;
		}
		
		void cancel() {
			// Passing true interrupts the task's thread if it is already running.
			task.cancel(true);
		}
		
		final ListenableFutureTask<Void> task;
		final String id;
		final OnEventOverlayBinding.Type event;
	}
}
