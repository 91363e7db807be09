package ua.raldaria.isadandroid.library.preview;

import android.os.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.PrioritizedTaskScheduler;

/**
 * Provides a "front-end" for PreviewProvider. Whereas, PreviewProvider will only do the work
 * asked of it, FolioPreviewProvider adds features like de-duplication of requests, caching, and
 * pre-caching.
 */
@Singleton
public class FolioPreviewProvider
{
    /**
     * A FutureTask whose result is handed in from outside through setFinalResult instead of being
     * computed by its callable. It carries the descriptor and priority used at submit time, and it
     * dispatches its done signal on every completion.
     */
    public static class RequestFuture extends FutureTask<RefCountedBitmap>
    {
        private volatile RequestCallable _callable;
        private final PreviewDescriptor _descriptor;
        private final PreviewLoadPriority _priority;
        private final SignalFactory.SignalImpl<RequestFuture> _doneSignal;

        RequestFuture(RequestCallable callable,
                      PreviewDescriptor descriptor,
                      PreviewLoadPriority priority,
                      SignalFactory signalFactory)
        {
            super(callable);
            _callable = callable;
            _descriptor = descriptor;

            _priority = priority;
            _doneSignal = signalFactory.createSignal();
        }

        /**
         * Hands the final bitmap to the callable and runs this RequestFuture, so that
         * the bitmap becomes its result.
         */
        public void setFinalResult(RefCountedBitmap finalBitmap)
        {
            // The bitmap must be stored before run(), because run() calls call() and completes the
            // future with whatever it returns. run() has no effect once the future is done or
            // cancelled, so a late result is not delivered.
            _callable.setFinalResult(finalBitmap);
            this.run();
            // Clearing the callable means setFinalResult may be called only once, since a second
            // call dereferences null.
            _callable = null;
        }

        public PreviewLoadPriority getPriority()
        {
            return _priority;
        }

        public PreviewDescriptor getDescriptor()
        {
            return _descriptor;
        }

        public Signal<RequestFuture> getDoneSignal()
        {
            return _doneSignal;
        }

        @Override
        protected void done()
        {
            // FutureTask calls done() for normal completion, an exception and cancellation alike,
            // so done-signal listeners see every end of this future, including cancel().
            super.done();
            _doneSignal.dispatch(this);
        }
    }

    /**
     * Only returns a value set earlier. If setFinalResult was not called before run(), the future
     * completes with null.
     */
    static class RequestCallable implements Callable<RefCountedBitmap>
    {
        /**
         * Volatile so a value written by one thread is seen by the thread that runs call().
         */
        private volatile RefCountedBitmap _refCountedBitmap = null;

        @Override
        public RefCountedBitmap call() throws Exception
        {
            // The result is the bitmap handed over through setFinalResult.
            return _refCountedBitmap;
        }

        /**
         * This will provide a resourceBitmap to this RequestCallable when it has been generated
         * (outside of this RequestCallable)
         */
        public void setFinalResult(RefCountedBitmap finalBitmap)
        {
            _refCountedBitmap = finalBitmap;
        }
    }

    private PreviewPrefetcher _diskCachePrefetcher;
    private PreviewPrefetcher _memoryCachePrefetcher;

    private List<Folio> _foliosToCacheInMemory = null;
    private List<Folio> _foliosToCacheOnDisk = null;

    private int _portraitWidth = 0;
    private int _landscapeWidth = 0;

    private Orientation _highPriorityOrientation = null;

    /**
     * Runs when a fulfiller finishes. It caches the result only when the descriptor still matches
     * the configured width and its folio is listed for memory or disk caching.
     */
    private Signal.Handler<RequestFulfiller.Result> _fulfillerDoneHandler =
            new Signal.Handler<RequestFulfiller.Result>()
    {
        @Override
        public void onDispatch(RequestFulfiller.Result result)
        {
            RequestFulfiller fulfiller = result.fulfiller;
            PreviewDescriptor descriptor = fulfiller.getDescriptor();

            // The two-argument remove takes out the entry only if it still maps to this fulfiller,
            // so a newer fulfiller registered for the same descriptor stays in the map.
            fulfiller.getDoneSignal().remove(this);
            _descriptorToFulfillerMap.remove(descriptor, fulfiller);

            RefCountedBitmap bitmap = result.previewBitmap;

            if (bitmap != null)
            {
                // Holds a reference while the caching decision is made. Each background cache task
                // takes its own reference, so this one is released right after scheduling.
                bitmap.retain();

                // The synchronized setters write the configuration fields under the provider's
                // lock, so they are read under the same lock here.
                synchronized (FolioPreviewProvider.this)
                {
                    if (FolioPreviewProvider.this.descriptorMatchesCurrentConfiguration(descriptor))
                    {
                        if (_foliosToCacheInMemory != null &&
                            _foliosToCacheInMemory.contains(descriptor.folio))
                        {
                            cacheInBackgroundThread(bitmap, descriptor, _memoryCache);
                        }

                        if (_foliosToCacheOnDisk != null &&
                            _foliosToCacheOnDisk.contains(descriptor.folio))
                        {
                            cacheInBackgroundThread(bitmap, descriptor, _diskCache);
                        }
                    }
                }

                bitmap.release();
            }
        }
    };

