/*
 * Tracker that reports an overlay's start once and its stop only after a reported start, using one
 * flag that trackStart sets and trackStop clears. Extra trackStart calls before a stop are
 * dropped, including the parent notification in the base method. setStartAlreadyTracked lets a
 * caller preset or clear that flag directly.
 */
package ua.raldaria.isadandroid.analytics.overlays;

import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.model.Article;

public class OverlayStartTracker extends OverlayTracker
{
  private boolean _isStartAlreadyTracked;

  public OverlayStartTracker(Overlay overlay, Article article, OverlayType overlayType)
  {
    super(overlay, article, overlayType);
  }

  @Override
  public void trackStart(boolean isAutoStarted)
  {
    if (!_isStartAlreadyTracked)
    {
      _isStartAlreadyTracked = true;
      super.trackStart(isAutoStarted);
    }
  }

  @Override
  public void trackStop()
  {
    if (_isStartAlreadyTracked)
    {
      _isStartAlreadyTracked = false;
      super.trackStop();
    }
  }

  public boolean isStartAlreadyTracked()
  {
    return _isStartAlreadyTracked;
  }

  public void setStartAlreadyTracked(boolean isStartAlreadyTracked)
  {
    _isStartAlreadyTracked = isStartAlreadyTracked;
  }
}
