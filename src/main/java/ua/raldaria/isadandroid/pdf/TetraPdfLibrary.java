/*
 * Starts the native PDF engine and acts as the factory for TetraPdfDocument instances, keeping one
 * document per file path. Creating a library loads the native library and, if that works, sets up
 * ARApp and a single static ARViewer. That viewer carries worker-thread posting and cache trimming
 * for every document. If native loading fails, no document is ever returned, and the viewer calls
 * only run if an earlier instance set up the viewer.
 */
package ua.raldaria.isadandroid.pdf;

import android.content.Context;

import com.adobe.reader.ARApp;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.ARViewer;
import com.adobe.reader.JNIInitializer;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

public class TetraPdfLibrary extends PdfLibrary {
    /**
     * Static, so every library instance shares one viewer, and each successful construction
     * replaces it.
     */
    private static ARViewer _arViewer = null;

    public TetraPdfLibrary(Context context) {
        super(context);

        // init static JNI native objects
        _initialized = JNIInitializer.ensureInit(context.getApplicationInfo().dataDir + "/lib/libAdobeReader.so");

        if (_initialized) {
            ARApp.init(_appContext);
            _arViewer = new ARViewer(_appContext, this);
        }
        else {
            DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed.");
        }
    }

    @Override
    public synchronized PdfDocument newPdfDocument(String filePath) {
        PdfDocument pdfDocument=null;
        // Both null and "" are rejected before any state changes.
        if (filePath == null || filePath.isEmpty()) {
            throw new IllegalArgumentException("PDF filePath argument is invalid.");
        }
        // If the engine did not initialize, the method returns null rather than a document.
        if (_initialized) {
            // The bitmap pool is told on every call, even when an existing document is reused.
            ARApp.getBitmapPool().onNewPDFDocument();
            // Documents are reused per path: asking twice for "a.pdf" returns the same object, and
            // AddRef runs once for each call.
            pdfDocument = _pdfDocMap.get(filePath);
            if (pdfDocument==null) {
                DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
                pdfDocument = new TetraPdfDocument(this, filePath);
                _pdfDocMap.put(filePath, pdfDocument);
            }
            pdfDocument.AddRef();
        }
        return pdfDocument;
    }

    @Override
    public void postToWorkerThread(Runnable r) {
        if (_arViewer != null)
            _arViewer.postToWorkerThread(r);
    }

    @Override
    public synchronized void releaseResources() {
        super.releaseResources();

        // A null view manager is passed to trimCache here; what the viewer does with it is up to
        // the viewer.
        trimCache(null);
        ARApp.getBitmapPool().releaseResource();
    }

    public synchronized void trimCache(ARDocViewManager arDocViewManager) {
        if (_arViewer != null)
            _arViewer.trimCache(arDocViewManager);
    }
}
