/*
 * Holds an immutable load key and orders keys so that a positive compareTo result means this load
 * outranks the other. TILE_BACKGROUND is settled first and beats only itself; then the lifecycle
 * state decides, then the sub-priority, then the content type.
 */
package ua.raldaria.isadandroid.content;

import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;

/**
 * Orders content loads by content type, lifecycle state and sub-priority.
 * TILE_BACKGROUND content always ranks below any other content type.
 */
public class LoadPriority implements Comparable<LoadPriority>
{
  /**
   * Declaration order matters: compareTo subtracts ordinals, so an earlier constant outranks a
   * later one when state and sub-priority tie.
   */
  public static enum ContentType
  {
    OVERLAY_VIEWPORT, TILE_VIEWPORT, OVERLAY, TILE_FOREGROUND, OVERLAY_BACKGROUND, TILE_BACKGROUND
  }
  
  private final ContentType _contentType;
  private final IContentLifecycle.LifecycleState _lifecycleState;
  private final int _subPriority;

  public LoadPriority(ContentType contentType, IContentLifecycle.LifecycleState lifecycleState, int subPriority)
  {
    _contentType = contentType;
    _lifecycleState = lifecycleState;
    _subPriority = subPriority;
  }

  @Override
  public int compareTo(LoadPriority otherPriority)
  {
    // -1 is kept for a null argument and whenever this side has a later lifecycle state or, in an
    // equal state, a lower sub-priority.
    int retVal = -1;

    if (otherPriority != null)
    {
      if (_contentType == ContentType.TILE_BACKGROUND)
      {
        if (otherPriority._contentType != ContentType.TILE_BACKGROUND)
        {
          return retVal;
        }
      }
      else if (otherPriority._contentType == ContentType.TILE_BACKGROUND)
      {
        return 1;
      }
      
      // an earlier lifecycle state ranks higher
      // for equal states, a higher sub-priority ranks higher
      // otherwise, differentiate by content type
      if (_lifecycleState.ordinal() <= otherPriority._lifecycleState.ordinal())
      {
        if (otherPriority._lifecycleState.ordinal() > _lifecycleState.ordinal())
        {
          retVal = 1;
        }
        else
        {
          int subPriorityDifference = _subPriority - otherPriority._subPriority;
          if (subPriorityDifference > 0)
          {
            retVal = 1;
          }
          else if (subPriorityDifference >= 0)
          {
            // Example: OVERLAY_VIEWPORT (ordinal 0) against OVERLAY (ordinal 2) gives 2 - 0 = 2,
            // so the viewport overlay ranks higher; equal types give 0.
            retVal = otherPriority._contentType.ordinal() - _contentType.ordinal();
          }
        }
      }
    }
    
    return retVal;
  }

  public ContentType getContentType()
  {
    return _contentType;
  }

  public IContentLifecycle.LifecycleState getLifecycleState()
  {
    return _lifecycleState;
  }
  
  public int getSubPriority()
  {
    return _subPriority;
  }
  
  
  @Override
  public String toString()
  {
    return "content type:" + _contentType + ", lifecycle state:" + _lifecycleState + ", sub priority:" + _subPriority;
  }

}
