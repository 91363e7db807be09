package ua.raldaria.isadandroid.utils.concurrent;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Runs tasks on an executor, at most maxSimultaneousTasks at a time. Waiting tasks start highest
 * priority first (the greater by compareTo; a null priority ranks above any other), and in the
 * order they were scheduled among equal priorities. A task cancelled while it waits is dropped.
 * <p>
 * With {@link PreemptionOptions#ALLOWED}, a task that finds every slot taken by tasks of lower
 * priority takes the slot of the lowest one, which is cancelled (its thread interrupted); its
 * owner sees the cancellation and may schedule it again.
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>> {

    public enum PreemptionOptions {
        ALLOWED, NOT_ALLOWED
    }

    private static final class Entry<P> {
        final ListenableFutureTask<?> task;
        final P priority;
        final long order;

        Entry(ListenableFutureTask<?> task, P priority, long order) {
            this.task = task;
            this.priority = priority;
            this.order = order;
        }
    }

    private final Executor _executor;
    private final int _maxSimultaneousTasks;
    private final PreemptionOptions _preemptionOptions;
    private final List<Entry<P>> _waiting = new ArrayList<Entry<P>>();
    private final List<Entry<P>> _running = new ArrayList<Entry<P>>();
    /**
     * Ticket of the next scheduled entry. Among equal priorities the smaller order starts first.
     */
    private long _nextOrder = 0;

    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks) {
        this(executor, maxSimultaneousTasks, PreemptionOptions.NOT_ALLOWED);
    }

    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks,
            PreemptionOptions preemptionOptions) {
        // With no slot, no task could ever start.
        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }
        _executor = executor;
        _maxSimultaneousTasks = maxSimultaneousTasks;
        _preemptionOptions = preemptionOptions;
    }

    /**
     * Queues the task at the given priority; it runs at once if a slot is free. A task that is
     * already done is ignored.
     */
    public void schedule(ListenableFutureTask<?> task, P priority) {
        Entry<P> preempted = null;
        final Entry<P> entry;
        synchronized (this) {
            // A finished task is not queued: it would take a slot it can never use.
            if (task.isDone()) {
                return;
            }
            entry = new Entry<P>(task, priority, _nextOrder++);
            // The entry is queued before any preemption, so that the slot freed below goes to the
            // highest waiting task, whether this one or another.
            _waiting.add(entry);
            if (_preemptionOptions == PreemptionOptions.ALLOWED
                    && _running.size() >= _maxSimultaneousTasks) {
                // The running entry of least priority. Among equals the first in _running wins,
                // because the comparison is strict.
                Entry<P> lowest = null;
                for (Entry<P> running : _running) {
                    if (lowest == null || comparePriorities(running.priority, lowest.priority) < 0) {
                        lowest = running;
                    }
                }
                // Only a strictly higher priority preempts; an equal one waits.
                if (lowest != null && comparePriorities(priority, lowest.priority) > 0) {
                    // The entry leaves _running here and is cancelled outside the lock. Its
                    // listener then finds it in neither list and starts nothing.
                    _running.remove(lowest);
                    preempted = lowest;
                }
            }
            runWaitingTasks();
        }
        // Listeners run outside this lock, so a task's owner may lock itself and schedule again.
        task.addListener(new Runnable() {
            @Override
            public void run() {
                onTaskDone(entry);
            }
        }, MoreExecutors.directExecutor());
        if (preempted != null) {
            // Interrupts the preempted task's thread. This is done outside the lock, because
            // cancelling runs that task's listeners directly.
            preempted.task.cancel(true);
        }
    }

    /**
     * Cancels every waiting and running task.
     */
    public void cancelAll() {
        // The lists are cleared before anything is cancelled, so the listeners the cancellations
        // fire find nothing and start no waiting task.
        List<Entry<P>> cancelled = new ArrayList<Entry<P>>();
        synchronized (this) {
            cancelled.addAll(_waiting);
            cancelled.addAll(_running);
            _waiting.clear();
            _running.clear();
        }
        for (Entry<P> entry : cancelled) {
            entry.task.cancel(true);
        }
    }

    private synchronized void onTaskDone(Entry<P> entry) {
        // A waiting task that was cancelled leaves the queue; a finished one frees its slot.
        if (!_waiting.remove(entry) && _running.remove(entry)) {
            runWaitingTasks();
        }
    }

    /**
     * Call only while holding this object's lock. Given waiting (5, order 3), (7, order 4) and (7,
     * order 1), it picks (7, order 1).
     */
    private void runWaitingTasks() {
        while (_running.size() < _maxSimultaneousTasks && !_waiting.isEmpty()) {
            Entry<P> next = _waiting.get(0);
            for (Entry<P> waiting : _waiting) {
                int byPriority = comparePriorities(waiting.priority, next.priority);
                if (byPriority > 0 || (byPriority == 0 && waiting.order < next.order)) {
                    next = waiting;
                }
            }
            _waiting.remove(next);
            // The entry is in _running before the task runs, so its completion finds it there.
            _running.add(next);
            _executor.execute(next.task);
        }
    }

    /**
     * Positive when first ranks higher; null ranks above everything else.
     */
    private int comparePriorities(P first, P second) {
        if (first == null || second == null) {
            // null against 3 gives 1 - 0 = 1, 3 against null gives -1, and two nulls give 0.
            return (first == null ? 1 : 0) - (second == null ? 1 : 0);
        }
        return first.compareTo(second);
    }
}
