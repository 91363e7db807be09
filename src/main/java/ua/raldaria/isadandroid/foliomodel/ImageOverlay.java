package ua.raldaria.isadandroid.foliomodel;

/**
 * A still image (raster or PDF page); a PDF image may have a raster thumbnail shown while it renders.
 */
public class ImageOverlay extends Overlay {
    public Asset portraitAsset;
    public Asset landscapeAsset;
    /**
     * Used only while the matching asset is a PDF. Either may be null.
     */
    public Asset portraitPdfThumbnail;
    public Asset landscapePdfThumbnail;

    public ImageOverlay(String id) {
        super(id);
    }
}
