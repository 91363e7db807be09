/*
 * Renders one page of a PDF asset into a ref-counted bitmap off the main thread, using one of two
 * backends chosen by PdfUtils.enableMuPDF. Setters store the viewport, scale, window,
 * justification and overlay settings in fields. render() copies these into a PdfPageBitmapRequest,
 * asks the backend, and turns the response status into a bitmap or an exception. The Tetra path
 * queues an asynchronous request and blocks on a monitor until the advise sink reports or 15
 * seconds pass, while the MuPDF path calls a synchronous method. The PdfDocument is created by the
 * first render and kept until unload() releases it.
 */
package ua.raldaria.isadandroid.content;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.HorizontalJustification;
import ua.raldaria.isadandroid.foliomodel.PdfAsset;
import ua.raldaria.isadandroid.foliomodel.ScalingBehavior;
import ua.raldaria.isadandroid.foliomodel.VerticalJustification;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.image.RefCountedPdfBitmap;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.pdf.PdfDocument;
import ua.raldaria.isadandroid.pdf.PdfManager;
import ua.raldaria.isadandroid.pdf.PdfPageBitmapRequest;
import ua.raldaria.isadandroid.pdf.PdfPageBitmapResponse;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.PdfUtils;
import ua.raldaria.isadandroid.utils.concurrent.PrioritizedTaskScheduler;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * Renders a PdfAsset to a Bitmap.
 */
public class PdfAssetRenderer extends AbstractRenderer {

    /**
     * Receives the asynchronous page result and hands it to the thread blocked in
     * getPageBitmapViaTetra; each request gets a fresh sink and signal, so separate requests never
     * share these fields.
     */
    class PdfDocumentAdviseSink implements IPdfDocumentAdviseSink {
        // -1 means no response has arrived yet
        public int _status = -1;
        public int _pageNum = -1;
        public Bitmap _bitmap = null;
        public Rect _cropBox = null;

        /**
         * Monitor shared with the waiting thread; both the writes below and the wait loop
         * synchronize on it.
         */
        private final Object _responseReadySignal;

        public PdfDocumentAdviseSink(Object responseReadySignal) {
            _responseReadySignal = responseReadySignal;
        }

