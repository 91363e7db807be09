package ua.raldaria.isadandroid.foliomodel;

import android.net.Uri;

/**
 * A video played inside the overlay's bounds (or full screen).
 */
public class VideoOverlay extends Overlay {
    /**
     * A relative reference from Folio.xml is already resolved to a file in the article folder.
     */
    public Uri uri;
    public boolean autoStart;
    /** Milliseconds. */
    public int autoStartDelay;
    /**
     * FolioXmlReader also defaults to true when showControls is absent.
     */
    public boolean showControls = true;
    public boolean playFullscreen;

    public VideoOverlay(String id) {
        super(id);
    }
}
