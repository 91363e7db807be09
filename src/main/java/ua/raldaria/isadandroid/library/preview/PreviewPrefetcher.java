/*
 * Pre-caches library previews for a list of folios on a background executor. start copies the
 * folio list under the list's own lock, then makes two passes: one for the high-priority
 * orientation, then one for the other. Each pass skips descriptors the cache already holds and
 * hands the rest to the FolioPreviewProvider, with priorities taken from the shared generator.
 * Each submitted future stays in _futures until its done handler removes it and releases the
 * bitmap it delivered. cancel sets a flag that stops further submissions and cancels whatever is
 * still tracked.
 */
package ua.raldaria.isadandroid.library.preview;

import java.util.ArrayList;
import java.util.List;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * Requests, through the FolioPreviewProvider, every listed folio's preview that the cache does not
 * hold yet: the high-priority orientation first, each orientation at its configured width (a width
 * of 0 is skipped). The provider caches what arrives; the prefetcher only drops its reference.
 */
public class PreviewPrefetcher
{
    private final PreviewCache _cache;
    private final FolioPreviewProvider _previewProvider;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;
    private final int _portraitWidth;
    private final int _landscapeWidth;
    private final List<Folio> _foliosToCache;
    private final Orientation _highPriorityOrientation;
    private final BackgroundExecutor _executor;

    /**
     * Requests submitted and not yet done. This prefetcher's lock guards it, and prefetch, cancel
     * and the done handler all use it.
     */
    private final List<FolioPreviewProvider.RequestFuture> _futures = new ArrayList<FolioPreviewProvider.RequestFuture>();
    /**
     * Once cancel sets it, it stays set. prefetch reads it under the same lock before tracking
     * each new future.
     */
    private boolean _cancelled = false;

    /**
     * Takes the reference each finished request holds and lets it go.
     */
    private final Signal.Handler<FolioPreviewProvider.RequestFuture> _requestDoneHandler =
            new Signal.Handler<FolioPreviewProvider.RequestFuture>()
    {
        @Override
        public void onDispatch(FolioPreviewProvider.RequestFuture future)
        {
            synchronized (PreviewPrefetcher.this)
            {
                // Removed before the result is read, so a later cancel does not try to cancel a
                // request that has already finished.
                _futures.remove(future);
            }
            if (!future.isCancelled())
            {
                try
                {
                    RefCountedBitmap bitmap = future.get();
                    if (bitmap != null)
                    {
                        // Releases the one reference the request handed to this prefetcher.
                        // Whatever the provider cached is left in place.
                        bitmap.release();
                    }
                }
                catch (Exception e)
                {
                    // A failed prefetch is only logged; the loop in prefetch has already moved on,
                    // so the other folios are unaffected.
                    DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "Prefetch of %s failed", future.getDescriptor());
                }
            }
        }
    };

    public PreviewPrefetcher(PreviewCache cache,
                             FolioPreviewProvider previewProvider,
                             PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
                             int portraitWidth,
                             int landscapeWidth,
                             List<Folio> foliosToCache,
                             Orientation highPriorityOrientation,
                             SignalFactory signalFactory,
                             BackgroundExecutor executor)
    {
        _cache = cache;
        _previewProvider = previewProvider;
        _priorityGenerator = priorityGenerator;
        _portraitWidth = portraitWidth;
        _landscapeWidth = landscapeWidth;
        _foliosToCache = foliosToCache;
        _highPriorityOrientation = highPriorityOrientation;
        _executor = executor;
    }

    /**
     * Checks the cache and submits the requests on a background thread.
     */
    public void start()
    {
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<Folio> folios;
                // Locked on the list object itself, so the copy is consistent with any holder that
                // locks the list while changing it. Both passes then iterate the copy.
                synchronized (_foliosToCache)
                {
                    folios = new ArrayList<Folio>(_foliosToCache);
                }
                // If the high-priority orientation is PORTRAIT the other is LANDSCAPE; for any
                // other value it is PORTRAIT.
                Orientation lowPriorityOrientation = _highPriorityOrientation == Orientation.PORTRAIT
                        ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
                // Runs first, so its requests draw earlier sequence numbers, which rank higher for
                // pre-cache reasons. For example, three uncached folios get 0 to 2 here and 3 to 5
                // in the next pass.
                prefetch(folios, _highPriorityOrientation);
                prefetch(folios, lowPriorityOrientation);
            }
        });
    }

    private void prefetch(List<Folio> folios, Orientation orientation)
    {
        int width = orientation == Orientation.PORTRAIT ? _portraitWidth : _landscapeWidth;
        // A width of zero or less turns off that orientation's pass.
        if (width <= 0)
        {
            return;
        }
        for (Folio folio : folios)
        {
            // A height of 0 leaves RemotePreviewProvider to derive the height from the image's
            // aspect ratio.
            PreviewDescriptor descriptor = new PreviewDescriptor(folio, orientation, new Dimension(width, 0));
            if (_cache.hasPreview(descriptor))
            {
                continue;
            }
            // The future and its priority are created before the cancelled check, so a cancel that
            // lands here leaves this one future unsubmitted.
            FolioPreviewProvider.RequestFuture future = _previewProvider.getPreviewFuture(descriptor, _priorityGenerator.next());
            synchronized (this)
            {
                // Checked for each folio, so a cancel takes effect between requests. The second
                // pass returns at its first uncached folio.
                if (_cancelled)
                {
                    return;
                }
                _futures.add(future);
            }
            // The handler is attached before submit, so it is in place however quickly the request
            // finishes.
            future.getDoneSignal().add(_requestDoneHandler);
            _previewProvider.submit(future);
        }
    }

    /**
     * Stops submitting and cancels the requests not yet done.
     */
    public void cancel()
    {
        List<FolioPreviewProvider.RequestFuture> futures;
        synchronized (this)
        {
            // Set inside the lock that prefetch checks, so no future can be added to the list
            // after this copy is taken.
            _cancelled = true;
            futures = new ArrayList<FolioPreviewProvider.RequestFuture>(_futures);
            _futures.clear();
        }
        for (FolioPreviewProvider.RequestFuture future : futures)
        {
            // Runs outside the lock, and false asks that a load already under way is not
            // interrupted.
            future.cancel(false);
        }
    }
}
