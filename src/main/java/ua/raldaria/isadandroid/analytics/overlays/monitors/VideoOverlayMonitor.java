/*
 * Stop monitor for video overlays that uses the cached start events to enrich other video events.
 * It copies the start's engagement type onto later events. It also reuses the cached start object
 * as a milestone event.
 */
package ua.raldaria.isadandroid.analytics.overlays.monitors;

import ua.raldaria.isadandroid.analytics.AnalyticsEventHelper;
import ua.raldaria.isadandroid.analytics.TrackEvent;
import ua.raldaria.isadandroid.analytics.TrackEventType;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.signal.Signal;

public class VideoOverlayMonitor extends OverlayStopMonitor
{
  public VideoOverlayMonitor(Signal.Handler<TrackEvent> handler)
  {
    super(handler);
  }

  /**
   * Changes the given event in place and returns the same object. Only VIDEO events whose overlay
   * has a cached start are changed.
   */
  public TrackEvent updateEventFromStart(TrackEvent logEvent)
  {
    if (logEvent.overlayType == OverlayType.VIDEO &&
        _overlayStartEvents.containsKey(logEvent.overlayName))
    {
      TrackEvent startEvent = _overlayStartEvents.get(logEvent.overlayName);
      logEvent.engagementType = startEvent.engagementType;
    }

    return logEvent;
  }

  /**
   * Returns the cached start object itself, not a copy, with its types replaced by the given type.
   * The entry stays in the map, so a later stop dispatch rewrites its types again. Returns null
   * and logs an error when no start was cached, so callers must handle null.
   */
  public TrackEvent getMilestoneVideoEvent(final String overlayName, TrackEventType type)
  {
    TrackEvent event = null;

    if (_overlayStartEvents.containsKey(overlayName))
    {
      event = _overlayStartEvents.get(overlayName);
      event.eventTypes.clear();
      event.eventTypes.add(type);

      AnalyticsEventHelper.updateNetworkAndOrientationForCachedEvent(event, event);
    }
    else
      DpsLog.e(DpsLogCategory.ANALYTICS, "Video-Milestone id: %s not tracked (no start event found)", overlayName);

    return event;
  }
}
