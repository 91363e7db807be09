/*
 * Extends the content lifecycle so an overlay can start automatically. autoStart schedules a
 * DelayedStarter once the overlay is in view, focused and has no visibility blockers; after an
 * optional wait the starter calls the onAutoStart hook, which is empty here. Moving near or far,
 * leaving far range and pausing a FolioActivity all cancel a pending start, while unfocus resets
 * it so that a later focus can start again. The in-view, near and far callbacks register the
 * overlay with the binding service, and onExitFar unregisters it and drops the pause subscription
 * taken in the constructor. _state, _isFocused, _visibilityBlockers and _content come from the
 * base class.
 */
package ua.raldaria.isadandroid.content.overlays;

import android.app.Activity;

import java.util.concurrent.Executor;

import ua.raldaria.isadandroid.content.LoadPriority;
import ua.raldaria.isadandroid.content.delegates.ContentLifecycleDelegate;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.folioview.FolioActivity;
import ua.raldaria.isadandroid.folioview.controller.WindowLocation;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;

/**
 * This class is responsible for managing the lifecycle of an overlay.  It is built on top of the
 * content lifecycle w/ the addition of AutoStart on an overlay.
 *
 */
public class OverlayLifecycleDelegate extends ContentLifecycleDelegate {
    // region Dependencies
    private boolean _autoStart;
    /**
     * Milliseconds passed to Object.wait; zero or less means no wait.
     */
    private int _autoStartDelay;
    /**
     * Non-null while a start is pending or has already run without a reset; it blocks scheduling a
     * second starter.
     */
    private DelayedStarter _starter;
    /**
     * May be null; autoStart falls back to running the starter on the calling thread only when the
     * delay is zero or less.
     */
    private Executor _executor;
    private OverlayBindingActionService _bindingService;
    private final Signal.Handler<Activity> _activityPausedHandler;
	private final ActivityLifecycleService _activityLifecycleService;

	// endregion


