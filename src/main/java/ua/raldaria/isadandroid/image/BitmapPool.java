package ua.raldaria.isadandroid.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Dimension;

/**
 * Hands out reference-counted Bitmaps and keeps those released for reuse by a later request of the
 * same size and config, up to an eighth of the heap; beyond that the oldest are recycled.
 */
@Singleton
public class BitmapPool {
    private final LinkedList<Bitmap> _freeBitmaps = new LinkedList<Bitmap>();
    /**
     * For example 32 MB of kept Bitmaps with a 256 MB heap.
     */
    private final long _maxFreeBytes = Runtime.getRuntime().maxMemory() / 8;
    private long _freeBytes = 0;

    @Inject
    public BitmapPool() {
    }

    /**
     * A mutable Bitmap of the size and config, reused from the pool when one is free, else new.
     * A reused one keeps its old pixels unless erase is set. Null when memory runs out.
     */
    public RefCountedBitmap getBitmap(Dimension size, Bitmap.Config config, boolean erase) {
        // A free Bitmap of the exact size and config is reused before a new one is made.
        Bitmap bitmap = takeFreeBitmap(size.width, size.height, config);
        if (bitmap == null) {
            try {
                bitmap = Bitmap.createBitmap(size.width, size.height, config);
            } catch (OutOfMemoryError e) {
                // On running out of memory, the pool is emptied and creation is tried once more.
                drain();
                try {
                    bitmap = Bitmap.createBitmap(size.width, size.height, config);
                } catch (OutOfMemoryError e2) {
                    DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapPool.getBitmap out of memory (%dx%d)",
                            size.width, size.height);
                    return null;
                }
            }
        } else if (erase) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        // The caller holds the first reference.
        return new RefCountedBitmap(this, bitmap, null, new AtomicInteger(1));
    }

    /**
     * Counts references of a Bitmap made elsewhere; null gives null.
     */
    public RefCountedBitmap refCountBitmap(Bitmap bitmap, Options options) {
        return bitmap == null ? null : new RefCountedBitmap(this, bitmap, options, new AtomicInteger(1));
    }

    public RefCountedPdfBitmap refCountPdfBitmap(Bitmap bitmap, Options options) {
        return bitmap == null ? null : new RefCountedPdfBitmap(this, bitmap, options, new AtomicInteger(1));
    }

    /**
     * Whether the heap has room for a new Bitmap of this size.
     */
    public boolean canCreateBitmap(int width, int height, Bitmap.Config config) {
        // Bytes per pixel; any other config is taken as 4. For example 1024 x 768 at 4 bytes is
        // 3,145,728 bytes.
        long bytesPerPixel = config == Bitmap.Config.ALPHA_8 ? 1
                : (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) ? 2 : 4;
        Runtime runtime = Runtime.getRuntime();
        // Room left: maximum heap minus the part in use.
        long available = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        // The long product keeps large sizes from overflowing int.
        return (long) width * height * bytesPerPixel < available;
    }

    /**
     * Recycles every Bitmap kept for reuse.
     */
    public void drain() {
        releaseResources(true);
    }

    /**
     * Drops every Bitmap kept for reuse; when forced, each is recycled at once, otherwise it is left
     * to the garbage collector. Bitmaps still referenced are not touched.
     */
    public synchronized void releaseResources(boolean force) {
        if (force) {
            for (Bitmap bitmap : _freeBitmaps) {
                bitmap.recycle();
            }
        }
        _freeBitmaps.clear();
        _freeBytes = 0;
    }

    /**
     * Takes back a Bitmap whose last reference was released.
     */
    synchronized void recycle(Bitmap bitmap) {
        // A recycled or immutable Bitmap cannot be reused, so it is not kept.
        if (bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        // Newest Bitmaps go at the head and eviction takes from the tail. A single Bitmap larger
        // than the limit is evicted at once.
        _freeBitmaps.addFirst(bitmap);
        _freeBytes += bitmap.getByteCount();
        while (_freeBytes > _maxFreeBytes && !_freeBitmaps.isEmpty()) {
            Bitmap oldest = _freeBitmaps.removeLast();
            _freeBytes -= oldest.getByteCount();
            oldest.recycle();
        }
    }

    /**
     * The first match is the most recently released one.
     */
    private synchronized Bitmap takeFreeBitmap(int width, int height, Bitmap.Config config) {
        Iterator<Bitmap> it = _freeBitmaps.iterator();
        while (it.hasNext()) {
            Bitmap bitmap = it.next();
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                it.remove();
                _freeBytes -= bitmap.getByteCount();
                return bitmap;
            }
        }
        return null;
    }
}
