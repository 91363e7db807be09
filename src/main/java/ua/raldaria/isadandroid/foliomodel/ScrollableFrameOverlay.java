package ua.raldaria.isadandroid.foliomodel;

/**
 * An image larger than the overlay's bounds that the reader scrolls inside them.
 */
public class ScrollableFrameOverlay extends Overlay {
    /**
     * FolioXmlReader always sets the asset of the orientation being read; the other one stays
     * null.
     */
    public Asset portraitAsset;
    public Asset landscapeAsset;

    public ScrollableFrameOverlay(String id) {
        super(id);
    }
}
