package ua.raldaria.isadandroid.library.preview;

import android.os.Process;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.concurrent.PrioritizedTaskScheduler;

/**
 * Loads one descriptor's preview for every RequestFuture attached to it: from the memory cache at
 * once, else from the disk cache, else from the remote provider, each load queued at the highest
 * priority among its futures. It finishes once: the done signal fires, then every future gets the
 * bitmap (or null), and no future can be added any more. It also finishes, with null, when its
 * last future is removed.
 */
public class RequestFulfiller
{
    public static class Result
    {
        public final RequestFulfiller fulfiller;
        /**
         * Valid only while the done signal dispatches; a handler that keeps it retains it.
         */
        public final RefCountedBitmap previewBitmap;

        Result(RequestFulfiller fulfiller, RefCountedBitmap previewBitmap)
        {
            this.fulfiller = fulfiller;
            this.previewBitmap = previewBitmap;
        }
    }

    private static enum Stage
    {
        DISK, REMOTE
    }

    private final PreviewDescriptor _descriptor;
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
    private final SignalFactory.SignalImpl<Result> _doneSignal;

    private final List<FolioPreviewProvider.RequestFuture> _futures = new ArrayList<FolioPreviewProvider.RequestFuture>();
    /**
     * Only the first future triggers the memory lookup.
     */
    private boolean _started = false;
    /**
     * Set when a result is reached or the last future leaves. After that no load is queued.
     */
    private boolean _finished = false;
    /**
     * Set once the done signal has fired: only then are futures refused, since a refused submit
     * drops the provider's done handler, which must have taken this fulfiller out of its map.
     */
    private boolean _closed = false;
    private PreviewLoadPriority _priority = null;
    /**
     * The queued load and whether it has begun; a load that has not begun is queued again when a
     * future of higher priority joins.
     */
    private Load _load = null;
    private boolean _loadStarted = false;

    private class Load implements Callable<Void>
    {
        final Stage stage;
        ListenableFutureTask<Void> task;

        Load(Stage stage)
        {
            this.stage = stage;
        }

        @Override
        public Void call()
        {
            load(this);
            return null;
        }
    }

    public RequestFulfiller(PreviewDescriptor descriptor,
                            PreviewCache memoryCache,
                            PreviewCache diskCache,
                            PreviewProvider remoteProvider,
                            PrioritizedTaskScheduler<PreviewLoadPriority> diskLoadScheduler,
                            PrioritizedTaskScheduler<PreviewLoadPriority> remoteLoadScheduler,
                            SignalFactory signalFactory)
    {
        _descriptor = descriptor;
        _memoryCache = memoryCache;
        _diskCache = diskCache;
        _remoteProvider = remoteProvider;
        _diskLoadScheduler = diskLoadScheduler;
        _remoteLoadScheduler = remoteLoadScheduler;
        _doneSignal = signalFactory.createSignal();
    }

    public PreviewDescriptor getDescriptor()
    {
        return _descriptor;
    }

    public Signal<Result> getDoneSignal()
    {
        return _doneSignal;
    }

    /**
     * False once this fulfiller has finished and fired its done signal, so the caller must find or
     * make another; a future added while it finishes gets its result.
     */
    public boolean addRequestFuture(FolioPreviewProvider.RequestFuture future)
    {
        synchronized (this)
        {
            if (_closed)
            {
                return false;
            }
            _futures.add(future);
            // The first future sets the priority. Only a strictly higher one raises it, and it is
            // never lowered.
            if (_priority == null || future.getPriority().compareTo(_priority) > 0)
            {
                _priority = future.getPriority();
                if (_load != null && !_loadStarted)
                {
                    // Queue the waiting load again at the new priority.
                    Load load = _load;
                    // Cleared before cancelling: the cancel listener runs inside cancel(). It must
                    // not see this load as current, or it queues it a second time.
                    _load = null;
                    if (load.task.cancel(false))
                    {
                        schedule(load.stage);
                    }
                    else
                    {
                        // cancel fails once the load has begun or finished, so the old load stays
                        // current.
                        _load = load;
                    }
                }
            }
            // The memory lookup below runs outside this lock.
            if (_started)
            {
                return true;
            }
            _started = true;
        }

        RefCountedBitmap bitmap = null;
        try
        {
            bitmap = _memoryCache.getPreview(_descriptor);
        }
        catch (Exception e)
        {
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e);
        }

