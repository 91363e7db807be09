package ua.raldaria.isadandroid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapUtils {

    @Inject
    public BitmapUtils() {
    }

    /**
     * Decoding options that decode into the given Bitmap (when not null) at the given sample size,
     * with a mutable result so that it can be reused in turn.
     */
    public Options createOptionsToRecycle(Bitmap bitmap, int inSampleSize) {
        Options options = new Options();
        // Decoding into inBitmap needs a mutable bitmap, and a mutable result can be passed back
        // in as inBitmap next time.
        options.inMutable = true;
        options.inBitmap = bitmap;
        // For example, 2 decodes at half width and height, a quarter of the pixels.
        options.inSampleSize = inSampleSize;
        return options;
    }
}