        @Override
        public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox) {
            // All result fields are assigned under the signal monitor, before notify, so the waiter,
            // which reads _status holding the same monitor, never sees a status without its page,
            // crop box and bitmap.
            // notify requires holding the monitor; the waiter loops on _status, so a notify that
            // arrives before wait is not lost.
            synchronized (_responseReadySignal) {
                _status = status;
                _pageNum = pageNum;
                _cropBox = cropBox;
                _bitmap = bitmap;
                _responseReadySignal.notify();
            }
        }
    }

    private final PdfAsset _asset;
    /**
     * Fixed at construction; when false, setViewport throws and setScalingFactor forces both
     * factors to one clamped value.
     */
    private boolean _isViewportScalable = false;
    private float _scalingFactor = 1.0f;

    private float _anchorScalingFactor = 1.0f;
    /**
     * Upper bound for the anchor factor on non-scalable renderers, computed once from the asset in
     * the constructor.
     */
    private final float _maxAnchorScalingFactor;

    /**
     * Viewport used by the previous render; it stays empty until the first render, so the first
     * call always passes the viewport check.
     */
    private Rect _prevViewportRect = new Rect();
    private Rect _viewportRect = new Rect();
    private Dimension _contentDeclaredSize = null;

    private Dimension _windowSize = null;
    private HorizontalJustification _horizontalJustification = HorizontalJustification.LEFT;
    private VerticalJustification _verticalJustification = VerticalJustification.TOP;
    private ScalingBehavior _scalingBehavior = null;
    private boolean _isOverlay = false;

    /**
     * Non-null only while a Tetra request is in flight; cleared before getPageBitmapViaTetra
     * returns.
     */
    private PdfDocumentAdviseSink _sink = null;

    /**
     * Created lazily by the first render and reused across renders; unload() releases and nulls it
     * so the next render creates a new one.
     */
    private PdfDocument _pdfDoc = null;
    private PdfManager _pdfManager;

    ThreadUtils _threadUtils;

    BitmapFactory _bitmapFactory;

    final FileUtils _fileUtils;

    /**
     * Instances should be created by RendererFactory.
     * <p>
     * Renders the PdfAsset argument.
     *
     * @param article             Article containing PdfAsset.
     * @param asset               PdfAsset to render.
     * @param pdfScheduler        Scheduler that will be queued loading steps.
     * @param pdfManager          PdfManager used to load/unload PDFs.
     * @param isViewportScalable  Flag to control whether the renderer renders only a portion of the
     *                            file or the full file.
     * @param folioViewUtils      Utility functions from a folio controller.
     * @param threadUtils         Thread/ExecutorService utility methods.
     * @param bitmapFactory       BitmapFactory for accounting memory.
     * @param fileUtils           File and URI utility functions.
     */
    public PdfAssetRenderer(
            Article article,
            PdfAsset asset,
            PrioritizedTaskScheduler<LoadPriority> pdfScheduler,
            PdfManager pdfManager,
            boolean isViewportScalable,
            FolioViewUtils folioViewUtils,
            ThreadUtils threadUtils,
            BitmapFactory bitmapFactory,
            FileUtils fileUtils) {
        super(pdfScheduler);
        // The base class is built first, then an article without a folio is rejected before any
        // field is set.
        if (article == null || article.getFolio() == null) {
            throw new IllegalArgumentException("Article/Folio is NULL.");
        }

        _isViewportScalable = isViewportScalable;
        _asset = asset;
        _pdfManager = pdfManager;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _fileUtils = fileUtils;
        _maxAnchorScalingFactor = PdfUtils.calculateMaxAnchorScalingFactor(asset);
    }

    @Override
    public RefCountedBitmap render() throws InterruptedException, ExecutionException {
        // render blocks, for up to 15 seconds on the Tetra path, so it is refused on the main
        // thread.
        if (_threadUtils.isMainThread()) {
            throw new IllegalStateException("Should never render a PDF on the main thread!");
        }

        // If viewport has changed and we're not in Scalable mode, then we're invalid.
        if (!_prevViewportRect.isEmpty() && !_prevViewportRect.equals(_viewportRect) && !_isViewportScalable) {
            throw new IllegalStateException("Should not render with a diff viewport on a non-Scalable render.");
        }

        // Recording the viewport now means a non-scalable renderer's next render is compared
        // against this one.
        _prevViewportRect.set(_viewportRect);
        String filePath = _fileUtils.normalizeUnicodeInFilePath(_asset.uri.getPath());

        // Converts the asset's 1-based page index to the request's 0-based number, clamped at
        // zero: pageIndex 3 requests page 2, while 0 or a negative value requests page 0.
        int pageIndex = Math.max(_asset.pageIndex - 1, 0);
        PdfPageBitmapRequest req = new PdfPageBitmapRequest();
        req.filePath = filePath;
        req.pageNum = pageIndex;
        req.zoomLevel = _scalingFactor;
        req.anchorZoomLevel = _anchorScalingFactor;
        req.scalingBehavior = _scalingBehavior;
        // The same rectangle is later stored on the result bitmap as its viewport.
        req.srcRect = calculateSrcRect();
        req.declaredSize = _contentDeclaredSize;
        req.viewportRect = _viewportRect;
        req.windowSize = _windowSize;
        req.horizontalJustification = _horizontalJustification;
        req.verticalJustification = _verticalJustification;
        req.isOverlay = _isOverlay;

        RefCountedPdfBitmap bitmap = null;
        PdfPageBitmapResponse res = null;
        if (PdfUtils.enableMuPDF) {
            res = getPageBitmapViaMuPDF(req);
        } else {
            res = getPageBitmapViaTetra(req);
        }

        if (null != res) {
            // The backends set 7 when a render or bitmap copy runs out of memory; the Tetra wait
            // sets 5 on timeout and 6 on interrupt, and the MuPDF path sets 6 when no bitmap comes
            // back. These surface as OutOfMemoryError and CancellationException instead of the
            // generic failure below.
            if (res.status == 7) {
                throw new OutOfMemoryError("getPageBitmap failed due to out of memory");
            } else if (res.status == 6
                       || res.status == 5) {
                throw new CancellationException("getPageBitmap is canceled.");
            }

            // Any other nonzero status, including 1 for a page-number mismatch, or a success with
            // no bitmap, ends in IllegalStateException.
            if (res.status != 0 || null == res.refPdfBitmap) {
                throw new IllegalStateException("getPageBitmap failed");
            }

            if (res.refPdfBitmap != null) {
                // Tags the bitmap with the source rectangle, bitmap scale and crop box it was
                // rendered with; the MuPDF path supplies a null crop box.
                res.refPdfBitmap.setViewport(req.srcRect);
                res.refPdfBitmap.setScalingFactor(_scalingFactor);
                res.refPdfBitmap.setCropBox(res.cropBox);
                bitmap = res.refPdfBitmap;
            }
        }
        return bitmap;
    }

    private PdfPageBitmapResponse getPageBitmapViaTetra(PdfPageBitmapRequest req) {
        // Creating or reusing the document first means a failed creation throws before any sink is
        // attached.
        if (_pdfDoc == null) {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(req.filePath);
            if (_pdfDoc == null) {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        // A new monitor and sink per call; the sink is attached before the request is queued, so
        // the callback has somewhere to write.
        Object responseReadySignal = new Object();
        _sink = new PdfDocumentAdviseSink(responseReadySignal);
        _pdfDoc.attachSink(_sink);

        if (!_pdfDoc.isOpened()) {
            if (!_pdfDoc.open()) {
                DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", req.filePath, req.pageNum);
                throw new IllegalStateException("Failed to open PDF file.");
            }
        }

        long startTime = System.currentTimeMillis();
        // Returns without waiting; the result arrives through onPageBitmapReady on the sink, which
        // the loop below waits for.
        _pdfDoc.getPageBitmapAsync(req);
        synchronized (responseReadySignal) {
            // Looping on the status re-checks it and the elapsed time after every wakeup, so an
            // early notify or a spurious wakeup is handled.
            while (_sink._status == -1) {
                try {
                    // Waits at most 15 seconds per pass; the duration check below also bounds the
                    // total wait.
                    responseReadySignal.wait(15000L);
                } catch (InterruptedException e) {
                    DpsLog.d(DpsLogCategory.PDF, "getPageBitmap is interrupted: %s, page %d, time %d",
                             req.filePath, req.pageNum, System.currentTimeMillis() - startTime);
                    // The pending request is cancelled and status 6 recorded, so render() throws
                    // CancellationException instead of passing the interrupt on.
                    _pdfDoc.cancelGetPageBitmap();
                    _sink._status = 6;
                    break;
                }

                long duration = System.currentTimeMillis() - startTime;
                // Measured from before the request, so repeated wakeups cannot stretch the total
                // wait past 15 seconds; a timeout becomes status 5.
                if (duration >= 15000L) {
                    DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is timed out: %s, page %d, time %d",
                             req.filePath, req.pageNum, duration);
                    _sink._status = 5;
                }
                // On timeout, or an out-of-memory status from the callback, the document is closed
                // and released through unload(), which nulls _pdfDoc so the next render creates a
                // fresh one.
                if (_sink._status == 5
                        || _sink._status == 7) {
                    _pdfDoc.close();
                    unload();
                    break;
                }
            }
        }
        // After those exits _pdfDoc is already null and unload() has detached the sink, so this
        // detaches only on the other paths.
        if (_pdfDoc != null) {
            _pdfDoc.detachSink(_sink);
        }

        PdfPageBitmapResponse res = new PdfPageBitmapResponse();
        res.status = _sink._status;
        if (res.status == 0) {
            // A success for a page other than the one requested is downgraded to status 1.
            if (req.pageNum == _sink._pageNum) {
                res.pageNum = _sink._pageNum;
                if (null != _sink._bitmap) {
                    try {
                        // The callback's bitmap is copied into a ref-counted bitmap through the
                        // factory; if the copy runs out of memory the result becomes status 7 with
                        // no bitmap.
                        res.refPdfBitmap = _bitmapFactory.copyAndCreateRefCountedPdfBitmap(_sink._bitmap);
                        res.cropBox = _sink._cropBox;
                    } catch (OutOfMemoryError e) {
                        DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
                        res.refPdfBitmap = null;
                        res.status = 7;
                    }
                }
            } else {
                DpsLog.e(DpsLogCategory.PDF,
                         "getPageBitmap returns invalid pageNum: %s, page %d, time %d",
                         req.filePath, req.pageNum, System.currentTimeMillis() - startTime);
                res.status = 1;
            }
        }
        _sink = null;
        return res;
    }

    private PdfPageBitmapResponse getPageBitmapViaMuPDF(PdfPageBitmapRequest req) {
        if (_pdfDoc == null) {
            _pdfDoc = _pdfManager.getPdfLibrary().newPdfDocument(req.filePath);
            if (_pdfDoc == null) {
                throw new IllegalArgumentException("Failed to create PdfDocument.");
            }
        }

        if (!_pdfDoc.isOpened()) {
            if (!_pdfDoc.open()) {
                DpsLog.e(DpsLogCategory.PDF, "Failed to open: %s, page %d", req.filePath, req.pageNum);
                throw new IllegalStateException("Failed to open PDF file.");
            }
        }

        RefCountedBitmap bitmap = null;
        PdfPageBitmapResponse res = null;

        try {
            // Blocks until the page is rendered; a null result is reported as status 6, which
            // render() turns into a CancellationException.
            bitmap = _pdfDoc.getPageBitmapSync(req);
            res = new PdfPageBitmapResponse();
            if (bitmap != null) {
                res.status = 0;
                res.refPdfBitmap = bitmap.toPdf();
                res.cropBox = null;
            } else {
                res.refPdfBitmap = null;
                res.status = 6;
            }
        } catch (OutOfMemoryError e) {
            DpsLog.w(DpsLogCategory.PDF, "getPageBitmap is out of memory");
            // The error may come before or after the response object exists, so one is made only
            // if missing.
            if (res == null) {
                res = new PdfPageBitmapResponse();
            }
            res.refPdfBitmap = null;
            res.status = 7;
        } finally {
            // Runs on every path, including out of memory, releasing the reference obtained from
            // getPageBitmapSync after toPdf has been called.
            if (bitmap != null) {
                bitmap.release();
            }
        }
        return res;
    }

    @Override
    public boolean isViewportScalable() {
        return _isViewportScalable;
    }

    /**
     * Sets the scaling factor parameter. Only viewport scalable renderers will be able to set both values independently.
     * Non-viewport scalable renderers will set both anchor scale factor and bitmap scale factor to the value of the anchorScale
     * parameter.
     *
     * @param anchorScale Scale factor that will be applied to calculated positions within the current asset. For
     *                    non-viewport scalable renderers it is clamped to the asset's maximum anchor scaling factor.
     * @param bitmapScale Scale factor that will be applied to the underlying bitmap.
     */
    @Override
    public void setScalingFactor(float anchorScale, float bitmapScale) {
        // With a maximum of 2.0, setScalingFactor(3.0f, 1.5f) sets both factors to 2.0, and
        // bitmapScale is ignored.
        if (!_isViewportScalable) {
            _anchorScalingFactor = Math.min(_maxAnchorScalingFactor, anchorScale);
            _scalingFactor = _anchorScalingFactor;
        } else {
            // Scalable renderers keep both values as given, without clamping.
            _anchorScalingFactor = anchorScale;
            _scalingFactor = bitmapScale;
        }
    }

    @Override
    public void setViewport(Rect viewport) {
        if (!_isViewportScalable) {
            throw new IllegalStateException("Only viewport scalable renderers take viewports. "
                                            + "Non-viewport scalable renderers will render the entire pdf");
        }
        // A null or empty viewport is ignored and the previous one kept.
        if (viewport != null && !viewport.isEmpty()) {
            _viewportRect.set(viewport);
        }
    }

    @Override
    public Rect getViewport() {
        return _viewportRect;
    }

    @Override
    public void setContentDeclaredSize(Dimension declaredSize) {
        _contentDeclaredSize = declaredSize;
    }

    @Override
    public void setScalingBehavior(ScalingBehavior scalingBehavior) {
        // Any call, even with null, switches calculateSrcRect to the overlay calculation; nothing
        // in this class sets _isOverlay back to false.
        _isOverlay = true;
        _scalingBehavior = scalingBehavior;
    }

    @Override
    public void setWindowSize(Dimension windowSize) {
        _windowSize = windowSize;
    }

    @Override
    public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
        _horizontalJustification = horizontalJustification;
    }

    @Override
    public void setVerticalJustification(VerticalJustification verticalJustification) {
        _verticalJustification = verticalJustification;
    }

    @Override
    public void unload() {
        // Repeated calls do nothing once _pdfDoc is null.
        if (_pdfDoc != null) {
            // The sink is non-null here only when called during a Tetra request, as on the timeout
            // path.
            _pdfDoc.detachSink(_sink);
            _pdfManager.getPdfLibrary().releasePdfDocument(_pdfDoc);
            _pdfDoc = null;
        }
    }

    /**
     * Calculates the src rect visible when the render happens.
     */
    private Rect calculateSrcRect() {
        // Starts from the full page scaled by the bitmap factor: a 1024x768 asset at 0.5 gives (0,
        // 0, 512, 384).
        int scaledWidth = Math.round(_asset.size.width * _scalingFactor);
        int scaledHeight = Math.round(_asset.size.height * _scalingFactor);
        Rect srcRect = new Rect(0, 0, scaledWidth, scaledHeight);
        // Overlay renderers hand the whole calculation to PdfUtils with the window size, scaling
        // behavior and justifications, and the full-page rectangle above is discarded.
        if (_isOverlay) {
            srcRect = PdfUtils.calculateOverlaySrcRectClippedToViewport(_windowSize,
                                                                        _asset.size,
                                                                        _viewportRect,
                                                                        _scalingBehavior,
                                                                        _scalingFactor,
                                                                        _verticalJustification,
                                                                        _horizontalJustification);
        } else {
            // For viewport (100, 100, 600, 600) the example above becomes (100, 100, 512, 384); if
            // the two do not overlap, Rect.intersect leaves the full-page rectangle unchanged.
            if (_viewportRect != null && !_viewportRect.isEmpty()) {
                srcRect.intersect(_viewportRect);
            }
        }

        DpsLog.v(DpsLogCategory.PDF, "PdfAssetRenderer.calculateSrcRect srcRect(%d, %d, %d, %d) _windowSize(%d, %d), viewportRect(%d, %d, %d, %d)",
                 srcRect.left, srcRect.top, srcRect.right, srcRect.bottom,
                 _windowSize != null ? _windowSize.width : 0,
                 _windowSize != null ? _windowSize.height : 0,
                 _viewportRect != null ? _viewportRect.left : 0,
                 _viewportRect != null ? _viewportRect.top : 0,
                 _viewportRect != null ? _viewportRect.right : 0,
                 _viewportRect != null ? _viewportRect.bottom : 0
        );

        return srcRect;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ", uri:" + _asset.uri;
    }
}
