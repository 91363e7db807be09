package ua.raldaria.isadandroid.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A rendered PDF tile. PdfAssetRenderer hands it the part of the page it shows (viewport), the
 * scale it was rendered at and the page's crop box; nothing reads them back, so none is kept.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {
    /**
     * Shares the counter passed in. From toPdf, that is the counter of the handle it came from.
     */
    RefCountedPdfBitmap(BitmapPool pool, Bitmap bitmap, Options options, AtomicInteger refCount) {
        super(pool, bitmap, options, refCount);
    }

    public void setViewport(Rect viewport) {
    }

    public void setScalingFactor(float scalingFactor) {
    }

    public void setCropBox(Rect cropBox) {
    }
}
