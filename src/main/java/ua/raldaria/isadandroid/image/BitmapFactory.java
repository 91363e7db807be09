package ua.raldaria.isadandroid.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.content.MemoryManager;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Asset;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.utils.BitmapUtils;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.FileUtils;

/**
 * Singleton that decodes image files and byte arrays into RefCountedBitmaps, downsampling by
 * powers of two so neither side exceeds MAX_BITMAP_SIZE.
 */
@Singleton
 public class BitmapFactory {


    @Inject
    FileUtils _fileUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    BitmapUtils _bitmapUtils;

    @Inject
    BitmapPool _bitmapPool;

    @Inject
    FolioViewModel _model;

    @Inject
    MemoryManager _memoryManager;

    /**
     * Computed once at class load from the system display metrics, before any injection runs, so
     * it cannot use _deviceUtils.
     */
    public static final int MAX_BITMAP_SIZE = getMaxBitmapSize();

    @Inject
    static DeviceUtils _deviceUtils;

    @Inject
    public BitmapFactory() {
        // Injects its own fields here as well, so instances built directly with new still receive
        // their dependencies.
        MainApplication.getApplication().getApplicationGraph().inject(this);

    }

    /**
     * Decodes the asset into options.inBitmap and returns the options, so a caller can pass them
     * back in to reuse the same Bitmap for the next decode.
     */
    public Options decodeAssetWithoutBitmapPool(
            Article article, Overlay overlay, IContentLifecycle.LifecycleState lifecycleState, Asset asset, Options optionsToRecycle)
    {
        android.graphics.BitmapFactory.Options options = null;
        if (optionsToRecycle == null) {
            options = new android.graphics.BitmapFactory.Options();
            options.inMutable = true;
            options.inSampleSize = getMinimumInSampleSize(asset.size);
        } else {
            options = optionsToRecycle;

            // A held Bitmap is reused only when the last decode was unscaled and its size matches
            // the asset exactly; otherwise it is recycled first.
            if (options.inBitmap != null) {
                // check bitmap is same
                if (options.inSampleSize != 1 ||
                        (asset.size.width != options.inBitmap.getWidth() || asset.size.height != options.inBitmap.getHeight())) {
                    // incompatible, so discard the Bitmap held by the options and
                    // reset the sample size.
                    options.inBitmap.recycle();
                    options.inBitmap = null;

                    options.inSampleSize = getMinimumInSampleSize(asset.size);
                }
            }

        }

        Bitmap bitmap = null;
        String path = asset.uri.getPath();
        try {
            // With inMutable set and inBitmap non-null, the decoder writes into the existing
            // Bitmap instead of allocating a new one.
            bitmap = android.graphics.BitmapFactory.decodeFile(path, options);

        } catch (OutOfMemoryError e) {
            // The OutOfMemoryError is consumed here; bitmap stays null, so inBitmap becomes null
            // in the returned options.
            _memoryManager.onOutOfMemory(overlay, lifecycleState);
        }

        options.inBitmap = bitmap;
        return options;
    }


    /**
     * Returns null on any decode failure; the error is logged once at the end.
     */
    public RefCountedBitmap decodeFile(String path) {
        // Normalized before both the bounds read and the decode so the two calls open the same
        // file.
        path = _fileUtils.normalizeUnicodeInFilePath(path);

        Dimension bitmapDimensions = getDimensions(path);
        int minimumInSampleSize = getMinimumInSampleSize(bitmapDimensions);
        Dimension scaledDimensions = getScaledDimensions(bitmapDimensions, minimumInSampleSize);

        RefCountedBitmap refCountedBitmap = null;

        // Pooled Bitmaps are requested only for unscaled decodes; a scaled decode always allocates
        // a new Bitmap, and a file whose size cannot be read (-1) takes that decode, which fails.
        if (minimumInSampleSize == 1 && bitmapDimensions.width > 0 && bitmapDimensions.height > 0) {
            // Check if there is a suitable Bitmap in the BitmapPool and if so decode into it.
            refCountedBitmap = _bitmapPool.getBitmap(scaledDimensions, Bitmap.Config.ARGB_8888, false);
            if (refCountedBitmap != null) {
                Options opts = _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), minimumInSampleSize);

                Bitmap bitmapResult =
                        android.graphics.BitmapFactory.decodeFile(path, opts);

                // If the decoder did not reuse the pooled Bitmap, the result is not used and the
                // pooled Bitmap is released.
                if (bitmapResult != null && bitmapResult == refCountedBitmap.getBitmap()) {
                    // update the RefCountedBitmap and set the options.
                    refCountedBitmap.setOptions(opts);
                } else {
                    // some kind of failure here, so release the refCountedBitmap.
                    refCountedBitmap.release();
                    refCountedBitmap = null;
                }
            }
        } else {
            // Decode scaled
            Options opts = _bitmapUtils.createOptionsToRecycle(null, minimumInSampleSize);

            Bitmap bitmapResult =
                    android.graphics.BitmapFactory.decodeFile(path, opts);

            // Wraps the freshly decoded Bitmap so the pool tracks it; bitmapResult may be null if
            // decoding failed.
            refCountedBitmap = _bitmapPool.refCountBitmap(bitmapResult, opts);
        }

        if (refCountedBitmap == null) {
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }

        return refCountedBitmap;
    }

    /**
     * Byte-array counterpart of decodeFile, with the same pooling and scaling rules and null on
     * failure.
     */
    public RefCountedBitmap decodeByteArray(byte[] data, int offset, int length) {

        Dimension bitmapDimensions = getDimensions(data, offset, length);
        int minimumInSampleSize = getMinimumInSampleSize(bitmapDimensions);
        Dimension scaledDimensions = getScaledDimensions(bitmapDimensions, minimumInSampleSize);

        RefCountedBitmap refCountedBitmap = null;

        // As in decodeFile, data whose size cannot be read takes the decode that fails.
        if ( minimumInSampleSize == 1 && bitmapDimensions.width > 0 && bitmapDimensions.height > 0) {
            // Check if there is a suitable Bitmap in the BitmapPool and if so decode into it.
            refCountedBitmap = _bitmapPool.getBitmap(scaledDimensions, Bitmap.Config.ARGB_8888, false);
            if (refCountedBitmap != null) {
                Options opts = _bitmapUtils.createOptionsToRecycle(refCountedBitmap.getBitmap(), 1);

                Bitmap bitmapResult =
                        android.graphics.BitmapFactory.decodeByteArray(data, offset, length, opts);

                if (bitmapResult != null && bitmapResult == refCountedBitmap.getBitmap()) {
                    // update the RefCountedBitmap and set the options.
                    refCountedBitmap.setOptions(opts);
                } else {
                    // some kind of failure here, so release the refCountedBitmap.
                    DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeByteArray failed.");
                    refCountedBitmap.release();
                    refCountedBitmap = null;
                }
            }
        } else {
                // Decode scaled with bitmap pooling.
                Options opts = _bitmapUtils.createOptionsToRecycle(null, minimumInSampleSize);

                Bitmap bitmapResult =
                        android.graphics.BitmapFactory.decodeByteArray(data, offset, length, opts);

                refCountedBitmap = _bitmapPool.refCountBitmap(bitmapResult, opts);

        }

        if (refCountedBitmap == null) {
            // The message names decodeFile although this is the byte-array path.
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }

        return refCountedBitmap;
    }


    /**
     * Returns the smallest power of two that brings the larger side within MAX_BITMAP_SIZE.
     * Example with a limit of 2048: width 5000 gives ceil(5000/2048) = 3, log2(3) rounds up to 2,
     * so the result is 4 and the width becomes 1250. Sizes within the limit return 1.
     */
    public int getMinimumInSampleSize(Dimension dimensions) {
        if ( dimensions.width > MAX_BITMAP_SIZE || dimensions.height > MAX_BITMAP_SIZE) {
            int power = (int)
                            Math.ceil(Math.log((int) (dimensions.width > dimensions.height
                                            ? Math.ceil((double) dimensions.width / MAX_BITMAP_SIZE)
                                            : Math.ceil((double) dimensions.height / MAX_BITMAP_SIZE)))
                                            / Math.log(2));
            return (int) Math.pow(2, power);
        } else {
            return 1;
        }
    }

    /**
     * Integer division truncates: 1001 at sample 2 gives 500, as the decoder also rounds down.
     */
    public Dimension getScaledDimensions(Dimension bitmapDimensions, int inSample) {
        if ( inSample < 1) {
            throw new IllegalArgumentException("inSample size must be greater than 0");
        }

        if (inSample == 1) {
            // The same instance is returned, not a copy.
            return bitmapDimensions;
        } else {
            return
                new Dimension(bitmapDimensions.width / inSample, bitmapDimensions.height / inSample);
        }
    }

    /**
     * Returns the input unchanged when the size already matches; otherwise returns a new pooled
     * Bitmap, or null when the pool cannot provide one, and leaves the original's reference count
     * to the caller.
     */
    public RefCountedBitmap createScaledBitmap(RefCountedBitmap refCountedBitmap, int width, int height) {
        Bitmap bitmap = refCountedBitmap.getBitmap();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();


        if ( width != bitmapWidth || height != bitmapHeight) {
            refCountedBitmap = _bitmapPool.getBitmap(new Dimension(width, height), Bitmap.Config.ARGB_8888, false);
            if (refCountedBitmap == null) {
                return null;
            }

            Canvas canvas = new Canvas();
            Paint paint = new Paint();
            // Filtering smooths the image when the draw rescales it.
            paint.setFilterBitmap(true);
            canvas.setBitmap(refCountedBitmap.getBitmap());

            // A null source rect draws the whole bitmap, stretched to fill width by height.
            canvas.drawBitmap(bitmap, null, new Rect(0,0,width,height), paint);

            // has no Options associated with it.
            refCountedBitmap.setOptions(null);
        }

        return refCountedBitmap;
    }

    /**
     * Returns null when src is null. The copy keeps src's config and mutability.
     */
    public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap src) {
        RefCountedPdfBitmap refCountedPdfBitmap = null;
        if (src != null) {

            if (!_bitmapPool.canCreateBitmap(src.getWidth(), src.getHeight(), src.getConfig())) {
                // Drains the pool first when it cannot fit another Bitmap of this size, so the
                // copy below has more memory to allocate from.
                _bitmapPool.drain(); // try to reclaim some memory.
            }

            Bitmap bitmap = src.copy(src.getConfig(), src.isMutable());

            Options opts = _bitmapUtils.createOptionsToRecycle(bitmap, 1);

            refCountedPdfBitmap = _bitmapPool.refCountPdfBitmap(bitmap, opts);
        }

        return refCountedPdfBitmap;
    }

    public void releaseResources(boolean force) {
        _bitmapPool.releaseResources(force);

    }

    /**
     * Reads only the header; no pixels are allocated. An unreadable file leaves outWidth and
     * outHeight at -1.
     */
    private Dimension getDimensions(String path) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        return new Dimension(options.outWidth, options.outHeight);
    }

    private Dimension getDimensions(byte[] data, int offset, int length) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeByteArray(data, offset, length, options);
        return new Dimension(options.outWidth, options.outHeight);
    }


    /**
     * Uses the larger display side: up to 2048 gives 2048, anything larger gives 4096; above 4096
     * an error is logged but 4096 is still used.
     */
    private static int getMaxBitmapSize() {

        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int displayHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        int maxBitmapDimension = Math.max(displayWidth, displayHeight);

        int maxBitmapSize = 2048;
        if ( maxBitmapDimension <= 2048) {
            // TODO .. hdpi vs xhdpi
            maxBitmapSize = 2048;
        } else if ( maxBitmapDimension > 2048 && maxBitmapDimension <= 4096) {
            maxBitmapSize = 4096; //FIXME How can we get actual Max Bitmap Size
        } else {
            // Not supported
            //TODO Give this a try -- hard code 4k and then try to fallback
            //TODO to 2K once we get out of memory or this fails.
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", maxBitmapDimension);
            maxBitmapSize = 4096; //FIXME How can we get actual Max Bitmap Size

        }

        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", maxBitmapSize);
        return maxBitmapSize;
    }

}
