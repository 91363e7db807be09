package ua.raldaria.isadandroid.foliomodel;

import android.net.Uri;

/**
 * A tappable area that opens a link (shown as a button with one OpenLinkAction).
 */
public class HyperlinkOverlay extends Overlay {
    public Uri uri;
    /**
     * requestNavigationConfirmation asks the reader before following the link. openInApplication
     * keeps a browser link inside the app.
     */
    public boolean requestNavigationConfirmation;
    public boolean openInApplication;
    /** Optional images for the normal and the pressed state. */
    public Uri upStateAssetUri;
    public Uri downStateAssetUri;

    public HyperlinkOverlay(String id) {
        super(id);
    }
}
