/*
 * Wraps one PDF file on top of the shared PdfDocument base, handing rendering to a PageView built
 * around this document. A caller asks for a page bitmap asynchronously, and only one request may
 * be in flight at a time. The first request opens the document through the PageView, and later
 * ones render directly once onOpened has been called. Closing shuts down the base document first
 * and then the PageView.
 */
package ua.raldaria.isadandroid.pdf;

import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.PageView;

import ua.raldaria.isadandroid.image.RefCountedBitmap;

public class TetraPdfDocument extends PdfDocument{

    private final PageView _pageView;

    public TetraPdfDocument(TetraPdfLibrary library, String filePath) {
        super(library, filePath);
        _pageView = new PageView(this);
    }

    @Override
    public synchronized void close() {
        super.close();
        _pageView.closeDocument();
    }

    public void postToWorkerThread(Runnable r) {
        if (_pdfLibrary == null)
            throw new IllegalStateException("_pdfLibrary is null");
        _pdfLibrary.postToWorkerThread(r);
    }

    @Override
    public synchronized void getPageBitmapAsync(PdfPageBitmapRequest pdfPageBitmapRequest) {
        // The compare-and-set moves the flag from false to true in one atomic step, so a second
        // request made before the first one finishes throws instead of starting a second render.
        if(!_renderPending.compareAndSet(false, true)) {
            throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
        }

        _pdfLibrary.onGetPageBitmap(this);

        // _opened becomes true only through onOpened, so until then every request goes through
        // openDocument, which carries the request with it.
        if (!_opened) {
            _pageView.openDocument(pdfPageBitmapRequest);
        } else {
            _pageView.getPageBitmap(pdfPageBitmapRequest);
        }
    }

    @Override
    public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest pdfPageBitmapRequest) {
        return null;
    }

    @Override
    public void cancelGetPageBitmap() {
        // getAndSet clears the pending flag and reports whether it was set, so a cancel with
        // nothing pending, or a repeated cancel, never reaches the PageView.
        if(_renderPending.getAndSet(false)) {
            _pageView.cancelGetPageBitmap();
        }
    }

    public void trimCache(ARDocViewManager arDocViewManager) {
        // The cast holds because the constructor accepts only a TetraPdfLibrary.
        if (_pdfLibrary != null)
            ((TetraPdfLibrary)_pdfLibrary).trimCache(arDocViewManager);
    }

    public void onOpened() {
        _opened = true;
    }

    public PageView getPageView() {
        return _pageView;
    }
}
