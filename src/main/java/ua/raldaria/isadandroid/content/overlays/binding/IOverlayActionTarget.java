/*
 * Lets an overlay carry out an OverlayAction caused by an event, reporting completion or
 * cancellation through the delegate.
 */
package ua.raldaria.isadandroid.content.overlays.binding;

import ua.raldaria.isadandroid.foliomodel.OnEventOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.OverlayAction;

public interface IOverlayActionTarget
{
    void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type cause);
    
    public static interface ExecutionDelegate
    {
    	public void done();
    	public void cancel();
    }
}
