/*
 * Base for a rendered PDF document: a reference count the library uses to decide when to close it,
 * listeners told when a page bitmap is ready, and the _renderPending flag that admits one bitmap
 * request at a time. Subclasses set _opened and implement the bitmap calls; close and
 * onPageBitmapReady both clear the flag so a new request can start.
 */
package ua.raldaria.isadandroid.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ua.raldaria.isadandroid.image.RefCountedBitmap;

public abstract class PdfDocument {

	protected final PdfLibrary _pdfLibrary;
	protected final String _filePath;

	protected int _refCount = 0;
	protected List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<>();
	protected AtomicBoolean _renderPending = new AtomicBoolean(false);
	protected volatile boolean _opened = false;

	public PdfDocument(PdfLibrary pdfLibrary, String filePath) {
		this._pdfLibrary = pdfLibrary;
		this._filePath = filePath;
	}

	public synchronized void AddRef() {
		this._refCount++;
	}

	/**
	 * Throws rather than going below zero; returns the count left, and the library closes the
	 * document when it reaches zero.
	 */
	public synchronized int Release() {
		if (this._refCount <= 0) {
			throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");
		}
		this._refCount--;
		return this._refCount;
	}

	public synchronized void attachSink(IPdfDocumentAdviseSink pdfDocumentAdviseSink) {
		// Null and duplicate sinks are ignored, so each sink is told at most once per bitmap.
		if (pdfDocumentAdviseSink != null && !this._sinkList.contains(pdfDocumentAdviseSink)) {
			this._sinkList.add(pdfDocumentAdviseSink);
		}
	}

	public synchronized void detachSink(IPdfDocumentAdviseSink pdfDocumentAdviseSink) {
		if (pdfDocumentAdviseSink != null && this._sinkList.contains(pdfDocumentAdviseSink)) {
			this._sinkList.remove(pdfDocumentAdviseSink);
		}
	}

	/**
	 * Always reports success; the real open state is _opened, set by subclasses.
	 */
	public boolean open() {
		return true;
	}

	public boolean isOpened() {
		return this._opened;
	}

	public synchronized void close() {
		this._renderPending.set(false);
		this._opened = false;
	}

	public String getFilePath() {
		return this._filePath;
	}

	public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox) {
		// Reset _renderPending flag, signaling it's okay to generate new bitmap request.
		this._renderPending.set(false);

		List<IPdfDocumentAdviseSink> sinkList = null;
		synchronized (this) {
			// Sinks are called on a copy, outside the lock, so one may attach or detach during its
			// callback without a ConcurrentModificationException.
			sinkList = new ArrayList<>(this._sinkList);
		}
		for (IPdfDocumentAdviseSink sink : sinkList) {
			sink.onPageBitmapReady(status, pageNum, bitmap, cropBox);
		}
	}

	public abstract void getPageBitmapAsync(PdfPageBitmapRequest request);
	public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request);
	public abstract void cancelGetPageBitmap();
}
