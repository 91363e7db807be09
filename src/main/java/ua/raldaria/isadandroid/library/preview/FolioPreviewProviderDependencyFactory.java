/*
 * Builds the collaborators of the preview system from one set of injected services: a memory
 * cache, a disk cache backed by a private app directory and database records, a remote preview
 * provider, and prefetchers. It holds the shared services and passes the needed ones into each new
 * object, so every create call returns a fresh instance. FolioPreviewProvider calls the three
 * cache and provider methods in its constructor, and calls createPreviewPrefetcher each time it
 * resets a prefetcher.
 */
package ua.raldaria.isadandroid.library.preview;

import android.content.Context;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.distribution.DistributionService;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.persistence.ApplicationOpenHelper;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.factories.StreamFactory;

@Singleton
public class FolioPreviewProviderDependencyFactory
{
    /**
     * Set by field injection after the constructor returns, so it is null inside the constructor.
     * createDiskCache reads it and must only be called once injection has finished.
     */
    @Inject
    ApplicationOpenHelper _helper;

    private final SignalFactory _signalFactory;
    private final BackgroundExecutor _executor;
    private final FileUtils _fileUtils;
    private final BitmapFactory _bitmapFactory;
    private final StreamFactory _streamFactory;
    private final DistributionService _distributionService;

    @Inject
    public FolioPreviewProviderDependencyFactory(SignalFactory signalFactory,
                                                 BackgroundExecutor executor,
                                                 FileUtils fileUtils,
                                                 BitmapFactory bitmapFactory,
                                                 StreamFactory streamFactory,
                                                 DistributionService distributionService)
    {
        _signalFactory = signalFactory;
        _executor = executor;
        _fileUtils = fileUtils;
        _bitmapFactory = bitmapFactory;
        _streamFactory = streamFactory;
        _distributionService = distributionService;
    }

    /**
     * Context.getDir creates the directory if it does not exist, and MODE_PRIVATE makes it private
     * to the app.
     */
    private static File getCacheDirectory()
    {
        Context context = MainApplication.getAppContext();
        // Each call returns the same named directory, so every disk cache built here works in the
        // same place.
        return context.getDir("FolioPreviewProviderCache", Context.MODE_PRIVATE);
    }

    public PreviewCache createDiskCache()
    {
        // Each disk cache gets its own RecordManager over the shared database helper, plus the
        // shared file, stream, bitmap and executor services.
        return new DiskPreviewCache(getCacheDirectory(),
                                new DiskPreviewCache.RecordManager(_helper),
                                _fileUtils,
                                _streamFactory,
                                _bitmapFactory,
                                _executor);
    }

    public PreviewCache createMemoryCache()
    {
        // Needs none of the injected services.
        return new MemoryPreviewCache();
    }

    public PreviewProvider createRemotePreviewProvider()
    {
        // Remote loading uses only the distribution service and the bitmap factory.
        return new RemotePreviewProvider(_distributionService, _bitmapFactory);
    }

    public PreviewPrefetcher createPreviewPrefetcher(PreviewCache cache,
                                                     FolioPreviewProvider previewProvider,
                                                     PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
                                                     int portraitWidth,
                                                     int landscapeWidth,
                                                     List<Folio> foliosToCache,
                                                     Orientation highPriorityOrientation)
    {
        // The cache, provider, priority generator, widths, folio list and orientation are
        // forwarded as the caller gave them; the signal factory and executor come from this
        // factory. FolioPreviewProvider calls this only when an orientation is set, its folio list
        // is non-empty and at least one width is positive.
        return new PreviewPrefetcher(cache,
                                     previewProvider,
                                     priorityGenerator,
                                     portraitWidth,
                                     landscapeWidth,
                                     foliosToCache,
                                     highPriorityOrientation,
                                     _signalFactory,
                                     _executor);
    }

}
