/*
 * Contract for an overlay that exposes the tracker reporting its analytics events.
 */
package ua.raldaria.isadandroid.analytics.overlays;

public interface ITrackableOverlay
{
  OverlayTracker getTracker();
}