    /**
     * On cancellation, detaches the future from the fulfiller for its descriptor. If that
     * fulfiller has already finished and left the map, there is nothing to detach.
     */
    private Signal.Handler<RequestFuture> _requestFutureCleanupHandler =
            new Signal.Handler<RequestFuture>()
    {
        @Override
        public void onDispatch(RequestFuture future)
        {
            if (future.isCancelled())
            {
                RequestFulfiller fulfiller =
                        _descriptorToFulfillerMap.get(future.getDescriptor());

                if (fulfiller != null)
                {
                    fulfiller.removeRequestFuture(future);
                }
            }
        }
    };

    /**
     * Holds at most one live fulfiller per descriptor. submit adds entries only through
     * putIfAbsent, and the fulfiller's done handler removes them.
     */
    private final ConcurrentHashMap<PreviewDescriptor, RequestFulfiller>
            _descriptorToFulfillerMap = new ConcurrentHashMap<PreviewDescriptor, RequestFulfiller>();

    FolioPreviewProviderDependencyFactory _dependencyFactory;

    SignalFactory _signalFactory;
    BackgroundExecutor _executor;

    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;

    private PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
    private PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;

    @Inject
    FolioPreviewProvider(FolioPreviewProviderDependencyFactory dependencyFactory,
                         SignalFactory signalFactory,
                         BackgroundExecutor executor)
    {
        _dependencyFactory = dependencyFactory;
        _signalFactory = signalFactory;
        _executor = executor;

        _memoryCache = dependencyFactory.createMemoryCache();
        _diskCache = dependencyFactory.createDiskCache();
        _remoteProvider = dependencyFactory.createRemotePreviewProvider();

        // Remote and disk loads get separate schedulers, and both are handed to every fulfiller.
        _remoteLoadScheduler =
                new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor,
                        2,
                        PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);

