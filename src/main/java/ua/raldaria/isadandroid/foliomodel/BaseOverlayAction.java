package ua.raldaria.isadandroid.foliomodel;

/**
 * Anything a binding can run: a single action on an overlay, a link, a pause or a group of these.
 */
public abstract class BaseOverlayAction {
}
