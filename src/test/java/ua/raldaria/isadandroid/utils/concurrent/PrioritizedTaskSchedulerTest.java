package ua.raldaria.isadandroid.utils.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The order in which the scheduler starts its tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class PrioritizedTaskSchedulerTest
{
    private final List<Runnable> _started = new ArrayList<Runnable>();
    private final List<String> _ran = new ArrayList<String>();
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
        PrioritizedTaskScheduler<Integer> scheduler = new PrioritizedTaskScheduler<Integer>(_executor, 1);
        ListenableFutureTask<Void> cancelled = task("cancelled");
        scheduler.schedule(task("first"), 1);
        scheduler.schedule(task("low1"), 1);
        scheduler.schedule(cancelled, 9);
        scheduler.schedule(task("high"), 5);
        scheduler.schedule(task("low2"), 1);
        scheduler.schedule(task("none"), null);
        cancelled.cancel(false);

        while (!_started.isEmpty())
        {
            assertEquals(1, _started.size());
            _started.remove(0).run();
        }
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

        assertTrue(low.isCancelled());
        assertEquals(Arrays.<Runnable>asList(low, high), _started);
    }
}
