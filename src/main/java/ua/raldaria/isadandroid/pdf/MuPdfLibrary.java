/*
 * Creates MuPDF documents and shares one document object per file path, counting a reference for
 * every request. The constructor starts a worker thread and blocks until its message handler
 * exists, so postToWorkerThread works as soon as construction returns.
 */
package ua.raldaria.isadandroid.pdf;

import android.content.Context;

import javax.inject.Inject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.image.BitmapPool;

public class MuPdfLibrary
		extends PdfLibrary {

	@Inject
	static BitmapPool _bitmapPool;

	/**
	 * Static, so building a second library replaces the thread used by every instance.
	 */
	private static MuPdfWorkerThread _workerThread = null;

	public MuPdfLibrary(Context context) {
		super(context);
		this._initialized = true;
		Object readySignal = new Object();
		_workerThread = new MuPdfWorkerThread(readySignal);
		_workerThread.start();

		// Block until worker thread is ready to create its own Handler.
		synchronized (readySignal) {
			try {
				// The loop covers spurious wakeups; if interrupted, construction returns with the
				// worker perhaps not ready, and posts are then logged and dropped.
				while (!_workerThread.isReady()) {
					readySignal.wait();
				}
			} catch (InterruptedException e) {
				// stop waiting when interrupted
			}
		}
	}

	@Override
	public synchronized MuPdfDocument newPdfDocument(String filePath) {
		if ((filePath == null) || filePath.isEmpty()) {
			throw new IllegalArgumentException("PDF filePath argument is invalid.");
		}

		// An already open document for this path is reused; every call adds one reference, which
		// releasePdfDocument must balance.
		MuPdfDocument muPdfDocument = (MuPdfDocument) PdfLibrary._pdfDocMap.get(filePath);
		if (muPdfDocument == null) {
			DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
			muPdfDocument = new MuPdfDocument(this, MuPdfLibrary._bitmapPool, filePath);
			this._pdfDocMap.put(filePath, muPdfDocument);
		}
		muPdfDocument.AddRef();

		return muPdfDocument;
	}

	@Override
	public void postToWorkerThread(Runnable runnable) {
		_workerThread.post(runnable);
	}
}
