package com.adobe.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Told by a PdfDocument when an asynchronous page render is done.
 */
public interface IPdfDocumentAdviseSink {
	/**
	 * @param status 0 on success, else the failure (see PdfAssetRenderer)
	 * @param cropBox the page's crop box, or null
	 */
	void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox);
}
