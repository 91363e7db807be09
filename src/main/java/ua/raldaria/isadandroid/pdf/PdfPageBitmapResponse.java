/*
 * Carries a page render's result: status, page number, reference-counted bitmap and crop box.
 */
package ua.raldaria.isadandroid.pdf;

import android.graphics.Rect;

import ua.raldaria.isadandroid.image.RefCountedPdfBitmap;

public class PdfPageBitmapResponse {

	public int status = -1;
	public int pageNum = -1;
	public RefCountedPdfBitmap refPdfBitmap = null;
	public Rect cropBox = null;
}
