package ua.raldaria.isadandroid.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A rendered PDF tile: the part of the page it shows (viewport), the scale it was rendered at and
 * the page's crop box.
 */
public class RefCountedPdfBitmap extends RefCountedBitmap {
    private Rect _viewport;
    private float _scalingFactor = 1.0f;
    private Rect _cropBox;

    RefCountedPdfBitmap(BitmapPool pool, Bitmap bitmap, Options options, AtomicInteger refCount) {
        super(pool, bitmap, options, refCount);
    }

    public Rect getViewport() {
        return _viewport;
    }

    public void setViewport(Rect viewport) {
        _viewport = viewport;
    }

    public float getScalingFactor() {
        return _scalingFactor;
    }

    public void setScalingFactor(float scalingFactor) {
        _scalingFactor = scalingFactor;
    }

    public Rect getCropBox() {
        return _cropBox;
    }

    public void setCropBox(Rect cropBox) {
        _cropBox = cropBox;
    }
}