        _diskLoadScheduler =
                new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor,
                        2,
                        PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
    }

    /**
     * Only builds the future. Nothing loads until it is passed to submit, and until then it can
     * complete only by cancellation.
     */
    public RequestFuture getPreviewFuture(PreviewDescriptor descriptor,
                                          PreviewLoadPriority priority)
    {
        RequestCallable callable = new RequestCallable();
        return new RequestFuture(callable, descriptor, priority, _signalFactory);
    }

    /**
     * Attaches the future to the single fulfiller for its descriptor, creating one if needed. It
     * retries until a fulfiller that has not finished accepts the future. Concurrent calls for the
     * same descriptor are settled by the map's putIfAbsent.
     */
    public void submit(RequestFuture future)
    {
        // Attach a signal handler for handling cleanup when RequestFutures get cancelled
        future.getDoneSignal().add(_requestFutureCleanupHandler);

        PreviewDescriptor descriptor = future.getDescriptor();
        RequestFulfiller fulfiller = null;
        boolean futureAdded = false;

        // This is a special mapping scheme to prevent duplicate requests for RequestFutures
        // with the same PreviewDescriptors.
        //
        // If multiple RequestFutures with the same PreviewDescriptor are submitted, then
        // a RequestFulfiller with be associated to fulfill all the requests, so that one
        // fulfiller provides the preview image to all those requests.
        //
        // There can only be one fulfiller associated with a certain PreviewDescriptor.
        //
        // fulfiller.addRequestFuture() is asynchronous to the running fulfiller,
        // so a fulfiller might have just finished between us finding it in the map
        // and completing the addRequestFuture for the desired RequestFuture
        // being submitted.
        //
        // We'll keep trying to add this RequestFuture by using existing fulfillers or making new
        // one until we get one that works.
        while (!futureAdded)
        {
            // Get or create the RequestFulfiller for this descriptor.
            while (fulfiller == null)
            {
                // A fulfiller found here already has the done handler attached by whoever created
                // it, so none is added.
                fulfiller = _descriptorToFulfillerMap.get(descriptor);

                if (fulfiller == null)
                {
                    fulfiller = new RequestFulfiller(descriptor,
                            _memoryCache,
                            _diskCache,
                            _remoteProvider,
                            _diskLoadScheduler,
                            _remoteLoadScheduler,
                            _signalFactory);

                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
                            "[%s] [Preview Provider] [%s] No fulfiller found, creating new one [%s].",
                            Process.myTid(),
                            descriptor,
                            System.identityHashCode(fulfiller));

                    // The handler is attached before the fulfiller can appear in the map, so a
                    // mapped fulfiller always has the handler that removes it.
                    fulfiller.getDoneSignal().add(_fulfillerDoneHandler);

                    // Check that fulfiller was the one that was put into the map.
                    // We can't just put since this isn't done synchronously so the previous
                    // fulfiller might be finishing right now and we want to make sure we get THE
                    // fulfiller for this descriptor and there is only one fulfiller that will
                    // accept the request submission...
                    RequestFulfiller verifiedFulfiller =
                            _descriptorToFulfillerMap.putIfAbsent(descriptor, fulfiller);

                    // If there was a fulfiller already in the map, then we haven't successfully
                    // added the future, so we remove our fulfiller completely and just start over
                    // to see if we can make some progress...
                    if (verifiedFulfiller != null)
                    {
                        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
                                "[%s] [Preview Provider] [%s] Failed to add fulfiller since " +
                                        "current fulfiller [%s] was found. Starting over.",
                                Process.myTid(),
                                descriptor,
                                System.identityHashCode(verifiedFulfiller));

                        fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);

                        // Set fulfiller null to restart creation and/or add phase.
                        fulfiller = null;
                    }
                }
                else
                {
                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
                            "[%s] [Preview Provider] [%s] Existing fulfiller [%s] found.",
                            Process.myTid(),
                            descriptor,
                            System.identityHashCode(fulfiller));
                }
            }

            futureAdded = fulfiller.addRequestFuture(future);

            // We currently thought we had a valid fulfiller, but it had finished just before we
            // tried to add the RequestFuture to it. That means there's a chance that another
            // fulfiller was created and/or is still in the map waiting for us to add it...
            // If this was the case, we'd want to clean up our old fulfiller, unregister it's signal
            // handler that removed it from the map, and cause to retry so maybe we'll get a better
            // fulfiller this time...
            if (!futureAdded)
            {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
                        "[%s] [Preview Provider] [%s] Failed to add future since fulfiller [%s] " +
                                "already finished. Starting over.",
                        Process.myTid(),
                        descriptor,
                        System.identityHashCode(fulfiller));

                fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);

                // Set fulfiller null to restart creation and/or add phase.
                fulfiller = null;
            }
            else
            {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
                        "[%s] [Preview Provider] [%s] Future added to fulfiller [%s].",
                        Process.myTid(),
                        descriptor,
                        System.identityHashCode(fulfiller));
            }
        }
    }

    public synchronized void setHighPriorityPrefetchingOrientation(Orientation highPriorityOrientation)
    {
        _highPriorityOrientation = highPriorityOrientation;
        resetBothPrefetchers();
    }

    public synchronized void setPortraitWidthToCache(int portraitWidth)
    {
        // Resets when the width changes, and also whenever the stored width is still 0. Setting 0
        // twice resets both times; setting 768 twice resets only once.
        if (_portraitWidth == 0 || _portraitWidth != portraitWidth)
        {
            _portraitWidth = portraitWidth;
            resetBothPrefetchers();
        }
    }

    public synchronized void setFoliosToCacheInMemory(List<Folio> foliosToCacheInMemory)
    {
        // synchronizedList wraps the caller's list as a view, so later changes the caller makes to
        // that list are seen here. A null list throws NullPointerException.
        _foliosToCacheInMemory = Collections.synchronizedList(foliosToCacheInMemory);
        resetMemoryPrefetcher();
    }

    public synchronized void setFoliosToCacheOnDisk(List<Folio> foliosToCacheOnDisk)
    {
        _foliosToCacheOnDisk = Collections.synchronizedList(foliosToCacheOnDisk);
        resetDiskPrefetcher();
    }

    /**
     * Stops all cache loading and frees up the memory cache of any previews except the ones
     * in the _foliosToCacheInMemory list.
     */
    public synchronized void stopCachingAndClearMemoryCache()
    {
        // Replaced with an empty list before trimming. The trim therefore keeps nothing, and later
        // fulfiller results are not memory-cached until setFoliosToCacheInMemory is called again.
        _foliosToCacheInMemory = Collections.synchronizedList(new ArrayList<Folio>());

        if (_memoryCachePrefetcher != null)
        {
            _memoryCachePrefetcher.cancel();
        }

        // The disk prefetcher is stopped too, but the disk folio list is kept, so the next reset
        // can start it again.
        if (_diskCachePrefetcher != null)
        {
            _diskCachePrefetcher.cancel();
        }

        try
        {
            // We'll trim the cache.
            _memoryCache.trimCache(_foliosToCacheInMemory);
        }
        catch (InterruptedException e)
        {
            // Trimming is best effort; an interruption is ignored.
        }
    }

    /**
     * Cancels any running memory prefetcher and starts a new one only when orientation, a
     * non-empty folio list and at least one positive width are all set. Otherwise the field keeps
     * the cancelled instance.
     */
    private synchronized void resetMemoryPrefetcher()
    {
        // Cancel the memory pre-fetcher if it's running.
        if (_memoryCachePrefetcher != null)
        {
            _memoryCachePrefetcher.cancel();
        }

        // Create a pre-fetcher for the memory cache (if we have the data)...
        if (_highPriorityOrientation != null &&
            _foliosToCacheInMemory != null &&
            !_foliosToCacheInMemory.isEmpty() &&
            (_portraitWidth > 0 || _landscapeWidth > 0))
        {
            _memoryCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(
                    _memoryCache,
                    this,
                    new PreviewLoadPriority.PreviewLoadPriorityGenerator(
                            PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE),
                    _portraitWidth,
                    _landscapeWidth,
                    _foliosToCacheInMemory,
                    _highPriorityOrientation);

            _memoryCachePrefetcher.start();
        }
    }

    /**
     * Same rules as resetMemoryPrefetcher, applied to the disk cache and the disk folio list.
     */
    private synchronized void resetDiskPrefetcher()
    {
        // Cancel the disk pre-fetcher if it's running.
        if (_diskCachePrefetcher != null)
        {
            _diskCachePrefetcher.cancel();
        }

        // Create a pre-fetcher for the disk cache (if we have the data)...
        if (_highPriorityOrientation != null &&
            _foliosToCacheOnDisk != null &&
            !_foliosToCacheOnDisk.isEmpty() &&
            (_portraitWidth > 0 || _landscapeWidth > 0))
        {
            _diskCachePrefetcher = _dependencyFactory.createPreviewPrefetcher(
                    _diskCache,
                    this,
                    new PreviewLoadPriority.PreviewLoadPriorityGenerator(
                            PreviewLoadPriority.LoadReason.DISK_PRE_CACHE),
                    _portraitWidth,
                    _landscapeWidth,
                    _foliosToCacheOnDisk,
                    _highPriorityOrientation);

            _diskCachePrefetcher.start();
        }
    }

    private synchronized void resetBothPrefetchers()
    {
        resetMemoryPrefetcher();
        resetDiskPrefetcher();
    }

    /**
     * True when the descriptor's width equals the configured width for its orientation. With a
     * portrait width of 768, a portrait descriptor of width 768 matches and one of width 1024 does
     * not. Any other orientation never matches.
     */
    private synchronized boolean descriptorMatchesCurrentConfiguration(PreviewDescriptor descriptor)
    {
        return (descriptor.orientation == Orientation.PORTRAIT &&
                descriptor.dimensions.width == _portraitWidth) ||

               (descriptor.orientation == Orientation.LANDSCAPE &&
                descriptor.dimensions.width == _landscapeWidth);
    }

    /**
     * Takes its own reference before queuing. done() runs after the cache write finishes, throws
     * or is cancelled, so the reference is released once per completed task.
     */
    private synchronized void cacheInBackgroundThread(final RefCountedBitmap bitmap,
                                                      final PreviewDescriptor descriptor,
                                                      final PreviewCache cache)
    {
        bitmap.retain();
        _executor.execute(new FutureTask<Void>(new Callable<Void>() {

            @Override
            public Void call() throws Exception
            {
                cache.cachePreview(bitmap, descriptor);
                return null;
            }
        }) {
            @Override
            protected void done()
            {
                bitmap.release();
            }
        });
    }
}
