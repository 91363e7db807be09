package ua.raldaria.isadandroid.foliomodel;

import android.net.Uri;

/**
 * A web page (a file of the article or a web address) shown inside the overlay's bounds.
 */
public class WebviewOverlay extends Overlay {
    public Uri uri;
    public boolean scaleContentToFit;
    public boolean useTransparentBackground;
    /**
     * Defaults to true, as in FolioXmlReader.
     */
    public boolean userInteractionEnabled = true;
    public boolean autoStart;
    /** Milliseconds. */
    public int autoStartDelay;
    /** Whether the page may use the reading API; taken from the article. */
    public boolean isTrustedContent;

    /**
     * isTrustedContent is left false here; the reader copies it from the article.
     */
    public WebviewOverlay(String id) {
        super(id);
    }
}
