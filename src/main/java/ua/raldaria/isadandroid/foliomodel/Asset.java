package ua.raldaria.isadandroid.foliomodel;

import android.net.Uri;

/**
 * A file of an article that a renderer draws: where it is and the size in pixels it was made for.
 */
public abstract class Asset {
    public final Uri uri;
    /**
     * The size the file was made for. It may have a zero side, so check Dimension.isNull before
     * dividing by it.
     */
    public final Dimension size;

    protected Asset(Uri uri, Dimension size) {
        this.uri = uri;
        this.size = size;
    }
}