    // region Construction
    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, boolean autoStart, int autoStartDelay,
                                       Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
        _bindingService = bindingService;
        _autoStart = autoStart;
        _autoStartDelay = autoStartDelay;
        _executor = executor;
		// Subscribes to activity pauses only when a lifecycle service is given; pauses of other
		// activities are ignored by the handler.
		if (activityLifecycleService != null) {
			_activityLifecycleService = activityLifecycleService;
            _activityPausedHandler = new Signal.Handler<Activity>() {
                @Override
                public void onDispatch(Activity activity) {
                    if (activity instanceof FolioActivity) {
                        cancelAutoStart();
                    }
                }
            };
            activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        } else {
            _activityLifecycleService = null;
			_activityPausedHandler = null;
        }
    }

    public OverlayLifecycleDelegate(IOverlayView content, boolean autoStart, int autoStartDelay,
                                    Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
        // Same as the main constructor but with no binding service, so registration calls do
        // nothing.
        this(content, null, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
    }

    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory) {
        // No auto-start, executor or pause subscription; only binding registration remains active.
        this(content, bindingService, false, 0, null, null, signalFactory);
    }

    // endregion

    // region IContentLifecycle Overrides
    /**
     * If the overlay has the AutoStart property set, it should automatically begin playback on entering the
     * IN_VIEW state.
     */
    public void onInView() {
        // Registration also runs from onNear and onFar, so registerOverlay can be called again for
        // the same overlay as it moves between states.
        registerWithBindingService();

        super.onInView();

        // Runs after the base call so that canAutoStart reads the state the base class leaves.
        autoStart();
    }
    /**
     * OverlayLifecycleDelegate will call this method when it is determined that an overlay that has the AutoStart
     * property set should begin playback.
     */
    public void onAutoStart() {
    }

    /**
     * A developer may call this method to indicate that playback should be commenced by an overlay.  This method
     * will cancel the auto-start process if it is running, but will not call any other internal methods.
     */
    public void manuallyStart() {
        // Never calls onAutoStart; when in view it only drops a pending auto-start so it won't
        // fire over the manual start.
        if (_state != IContentLifecycle.LifecycleState.IN_VIEW)
            DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW", _content.getClass().getSimpleName(), _state);
        else
            cancelAutoStart();
    }

    public void onNear(int direction, WindowLocation updatedLocation) {
        registerWithBindingService();

        super.onNear(direction, updatedLocation);

        // cancelAutoStart keeps _starter when the start already ran, so no new auto-start is
        // scheduled until resetAutoStart clears it.
        cancelAutoStart();
    }

    public void onFar(int direction, WindowLocation updatedLocation) {
        registerWithBindingService();

        super.onFar(direction, updatedLocation);

        cancelAutoStart();
    }

    @Override
    public void onExitFar() {
        // After this the pause handler is removed, so later activity pauses no longer touch this
        // delegate.
        super.onExitFar();
        cancelAutoStart();
        unregisterWithBindingService();
		if (_activityLifecycleService != null) {
            _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
        }
    }

    public void onFocus() {
        super.onFocus();

        // Focusing can schedule a start, because canAutoStart requires _isFocused.
        autoStart();
    }

    public void onUnfocus() {
        super.onUnfocus();

        // Unlike cancelAutoStart, this clears _starter even after a start has run. For example, in
        // view and focused it starts, unfocus resets, and focusing again starts it a second time.
        resetAutoStart();
    }

    public boolean removeVisibilityBlocker(Object blockingObject) {
        // Removing a blocker may make canAutoStart true, so auto-start is retried here.
        boolean result = super.removeVisibilityBlocker(blockingObject);

        // we should check to see if the AutoStart has a good chance of occurring since the VisibilityBlockers has changed.
        autoStart();

        return result;
    }
    // endregion

    // region Implementation
    protected boolean canAutoStart() {
        // All three must hold together: in view, focused and no visibility blockers.
        return (_state == IContentLifecycle.LifecycleState.IN_VIEW) &&
                _isFocused &&
                _visibilityBlockers.isEmpty();
    }

    private void autoStart() {
        if (_autoStart) {
            if (_starter == null &&
                    canAutoStart())
            {
                // A non-positive delay becomes DelayedStarter(0), which skips the wait.
                if (_autoStartDelay <= 0) {
                    _starter = new DelayedStarter(0);
                    if (_executor != null)
                        _executor.execute(_starter);
                    else
                        _starter.run();
                }
                else {
                    // A positive delay always goes through _executor, so the waiting never blocks
                    // the caller.
                    _starter = new DelayedStarter(_autoStartDelay);
                    _executor.execute(_starter);
                }
            }
        }
    }

    protected void resetAutoStart() {
        if (_starter != null) {
            _starter.cancel();
            _starter = null;
        }
    }

    private void cancelAutoStart() {
        if (_starter != null) {
            if (_starter.cancel())
                _starter = null;
        }
    }

    /**
     * run and cancel synchronize on the starter; wait releases that monitor, so cancel can set the
     * flag and notifyAll to end the wait early.
     */
    private class DelayedStarter implements Runnable {

        private boolean _canceled = false;
        private boolean _hasStarted = false;
        private int _delay;

        public DelayedStarter(int delay) {
            _delay = delay;
        }

        @Override
        public synchronized void run() {
            // For example, with delay 500 the thread waits up to 500 ms, or less if cancel
            // notifies or the thread is interrupted; either way it then checks the flags.
            if (_delay > 0) {
                try {
                    this.wait(_delay);
                }
                catch (InterruptedException e) {}
            }

            // Re-checks the flag, state and focus because they may have changed during the wait;
            // visibility blockers are not re-checked here.
            if (!_canceled &&
                    _state == IContentLifecycle.LifecycleState.IN_VIEW &&
                    _isFocused)
            {
                _hasStarted = true;
                onAutoStart();
            }
        }

        public synchronized boolean cancel() {
            _canceled = true;
            this.notifyAll();
            // Returns false once onAutoStart has run; because cancel is synchronized, it waits for
            // a run already in progress to finish first.
            return !_hasStarted;
        }
    }
    // endregion

    // region Content Interaction
    private void registerWithBindingService() {
        if (_bindingService != null) {
            // The cast holds because every constructor receives the content as an IOverlayView.
            Article article = ((IOverlayView)_content).getArticle();
            Overlay overlay = ((IOverlayView)_content).getData();
            _bindingService.registerOverlay(article, overlay, _content.getView());
        }
    }

    private void unregisterWithBindingService() {
        if (_bindingService != null) {
            Article article = ((IOverlayView)_content).getArticle();
            Overlay overlay = ((IOverlayView)_content).getData();
            // Unregisters using the same article and overlay pair that registerWithBindingService
            // registers.
            _bindingService.unregisterOverlay(article, overlay);
        }
    }
    // endregion
}
