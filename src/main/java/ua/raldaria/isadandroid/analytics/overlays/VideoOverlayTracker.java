/*
 * Adds video playback events to the overlay tracker, each carrying the playback position. A video
 * start is sent once per play-through: trackVideoStart clears a flag and only trackVideoStop sets
 * it again. Pause and resume are sent on every call.
 */
package ua.raldaria.isadandroid.analytics.overlays;

import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.model.Article;

public class VideoOverlayTracker extends OverlayTracker
{
  private boolean _shouldSendVideoStart;

  public VideoOverlayTracker(Overlay overlay, Article article)
  {
    super(overlay, article, OverlayType.VIDEO);
    _shouldSendVideoStart = true;
  }

  /**
   * Repeated start calls, for example after each resume, send nothing until trackVideoStop re-arms
   * the flag.
   */
  public void trackVideoStart(int position, int duration)
  {
    if (_shouldSendVideoStart)
    {
      _shouldSendVideoStart = false;
      _trackerService.trackFolioVideoOverlayStarted(_overlayName, _stackIndex, _screenIndex, position, duration);
    }
  }

  /**
   * Sent even if no video start was reported, and it allows the next start through.
   */
  public void trackVideoStop(int position)
  {
    _shouldSendVideoStart = true;
    _trackerService.trackFolioVideoOverlayStopped(_overlayName, _stackIndex, _screenIndex, position);
  }

  public void trackVideoPause(int position)
  {
    _trackerService.trackFolioVideoOverlayPaused(_overlayName, _stackIndex, _screenIndex, position);
  }

  public void trackVideoResume(int position)
  {
    _trackerService.trackFolioVideoOverlayResumed(_overlayName, _stackIndex, _screenIndex, position);
  }
}
