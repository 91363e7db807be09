/*
 * Renders PDF pages into pooled bitmaps through MuPDFCore, one render at a time per document. The
 * constructor opens the file and counts its pages; getPageBitmapSync claims the shared
 * _renderPending flag, makes this the library's current document, draws the requested region and
 * always clears the flag on the way out. close marks the document closed at once but frees the
 * native core later, on the library's worker thread.
 */
package ua.raldaria.isadandroid.pdf;

import android.graphics.Bitmap;

import com.adobe.mupdf.MuPDFCore;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.image.BitmapPool;
import ua.raldaria.isadandroid.image.RefCountedBitmap;

public class MuPdfDocument extends PdfDocument {

	private final BitmapPool _bitmapPool;
	private MuPDFCore _muPdfCore = null;
	private int _numPages = 0;

	public MuPdfDocument(MuPdfLibrary pdfLibrary, BitmapPool bitmapPool, String filePath) {
		super(pdfLibrary, filePath);
		this._bitmapPool = bitmapPool;
		try {
			// Any exception while opening leaves _opened false, and getPageBitmapSync then returns
			// null without touching the core.
			this._muPdfCore = new MuPDFCore(null, filePath);
			this._numPages = this._muPdfCore.countPages();
			this._opened = true;
		} catch (Exception e) {
			this._opened = false;
		}
		// A zero-page file is still marked open; only this log records the problem.
		if (!this._opened || this._numPages == 0) {
			DpsLog.e(DpsLogCategory.PDF, "Invalid PDF file: " + filePath);
		}
	}

	@Override
	public synchronized void close() {
		super.close();
		this._pdfLibrary.postToWorkerThread(new Runnable() {
			@Override
			public void run() {
				MuPdfDocument.this.closeInternal();
			}
		});
	}

	@Override
	public void getPageBitmapAsync(PdfPageBitmapRequest request) {
	}

	@Override
	public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request) {
		RefCountedBitmap refBitmap = null;
		if (this._opened) {
			// Only one render may be in flight: a caller arriving while the flag is set gets
			// UnsupportedOperationException instead of waiting.
			if (this._renderPending.compareAndSet(false, true)) {
				// The library takes an extra reference on this document as its current one,
				// keeping it alive after its owners release it.
				this._pdfLibrary.onGetPageBitmap(this);
				// The bitmap is sized to the source rectangle, not to the whole page.
				Dimension bitmapSize = new Dimension(request.srcRect.width(), request.srcRect.height());
				try {
					refBitmap = this._bitmapPool.getBitmap(bitmapSize, Bitmap.Config.ARGB_8888, false);
					if (refBitmap != null) {
						// The page is laid out at declared size times zoom, so 600 by 800 at zoom
						// 1.5 gives 900 by 1200, and srcRect picks the region of that scaled page
						// to draw.
						int pageWidth = (int) Math.round(request.declaredSize.width * request.zoomLevel);
						int pageHeight = (int) Math.round(request.declaredSize.height * request.zoomLevel);
						this._muPdfCore.drawPage(refBitmap.getBitmap(), request.pageNum, pageWidth, pageHeight,
								request.srcRect.left, request.srcRect.top, request.srcRect.width(), request.srcRect.height(),
								request.isOverlay);
						// If the thread was interrupted while drawing, the bitmap may be incomplete, so drop it.
						if (Thread.interrupted()) {
							// Thread.interrupted has also cleared the thread's interrupt status,
							// so the caller cannot see it afterwards.
							refBitmap.release();
							refBitmap = null;
						}
					}
				} catch (RuntimeException | OutOfMemoryError error) {
					// Rethrown unchanged once the pooled bitmap is given back; the finally block
					// still clears the pending flag.
					if (refBitmap != null) {
						refBitmap.release();
					}
					throw error;
				} finally {
					this._renderPending.set(false);
				}
			} else {
				throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");
			}
		}
		return refBitmap;
	}

	@Override
	public void cancelGetPageBitmap() {
		// Only the flag is cleared; a drawPage call already running carries on.
		this._renderPending.set(false);
	}

	/**
	 * Runs on the worker thread; the null check makes a repeated close do nothing.
	 */
	private void closeInternal() {
		if (this._muPdfCore != null) {
			this._muPdfCore.onDestroy();
			this._muPdfCore = null;
		}
	}

}
