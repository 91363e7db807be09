/*
 * Base for a PDF backend that tracks open documents by file path in a static map and keeps an
 * extra reference on the document rendered most recently. All state is static and shared by every
 * instance, and each constructor replaces the map and context. releasePdfDocument drops one
 * reference and, at zero, closes the document and removes it from the map.
 */
package ua.raldaria.isadandroid.pdf;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

public abstract class PdfLibrary {

	protected static boolean _initialized = false;
	protected static Context _appContext = null;
	protected static PdfDocument _currentPdf = null;
	protected static ConcurrentHashMap<String, PdfDocument> _pdfDocMap = null;

	public PdfLibrary(Context appContext) {
		if (appContext == null) {
			throw new NullPointerException("context was null");
		}
		this._appContext = appContext;
		this._pdfDocMap = new ConcurrentHashMap<>();
	}

	public abstract PdfDocument newPdfDocument(String pdfFilePath);

	public synchronized void releasePdfDocument(PdfDocument pdfDocument) {
		// _initialized is set by subclasses; before that, releases do nothing and counts are left
		// unchanged.
		if (this._initialized && pdfDocument != null) {
			if (pdfDocument.Release() == 0) {
				DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDocument.getFilePath());
				pdfDocument.close();
				PdfLibrary._pdfDocMap.remove(pdfDocument.getFilePath());
			}
		}
	}

	public synchronized void onGetPageBitmap(PdfDocument pdfDocument) {
		DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", pdfDocument.getFilePath());
		// The old current document loses its extra reference before the new one gains one:
		// rendering A then B leaves only B held. Passing the current document again drops then
		// restores its count, so it must hold another reference or it is closed first.
		this.releasePdfDocument(PdfLibrary._currentPdf);
		PdfLibrary._currentPdf = pdfDocument;
		PdfLibrary._currentPdf.AddRef();
	}

	public synchronized void releaseResources() {
		if (this._initialized) {
			this.releasePdfDocument(PdfLibrary._currentPdf);
			PdfLibrary._currentPdf = null;
			// Documents still mapped after the current one is dropped were never released by their
			// owners; they are closed and the map emptied whatever their counts.
			if (!PdfLibrary._pdfDocMap.isEmpty()) {
				DpsLog.w(DpsLogCategory.PDF, "PdfLibrary.releaseResources: PdfDocument leak(%d) is detected", _pdfDocMap.size());
				for (Map.Entry<String, PdfDocument> entry : PdfLibrary._pdfDocMap.entrySet()) {
					PdfDocument pdfDocument = entry.getValue();
					pdfDocument.close();
				}
				PdfLibrary._pdfDocMap.clear();
			}
		}
	}

	public PdfDocument getCurrentPdf() {
		return PdfLibrary._currentPdf;
	}

	public abstract void postToWorkerThread(Runnable runnable);

}
