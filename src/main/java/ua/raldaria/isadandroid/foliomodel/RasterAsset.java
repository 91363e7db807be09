package ua.raldaria.isadandroid.foliomodel;

import android.net.Uri;

/**
 * A bitmap image file (PNG, JPEG) decoded as a whole.
 */
public class RasterAsset extends Asset {
    /**
     * size is the size given by the reader: the page size, the overlay bounds or the asset size,
     * not the decoded file's size.
     */
    public RasterAsset(Uri uri, Dimension size) {
        super(uri, size);
    }
}
