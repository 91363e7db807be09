/*
 * Tracks estimated memory for loaded content against a budget of 40% of the device's maximum
 * memory, and reacts to out-of-memory errors by shrinking the loading windows. Callers bracket a
 * pass with startMemoryPass and endMemoryPass, adding estimates with addContent and subtracting
 * them with removeContent in between. Out-of-memory reports and window invalidations post a
 * runnable to the UI thread that dispatches the invalidate-reserved-memory signal.
 */
package ua.raldaria.isadandroid.content;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.folioview.controller.WindowLocation;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

@Singleton
public class MemoryManager
{
  @Inject DeviceUtils _deviceUtils;
  @Inject ThreadUtils _threadUtils;
  
  private boolean _memoryUpdateActive;
  /**
   * Set after the first out-of-memory report shrinks the windows, and cleared by
   * onLifecycleWindowsInvalidated.
   */
  private boolean _loadWindowsDecreased;
  private int _reservedMemory;
  /**
   * Turns false once IN_VIEW content pushes the reservation over the budget; from then until the
   * next pass only IN_VIEW content may be added.
   */
  private boolean _inViewContentCanFit;
  private final int _maxReservedMemory;
  /**
   * Content that already reported an out-of-memory error, matched by equals and hashCode, so
   * repeat reports are ignored.
   */
  private final Set<Object> _outOfMemoryContent = new HashSet<Object>();
  private final SignalFactory.SignalImpl<Void> _invalidateReservedMemorySignal;
  
  @Inject
  public MemoryManager(SignalFactory signalFactory)
  {
    // Injection must come first, because the budget below reads _deviceUtils before the Dagger
    // adapter gets to assign it.
    MainApplication.getApplication().getApplicationGraph().inject(this);
    
    _memoryUpdateActive = false;
    _loadWindowsDecreased = false;
    _reservedMemory = 0;
    _inViewContentCanFit = true;
    _invalidateReservedMemorySignal = signalFactory.createSignal();
    
    // getMaxMemory is scaled by 1024 * 1024, treating it as megabytes; for 128 that is 134,217,728
    // bytes and a budget of roughly 53.7 million bytes.
    final int deviceMaxMemory = _deviceUtils.getMaxMemory() * 1024 * 1024;
    _maxReservedMemory = (int) (deviceMaxMemory * 0.4F);
  }
  
  private final Runnable _invalidateReservedMemoryRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      _invalidateReservedMemorySignal.dispatch(null);
    }
  };
  
  public Signal<Void> getInvalidateReservedMemorySignal()
  {
    return _invalidateReservedMemorySignal;
  }
  
  public synchronized void startMemoryPass()
  {
    if (_memoryUpdateActive)
    {
      throw new IllegalStateException("Cannot start a memory pass until the previous pass completes");
    }
    
    DpsLog.d(DpsLogCategory.MEMORY, "### Beginning memory update pass ###");
    
    _reservedMemory = 0;
    _inViewContentCanFit = true;
    _memoryUpdateActive = true;
  }
  
  public boolean addContent(IContent content, WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState)
  {
    if (!_inViewContentCanFit && lifecycleState != IContentLifecycle.LifecycleState.IN_VIEW)
    {
      throw new IllegalStateException("We should not be adding additional content when the IN_VIEW content could not fit");
    }
    
    final int sizeChange = content.getMemoryEstimate(lifecycleState);
    
    // The estimate stays reserved even when the content does not fit; the caller just gets false,
    // and only removeContent takes it back.
    _reservedMemory += sizeChange;
    
    DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Added %d", _reservedMemory, _maxReservedMemory, windowLocation, lifecycleState, content.getClass().getSimpleName(), sizeChange);
    
    boolean canFit = true;
    
    if (_reservedMemory > _maxReservedMemory)
    {
      canFit = false;
      
      if (lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW)
      {
        // We've exceeded the max, and this content is IN_VIEW. The IN_VIEW content cannot fit.
        _inViewContentCanFit = false;
      }
    }

    return canFit;
  }
  
  public void removeContent(IContent content, WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState)
  {
    // Subtracts the estimate for the given state, so callers must pass the same state used in
    // addContent for the total to balance.
    final int sizeChange = content.getMemoryEstimate(lifecycleState);
    _reservedMemory -= sizeChange;
    
    DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Removed %d", _reservedMemory, _maxReservedMemory, windowLocation, lifecycleState, content.getClass().getSimpleName(), sizeChange);
  }
  
  public synchronized void endMemoryPass()
  {
    if (!_memoryUpdateActive)
    {
      throw new IllegalStateException("Cannot end memory pass. Memory pass was not started.");
    }
    
    DpsLog.d(DpsLogCategory.MEMORY, "### Completed memory update pass ### Estimate %d/%d", _reservedMemory, _maxReservedMemory);
    _memoryUpdateActive = false;
  }
  
  public synchronized boolean isMemoryPassActive()
  {
    return _memoryUpdateActive;
  }
  
  public synchronized void onOutOfMemory(Object content, IContentLifecycle.LifecycleState lifecycleState)
  {
    if (_outOfMemoryContent.contains(content))
    {
      // Don't decrease things for out of memory errors on the same content.
      DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because we already receive an out of memory for this content.",
          lifecycleState, content);
    }
    else
    {
      _outOfMemoryContent.add(content);
      
      // Only the first new report after an invalidation shrinks every window except IN_VIEW to
      // OUTSIDE and requests an immediate re-evaluation; later new reports retry IN_VIEW content
      // after 3000 ms and ignore the rest.
      if (!_loadWindowsDecreased)
      {
        // Decrease the amount of memory we will utilize.
        _loadWindowsDecreased = true;
        
        DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Decreasing the loading windows.", lifecycleState, content);
        
        for (WindowLocation windowLocation : WindowLocation.values())
        {
          if (windowLocation != WindowLocation.IN_VIEW)
          {
            windowLocation.setLifecycleState(IContentLifecycle.LifecycleState.OUTSIDE);
          }
        }
        
        _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
      }
      else if (lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW)
      {
        // Retry the load shortly.
        DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Retrying load in %d milliseconds.", 
            lifecycleState, content.getClass().getSimpleName(), 3000);

        _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 3000, true);
      }
      else
      {
        DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because not IN_VIEW", lifecycleState, content);
      }
    }
  }
  
  public synchronized void onLifecycleWindowsInvalidated()
  {
    for (WindowLocation windowLocation : WindowLocation.values())
    {
      // Resets every window and forgets past errors, so the next new out-of-memory report shrinks
      // the windows again.
      windowLocation.reset();
    }
    
    _loadWindowsDecreased = false;
    _outOfMemoryContent.clear();
    _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
  }
}
