package ua.raldaria.isadandroid.foliomodel.parser;

/**
 * The kinds of overlay, as named by the type attribute of an overlay element in Folio.xml (lower
 * case) and as reported to analytics. APPLICATION stands for links opened by the app itself.
 */
public enum OverlayType {
    /**
     * Renaming a constant changes both the Folio.xml value it matches and the analytics name.
     */
    APPLICATION, AUDIO, BUTTON, HYPERLINK, IMAGE, IMAGE_PAN, IMAGE_SEQUENCE, MULTI_STATE,
    SCROLLABLE_FRAME, VIDEO, WEBVIEW
}
