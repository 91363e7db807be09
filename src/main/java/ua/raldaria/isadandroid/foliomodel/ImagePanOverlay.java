package ua.raldaria.isadandroid.foliomodel;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * A large image inside the overlay's bounds that the reader pans and zooms.
 */
public class ImagePanOverlay extends Overlay {
    public Asset portraitAsset;
    public Asset landscapeAsset;
    /** The part of the asset (in asset pixels) shown first; null shows the whole asset. */
    public Rect portraitInitialViewport;
    public Rect landscapeInitialViewport;
    /** Fractions (0..1) of the bounds towards which the initial zoom is anchored. */
    public PointF anchorPoint = new PointF(0, 0);

    public ImagePanOverlay(String id) {
        super(id);
    }
}