        if (bitmap != null)
        {
            finish(bitmap);
        }
        else
        {
            synchronized (this)
            {
                // Removing the last future during the lookup may already have finished this
                // fulfiller. Then no disk load is queued.
                if (!_finished)
                {
                    schedule(Stage.DISK);
                }
            }
        }
        return true;
    }

    public void removeRequestFuture(FolioPreviewProvider.RequestFuture future)
    {
        synchronized (this)
        {
            // Goes on only when this call removed the last future of a fulfiller not yet finished.
            if (!_futures.remove(future) || !_futures.isEmpty() || _finished)
            {
                return;
            }
            // Nobody waits any more: stop here and let the provider forget this fulfiller.
            _finished = true;
            if (_load != null)
            {
                Load load = _load;
                // Cleared first so the cancel listener, seeing _finished, does not queue the load
                // again.
                _load = null;
                load.task.cancel(false);
            }
        }
        // Same order as finish: the signal first, then handOut closes this fulfiller.
        _doneSignal.dispatch(new Result(this, null));
        handOut(null);
    }

    /**
     * Called with this locked.
     */
    private void schedule(Stage stage)
    {
        final Load load = new Load(stage);
        load.task = ListenableFutureTask.create(load);
        // A load cancelled by the scheduler (not by this fulfiller) is queued again.
        load.task.addListener(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (RequestFulfiller.this)
                {
                    // Only the current load of an unfinished fulfiller is queued again. Loads this
                    // fulfiller replaced or cancelled have _load moved off them.
                    if (load.task.isCancelled() && _load == load && !_finished)
                    {
                        schedule(load.stage);
                    }
                }
            }
        }, MoreExecutors.directExecutor());

        _load = load;
        // A fresh load has not begun, so a higher-priority future can still requeue it.
        _loadStarted = false;
        (stage == Stage.DISK ? _diskLoadScheduler : _remoteLoadScheduler).schedule(load.task, _priority);
    }

    private void load(Load load)
    {
        synchronized (this)
        {
            // A load replaced by a requeue, or one reached after finishing, does nothing.
            if (_finished || _load != load)
            {
                return;
            }
            _loadStarted = true;
        }

        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Fulfiller] [%s] Loading from %s.", Process.myTid(), _descriptor, load.stage);
        RefCountedBitmap bitmap = null;
        try
        {
            bitmap = (load.stage == Stage.DISK ? _diskCache : _remoteProvider).getPreview(_descriptor);
        }
        catch (Exception e)
        {
            DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "Preview %s could not be loaded from %s", _descriptor, load.stage);
        }

        // A disk miss or disk error falls back to the remote provider. A remote miss or error
        // finishes with null.
        if (bitmap == null && load.stage == Stage.DISK)
        {
            synchronized (this)
            {
                if (!_finished)
                {
                    schedule(Stage.REMOTE);
                }
            }
        }
        else
        {
            finish(bitmap);
        }
    }

    /**
     * Tells the done signal, then hands each future its own reference, then drops the reference
     * this fulfiller held.
     */
    private void finish(RefCountedBitmap bitmap)
    {
        synchronized (this)
        {
            // finish always consumes the reference it is given, so a late second result is
            // released here.
            if (_finished)
            {
                if (bitmap != null)
                {
                    bitmap.release();
                }
                return;
            }
            _finished = true;
            _load = null;
        }

        // Handlers see the bitmap while this fulfiller still holds its reference. A handler that
        // keeps it must retain it.
        _doneSignal.dispatch(new Result(this, bitmap));
        handOut(bitmap);

        if (bitmap != null)
        {
            // Drops the reference the memory cache or load returned. Each future holds its own
            // from handOut.
            bitmap.release();
        }
    }

    /**
     * Refuses futures from now on and hands each attached one its own reference.
     */
    private void handOut(RefCountedBitmap bitmap)
    {
        List<FolioPreviewProvider.RequestFuture> futures;
        synchronized (this)
        {
            // Closed only after the done signal has fired, so the provider has already dropped
            // this fulfiller from its map.
            _closed = true;
            futures = new ArrayList<FolioPreviewProvider.RequestFuture>(_futures);
            _futures.clear();
        }

        for (FolioPreviewProvider.RequestFuture future : futures)
        {
            if (bitmap != null)
            {
                // One reference per future, which the future owns.
                bitmap.retain();
            }
            future.setFinalResult(bitmap);
            // A future cancelled meanwhile never took the bitmap.
            if (bitmap != null && future.isCancelled())
            {
                bitmap.release();
            }
        }
    }
}
