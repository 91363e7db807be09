package ua.raldaria.isadandroid.analytics.overlays.monitors;

import java.util.HashMap;
import java.util.Map;

import ua.raldaria.isadandroid.analytics.AnalyticsEventHelper;
import ua.raldaria.isadandroid.analytics.EngagementType;
import ua.raldaria.isadandroid.analytics.TrackEvent;
import ua.raldaria.isadandroid.analytics.TrackEventType;
import ua.raldaria.isadandroid.signal.Signal;

/**
 * Caches the first start event per overlay name and later sends it back as that overlay's stop
 * event.
 */
public class OverlayStopMonitor
{
  protected Map<String, TrackEvent> _overlayStartEvents;
  protected Signal.Handler<TrackEvent> _handler;

  /**
   * Non-null only while the handler runs for a stop, so shouldSendOverlayStop is true only during
   * that dispatch.
   */
  private String _currentOverlayBeingStopped;

  public OverlayStopMonitor(Signal.Handler<TrackEvent> handler)
  {
    _overlayStartEvents = new HashMap<>();
    _handler = handler;
  }

  public boolean isOverlayMonitored(String overlayName)
  {
    return _overlayStartEvents.containsKey(overlayName);
  }

  public boolean shouldSendOverlayStop(String overlayName)
  {
    return _currentOverlayBeingStopped != null && _currentOverlayBeingStopped.equals(overlayName);
  }

  /**
   * #########
   * ### Overlay methods
   * #########
   */

  public void dispatchOverlayStoppedEvents(TrackEvent originStopEvent)
  {
    //copy the key collection in an array for performing deletion on the collection while we
    //iterate on the array
    String[] overlayNames = _overlayStartEvents.keySet().toArray(new String[0]);
    // Each dispatch removes its key from the map. The snapshot avoids a
    // ConcurrentModificationException.
    for (String overlayName : overlayNames)
    {
      dispatchOverlayStoppedEvent(overlayName, originStopEvent);
    }
  }

  public void monitorOverlayStarted(TrackEvent trackEvent)
  {
    String overlayName = trackEvent.overlayName;
    // A later start for a name that is already monitored keeps the first cached event.
    if (!isOverlayMonitored(overlayName))
    {
      _overlayStartEvents.put(overlayName, trackEvent);
    }
  }

  /**
   * Stops for overlays that are not monitored are ignored.
   */
  public void monitorOverlayStopped(TrackEvent trackEvent)
  {
    String overlayName = trackEvent.overlayName;
    if (isOverlayMonitored(overlayName))
    {
      dispatchOverlayStoppedEvent(overlayName, trackEvent);
    }
  }

  /**
   * Dispatches the cached start event of the overlay to the handler as its stop event
   * and stops monitoring the overlay.
   * @param overlayName the name of the overlay to dispatch
   * @param originStopEvent the stop event originating from the monitored overlay
   */
  protected void dispatchOverlayStoppedEvent(String overlayName, TrackEvent originStopEvent)
  {
    TrackEvent startEvent = _overlayStartEvents.get(overlayName);

    // sanity check
    if (startEvent != null)
    {
      // The cached start object itself is reused as the stop event, so it keeps the start's
      // engagement and indexes.
      startEvent.eventTypes.clear();
      startEvent.eventTypes.add(TrackEventType.FOLIO_OVERLAY_STOP);

      // copy network and orientation from the stop event to the cached start event
      AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(startEvent, originStopEvent);

      // Removed before dispatch, so a handler that starts or stops this overlay again sees it as
      // unmonitored.
      _overlayStartEvents.remove(overlayName);

      // mark the overlay as being stopped while the handler runs, see shouldSendOverlayStop
      _currentOverlayBeingStopped = overlayName;

      _handler.onDispatch(startEvent);

      _currentOverlayBeingStopped = null;
    }
  }

  /**
   * @param overlayName the name of the triggering overlay
   * @return the engagement type of its start event, or null if the overlay is not monitored.
   */
  public EngagementType getEngagementTypeOfTriggeringOverlay(String overlayName)
  {
    TrackEvent startTrackEvent = _overlayStartEvents.get(overlayName);
    return startTrackEvent != null ? startTrackEvent.engagementType : null;
  }
}
