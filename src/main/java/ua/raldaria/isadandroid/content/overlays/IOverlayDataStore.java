package ua.raldaria.isadandroid.content.overlays;

/**
 * Handed to the overlay views that OverlayFactory builds, for state an overlay keeps beyond its
 * view; the views may be given none (null), and none of them reads one yet.
 */
public interface IOverlayDataStore {
}
