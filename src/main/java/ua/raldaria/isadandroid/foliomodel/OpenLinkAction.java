package ua.raldaria.isadandroid.foliomodel;

import android.net.Uri;

/**
 * Opens a link: navto:// and goto:// go to another article or page, other schemes open a browser.
 * A uri without a scheme is a path under the folio's HTMLResources.
 */
public class OpenLinkAction extends BaseOverlayAction {
    public final Uri uri;
    /**
     * requestConfirmation asks the reader before following the link. openInApp keeps a link that
     * would open a browser inside the app.
     */
    public final boolean requestConfirmation;
    public final boolean openInApp;

    public OpenLinkAction(Uri uri, boolean requestConfirmation, boolean openInApp) {
        this.uri = uri;
        this.requestConfirmation = requestConfirmation;
        this.openInApp = openInApp;
    }
}
