package ua.raldaria.isadandroid.foliomodel;

/**
 * How a page is scaled into its window: keeping its aspect ratio (ISOMORPHIC), or to the window's
 * height with the width scaled by its own ratio (ANISOMORPHIC).
 */
public enum ScalingBehavior {
    /**
     * ISOMORPHIC example: a 100x200 page fitted into a 300x300 window becomes 150x300.
     */
    ISOMORPHIC, ANISOMORPHIC
}
