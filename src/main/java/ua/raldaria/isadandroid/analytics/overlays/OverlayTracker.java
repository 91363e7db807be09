/*
 * Sends an overlay's view, start and stop events to TrackerService, tagged with the article's
 * stack index and a screen index worked out from the overlay's position. A user-initiated start
 * walks up the chain of parent trackers so that every containing overlay also reports a user
 * start, named after the innermost overlay. Parents are linked with setParent. Turning off own
 * tracking silences only this tracker's start and stop events; the parent chain is still notified.
 */
package ua.raldaria.isadandroid.analytics.overlays;

import android.graphics.Rect;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.AnalyticsEventHelper;
import ua.raldaria.isadandroid.analytics.EngagementType;
import ua.raldaria.isadandroid.analytics.TrackerService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.LayoutType;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.model.Article;

/**
 * OverlayTracker
 * Tracks an overlay's start/stop and view event.
 * The tracker manages the screen index for the event.
 */
public class OverlayTracker
{
  @Inject
  protected TrackerService _trackerService;

  @Inject
  FolioViewUtils _folioViewUtils;

  protected String _overlayName;
  protected OverlayType _overlayType;
  protected int _stackIndex;
  protected int _screenIndex;
  protected boolean _ownTrackingEnabled;
  protected OverlayTracker _parent;

  public OverlayTracker(Overlay overlay, Article article, OverlayType overlayType)
  {
    _overlayName = overlay.id;
    _overlayType = overlayType;
    _ownTrackingEnabled = true;

    _stackIndex = article.getIndex();
    // Injection must come before computeScreenIndex, which reads _folioViewUtils; in the other
    // order that field is still null.
    MainApplication.getApplication().getApplicationGraph().inject(this);
    _screenIndex = computeScreenIndex(overlay, article);
    //we have right binding, so we have to invert the screenIndex
    if (article.getFolio() != null && article.getFolio().isRightBinding())
    {
      _screenIndex = AnalyticsEventHelper.adjustScreenIndexForRightBinding(_screenIndex, article, _folioViewUtils.articleIsPortrait(article));
    }
  }

  /**
   * Returns 0 for a smooth-scrolling article and -1 when the overlay bounds are unknown. Otherwise
   * it divides the overlay's centre by one screen length, using integer division. For example, in
   * a vertical layout with centerY 2500 and a folio height of 1024, the result is 2, the third
   * screen. Any other layout uses centerX and the width.
   */
  protected int computeScreenIndex(Overlay overlay, Article article)
  {
    int returnValue = 0;
    boolean isCurrentArticleSmoothscrolling = _folioViewUtils.isCurrentArticleSmoothscrolling(article);
    if (!isCurrentArticleSmoothscrolling)
    {
      Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(overlay, article);
      Dimension folioDimension = _folioViewUtils.getCurrentFolioDimensions(article.getFolio());

      if (overlayBounds == null)
      {
        DpsLog.w(DpsLogCategory.ANALYTICS, "overlayBounds is null");
        returnValue = -1;
      }
      else
      {
        LayoutType layoutPolicy = _folioViewUtils.getCurrentArticleLayoutPolicy(article);
        if (layoutPolicy == LayoutType.VERTICAL)
        {
          returnValue = overlayBounds.centerY() / folioDimension.height;
        }
        else
        {
          returnValue = overlayBounds.centerX() / folioDimension.width;
        }
      }
    }
    return returnValue;
  }

  public void trackView()
  {
    _trackerService.trackFolioOverlayView(_overlayName, _overlayType, _stackIndex, _screenIndex);
  }

  /**
   * Reports this overlay as user-started, but names the inner overlay that was actually started.
   * That same name and type are passed unchanged to each ancestor.
   */
  protected void trackUserInitiatedStartTriggeredByInnerOverlay(String triggeringOverlayName, OverlayType triggeringOverlayType)
  {
    doOwnTrackStart(false, triggeringOverlayName, triggeringOverlayType);

    //a user start of an inner overlay is tracked as a user start of this overlay too,
    //recurse further up
    if (_parent != null)
    {
      _parent.trackUserInitiatedStartTriggeredByInnerOverlay(triggeringOverlayName, triggeringOverlayType);
    }
  }

  public void trackStart(boolean isAutoStarted)
  {
    doOwnTrackStart(isAutoStarted, null, null);

    //a user-initiated overlay-start also counts as a user-initiated start of the containing overlays,
    //notify the parent tracker
    if (_parent != null && !isAutoStarted)
    {
      _parent.trackUserInitiatedStartTriggeredByInnerOverlay(_overlayName, _overlayType);
    }
  }

  protected void doOwnTrackStart(boolean isAutoStarted, String triggeringOverlayName, OverlayType triggeringOverlayType)
  {
    if (_ownTrackingEnabled)
    {
      EngagementType engagementType = isAutoStarted ? EngagementType.AUTO_STARTED : EngagementType.USER_INITIATED;
      _trackerService.trackFolioOverlayStarted(_overlayName, _overlayType, _stackIndex, _screenIndex, engagementType, triggeringOverlayName, triggeringOverlayType);
    }
  }

  /**
   * Unlike a start, a stop is never forwarded to the parent.
   */
  public void trackStop()
  {
    if (_ownTrackingEnabled)
    {
      _trackerService.trackFolioOverlayStopped(_overlayName, _overlayType);
    }
  }

  public void setParent(OverlayTracker parent)
  {
    _parent = parent;
  }

  public void setOwnTrackingEnabled(boolean value)
  {
    _ownTrackingEnabled = value;
  }
}
