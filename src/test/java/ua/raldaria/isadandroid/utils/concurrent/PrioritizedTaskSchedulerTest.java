/*
 * Checks the order in which PrioritizedTaskScheduler starts its tasks and how it preempts, using
 * an executor that only records the runnables it is handed, so the test decides when each one
 * runs. It also checks that AndroidServiceExecutor runs tasks given both before and after its
 * bound service connects. Each task is a ListenableFutureTask that appends its name to _ran when
 * it runs.
 */
package ua.raldaria.isadandroid.utils.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ua.raldaria.isadandroid.service.AndroidServiceExecutor;

/**
 * The order in which the scheduler starts its tasks, and the executor that runs tasks in a bound
 * service.
 */
@RunWith(RobolectricTestRunner.class)
public class PrioritizedTaskSchedulerTest
{
    private final List<Runnable> _started = new ArrayList<Runnable>();
    private final List<String> _ran = new ArrayList<String>();
    /**
     * It runs nothing itself: each runnable waits in _started until the test runs it, so the
     * list's size shows how many tasks the scheduler has started at once.
     */
    private final Executor _executor = new Executor()
    {
        @Override
        public void execute(Runnable command)
        {
            _started.add(command);
        }
    };

    private ListenableFutureTask<Void> task(final String name)
    {
        return ListenableFutureTask.create(new Runnable()
        {
            @Override
            public void run()
            {
                _ran.add(name);
            }
        }, null);
    }

    @Test
    public void runsHighestPriorityFirstThenInScheduleOrder()
    {
        // The limit is one running task: "first" is handed to the executor at once, and every
        // later task waits in the queue.
        PrioritizedTaskScheduler<Integer> scheduler = new PrioritizedTaskScheduler<Integer>(_executor, 1);
        ListenableFutureTask<Void> cancelled = task("cancelled");
        scheduler.schedule(task("first"), 1);
        scheduler.schedule(task("low1"), 1);
        scheduler.schedule(cancelled, 9);
        scheduler.schedule(task("high"), 5);
        scheduler.schedule(task("low2"), 1);
        scheduler.schedule(task("none"), null);
        // It is cancelled while still queued, so the scheduler must pass it over even though it
        // has the highest priority.
        cancelled.cancel(false);

        while (!_started.isEmpty())
        {
            // With the limit at one, exactly one task is handed out at a time.
            assertEquals(1, _started.size());
            // Running a task ends it, and that lets the scheduler hand the next queued task to the
            // executor.
            _started.remove(0).run();
        }
        // "first" started because the queue was empty when it was scheduled. "none", with a null
        // priority, comes before "high", and the two tasks of priority 1 follow in the order they
        // were scheduled.
        assertEquals(Arrays.asList("first", "none", "high", "low1", "low2"), _ran);
    }

    @Test
    public void higherPriorityPreemptsARunningTaskWhenAllowed()
    {
        PrioritizedTaskScheduler<Integer> scheduler = new PrioritizedTaskScheduler<Integer>(_executor, 1,
                PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
        ListenableFutureTask<Void> low = task("low");
        ListenableFutureTask<Void> high = task("high");
        scheduler.schedule(low, 1);
        scheduler.schedule(task("equal"), 1);
        scheduler.schedule(high, 2);

        // "equal" does not preempt "low", but "high" does: "low" is cancelled and "high" is handed
        // to the executor, while "equal" stays queued.
        assertTrue(low.isCancelled());
        assertEquals(Arrays.<Runnable>asList(low, high), _started);
    }

    @Test
    public void theServiceExecutorRunsTasksGivenBeforeAndAfterTheServiceConnects() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        AndroidServiceExecutor.AndroidService service = Robolectric.setupService(AndroidServiceExecutor.AndroidService.class);
        // The bind intent names the service class, so a bind made by the executor gets this
        // service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AndroidServiceExecutor.AndroidService.class),
                new ComponentName(app, AndroidServiceExecutor.AndroidService.class), service.onBind(null));
        AndroidServiceExecutor executor = new AndroidServiceExecutor(app);
        CountDownLatch ran = new CountDownLatch(2);
        // The main looper has not run yet, so the connection cannot have been delivered; this task
        // has to be held until it is.
        executor.execute(ran::countDown);
        ShadowLooper.idleMainLooper();
        executor.execute(ran::countDown);
        // Both counts must drop within five seconds, so the task given before the connection and
        // the one given after must both run.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
