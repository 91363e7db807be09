package ua.raldaria.isadandroid.foliomodel;

/**
 * Where content lower than its window is placed.
 */
public enum VerticalJustification {
    /**
     * Has no effect on content at least as tall as its window.
     */
    TOP, CENTER, BOTTOM
}
