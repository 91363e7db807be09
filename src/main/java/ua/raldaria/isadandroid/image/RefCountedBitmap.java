package ua.raldaria.isadandroid.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A Bitmap of the BitmapPool with a reference count. It starts with one reference; retain adds
 * one, release drops one, and the last release hands the Bitmap back to the pool for reuse, so it
 * must not be drawn after that.
 */
public class RefCountedBitmap {
    private final BitmapPool _pool;
    private final Bitmap _bitmap;
    private final AtomicInteger _refCount;
    private Options _options;

    RefCountedBitmap(BitmapPool pool, Bitmap bitmap, Options options, AtomicInteger refCount) {
        _pool = pool;
        _bitmap = bitmap;
        _options = options;
        _refCount = refCount;
    }

    public Bitmap getBitmap() {
        return _bitmap;
    }

    public void setOptions(Options options) {
        _options = options;
    }

    public void retain() {
        // Retaining a handle whose count has already reached zero throws.
        if (_refCount.getAndIncrement() <= 0) {
            throw new IllegalStateException("retain() on a released bitmap");
        }
    }

    public void release() {
        int count = _refCount.decrementAndGet();
        // Only the release that reaches zero returns the Bitmap. A further release throws.
        if (count == 0) {
            _pool.recycle(_bitmap);
        } else if (count < 0) {
            throw new IllegalStateException("release() on a released bitmap");
        }
    }

    /**
     * A RefCountedPdfBitmap of the same Bitmap that holds a reference of its own, so this one can
     * be released while it lives.
     */
    public RefCountedPdfBitmap toPdf() {
        // Both handles share one counter, so the Bitmap goes back to the pool only after both are
        // released.
        retain();
        return new RefCountedPdfBitmap(_pool, _bitmap, _options, _refCount);
    }
}
