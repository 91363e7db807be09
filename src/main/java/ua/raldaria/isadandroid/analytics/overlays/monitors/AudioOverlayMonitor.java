/*
 * Stop monitor for audio overlays that sends an AUDIO_STARTED event for the first start of each
 * overlay name and an AUDIO_STOPPED event when that overlay's cached start is turned into a stop.
 * Both audio events are copies, so the cached start event keeps its own types.
 */
package ua.raldaria.isadandroid.analytics.overlays.monitors;

import ua.raldaria.isadandroid.analytics.TrackEvent;
import ua.raldaria.isadandroid.analytics.TrackEventType;
import ua.raldaria.isadandroid.signal.Signal;

public class AudioOverlayMonitor extends OverlayStopMonitor
{
  public AudioOverlayMonitor(Signal.Handler<TrackEvent> handler)
  {
    super(handler);
  }

  @Override
  public void monitorOverlayStarted(TrackEvent trackEvent)
  {
    // Read before super, because super adds the overlay to the map and the check would then always
    // be true.
    boolean wasOverlayMonitored = isOverlayMonitored(trackEvent.overlayName);

    super.monitorOverlayStarted(trackEvent);

    if (!wasOverlayMonitored)
    {
      TrackEvent audioStartEvent = TrackEvent.duplicateEventWithAllProperties(trackEvent, TrackEventType.AUDIO_STARTED);
      _handler.onDispatch(audioStartEvent);
    }
  }

  @Override
  public void dispatchOverlayStoppedEvent(String overlayName, TrackEvent originStopEvent)
  {
    // Fetched before super, which removes the entry and rewrites this same object's types to
    // FOLIO_OVERLAY_STOP with fresh network and orientation.
    TrackEvent storedStartEvent = _overlayStartEvents.get(overlayName);

    super.dispatchOverlayStoppedEvent(overlayName, originStopEvent);

    // Null when the overlay was not monitored; then super sends nothing and no audio stop is sent.
    // Otherwise the folio stop goes out first, then the audio stop.
    if (storedStartEvent != null)
    {
      TrackEvent audioStopEvent = TrackEvent.duplicateEventWithAllProperties(storedStartEvent, TrackEventType.AUDIO_STOPPED);
      _handler.onDispatch(audioStopEvent);
    }
  }
}
