package ua.raldaria.isadandroid.foliomodel;

import android.net.Uri;

/**
 * One page of a PDF file.
 */
public class PdfAsset extends Asset {
    /** 1-based page number within the file. */
    public final int pageIndex;

    /**
     * pageIndex is stored as given; FolioXmlReader passes 1 when the page attribute is absent.
     */
    public PdfAsset(Uri uri, Dimension size, int pageIndex) {
        super(uri, size);
        this.pageIndex = pageIndex;
    }
}
