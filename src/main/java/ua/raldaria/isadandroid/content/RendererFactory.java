/*
 * Singleton that builds a renderer for each folio asset and owns the schedulers they run on. PDF
 * renderers share one PrioritizedTaskScheduler and raster renderers another, both backed by the
 * injected BackgroundExecutor. The constructor receives only the executor; the other collaborators
 * are @Inject fields set after construction, as the inject adapter's get() shows, so they cannot
 * be used inside the constructor. releaseResources cancels pending work on both schedulers, then
 * queues the PDF library's release on the PDF scheduler.
 */
package ua.raldaria.isadandroid.content;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.foliomodel.Asset;
import ua.raldaria.isadandroid.foliomodel.PdfAsset;
import ua.raldaria.isadandroid.foliomodel.RasterAsset;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.pdf.PdfLibrary;
import ua.raldaria.isadandroid.pdf.PdfManager;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.PrioritizedTaskScheduler;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

@Singleton
public class RendererFactory {

    private final BackgroundExecutor _executor;

    @Inject
    FileUtils _fileUtils;

    @Inject
    PdfManager _pdfManager;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    ThreadUtils _threadUtils;

    /**
     * Both are created in the constructor from the one executor; PDF rendering and the library
     * release both go through _pdfScheduler.
     */
    private final PrioritizedTaskScheduler<LoadPriority> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority> _rasterScheduler;

    @Inject
    public RendererFactory(BackgroundExecutor executor) {
        _executor = executor;
        _pdfScheduler = new PrioritizedTaskScheduler<>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<>(_executor, 1);
    }

    /**
     * Creates an AbstractRenderer for the specified asset.
     */
    public AbstractRenderer rendererForAsset(Article article, Asset asset) {
        AbstractRenderer renderer;
        // Chooses by runtime type; PDF renderers made here are never viewport-scalable and get the
        // asset size as their declared size.
        if (asset instanceof PdfAsset) {
            renderer = new PdfAssetRenderer(article, (PdfAsset) asset, _pdfScheduler, _pdfManager, false, _folioViewUtils,
                    _threadUtils, _bitmapFactory, _fileUtils);
            renderer.setContentDeclaredSize(asset.size);
        } else if (asset instanceof RasterAsset) {
            renderer = new RasterAssetRenderer((RasterAsset) asset, _rasterScheduler, _bitmapFactory);
        } else {
            // Any other Asset subtype is rejected; a null asset fails both checks and throws
            // NullPointerException at getClass.
            throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
        }
        return renderer;
    }

    /**
     * Builds a PDF renderer like the branch above, but lets the caller choose viewport
     * scalability.
     */
    public AbstractRenderer rendererForPdfAsset(Article article, PdfAsset pdfAsset, boolean catchExceptions, boolean isViewportScalable) {
        AbstractRenderer renderer = new PdfAssetRenderer(article, pdfAsset, _pdfScheduler, _pdfManager,
                isViewportScalable, _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);
        renderer.setContentDeclaredSize(pdfAsset.size);
        return renderer;
    }

    /**
     * Cancels all pending render tasks and schedules a release of the PDF library's resources.
     */
    public void releaseResources() {
        _pdfScheduler.cancelAll();
        _rasterScheduler.cancelAll();

        // Release resources for all Pdfs.
        PdfLibrary pdfLib = _pdfManager.getPdfLibrary();
        // Wraps the release in a task and schedules it on the PDF scheduler, the same one PDF
        // renders use, with a null priority.
        ListenableFutureTask pdfTask = ListenableFutureTask.create(newPDFLibraryReleaseResourceCallable(pdfLib));
        _pdfScheduler.schedule(pdfTask, null);
    }

    private static Callable<Boolean> newPDFLibraryReleaseResourceCallable(final PdfLibrary pdfLib) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Returns true once releaseResources returns; an exception from it propagates
                // through the task.
                pdfLib.releaseResources();
                return true;
            }
        };
    }
}
