package ua.raldaria.isadandroid.foliomodel;

import android.net.Uri;

/**
 * An HTML page shown in a web view.
 */
public class HtmlAsset extends Asset {
    /**
     * The uri is the page, and the size is the layout size the page was made for.
     */
    public HtmlAsset(Uri uri, Dimension size) {
        super(uri, size);
    }
}
