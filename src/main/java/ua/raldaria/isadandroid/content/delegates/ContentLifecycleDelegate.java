/*
 * Tracks a content's lifecycle state and sub-priority, its focus flag, its visibility blockers and
 * its ready state. It signals handlers when the ready state changes. The on* calls funnel into
 * changeState, which stores the state and sub-priority on every call but runs the
 * onLifecycleStateChanged hook only on an actual change. getLoadPriority packs the content type,
 * state and sub-priority for the scheduler. State fields are volatile so a write on one thread is
 * seen by the others.
 */
package ua.raldaria.isadandroid.content.delegates;

import java.util.HashSet;
import java.util.Set;

import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.content.LoadPriority;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.folioview.controller.WindowLocation;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * Keeps one content's lifecycle state, focus, visibility blockers and ready state. Content hooks
 * its loading onto onLifecycleStateChanged; subclasses (overlays) add behaviour on the on* calls.
 */
public class ContentLifecycleDelegate implements IContentLifecycle {
	protected final IContent _content;
	protected final LoadPriority.ContentType _contentType;
	/**
	 * Starts OUTSIDE, so the first onInView, onNear or onFar fires the hook and starts a load.
	 */
	protected volatile LifecycleState _state = LifecycleState.OUTSIDE;
	protected volatile boolean _isFocused = false;
	/**
	 * Guarded by its own monitor in add and remove, as HashSet has no locking of its own.
	 */
	protected final Set<Object> _visibilityBlockers = new HashSet<Object>();

	private volatile ReadyState _readyState = ReadyState.NOT_READY;
	/**
	 * Comes from the window location for NEAR and FAR; it is 0 for IN_VIEW and OUTSIDE.
	 */
	private volatile int _subPriority = 0;
	private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;

	public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
		_content = content;
		_contentType = contentType;
		_readyToDisplaySignal = signalFactory.createSignal();
	}

	@Override
	public LifecycleState getLifecycleState() {
		return _state;
	}

	/**
	 * The priority a load started now takes: the content type, the state and, within the state,
	 * the window location's sub-priority.
	 */
	public LoadPriority getLoadPriority() {
		// A new object each call, so a priority captured when work is scheduled does not follow
		// later state changes.
		return new LoadPriority(_contentType, _state, _subPriority);
	}

	@Override
	public void onInView() {
		changeState(LifecycleState.IN_VIEW, 0);
	}

	@Override
	public void onNear(int direction, WindowLocation updatedLocation) {
		// The window's sub-priority is stored negated; without a location it falls back to 0.
		changeState(LifecycleState.NEAR, updatedLocation != null ? -updatedLocation.getSubPriorityWithinWindow() : 0);
	}

	@Override
	public void onFar(int direction, WindowLocation updatedLocation) {
		changeState(LifecycleState.FAR, updatedLocation != null ? -updatedLocation.getSubPriorityWithinWindow() : 0);
	}

	@Override
	public void onOutside() {
		changeState(LifecycleState.OUTSIDE, 0);
	}

	@Override
	public void onExitFar() {
	}

	@Override
	public void onFocus() {
		_isFocused = true;
	}

	@Override
	public void onUnfocus() {
		_isFocused = false;
	}

	private void changeState(LifecycleState state, int subPriority) {
		final LifecycleState oldState = _state;
		_state = state;
		// Stored even when the state is unchanged. A NEAR to NEAR move with a new location changes
		// later load priorities without running the hook.
		_subPriority = subPriority;
		if (oldState != state) {
			DpsLog.v(DpsLogCategory.CONTENT_LIFECYCLE, "%s %s -> %s", _content.getClass().getSimpleName(), oldState, state);
			onLifecycleStateChanged(oldState, state);
		}
	}

	/**
	 * Called after the state changed; the content loads or unloads here.
	 */
	protected void onLifecycleStateChanged(LifecycleState oldState, LifecycleState newState) {
	}

	@Override
	public ReadyState getReadyState() {
		return _readyState;
	}

	/**
	 * Dispatches the ready signal (with the content) when the state changes.
	 */
	public void setReadyState(ReadyState readyState) {
		// Setting the same state again dispatches nothing, so listeners hear each change once.
		if (_readyState != readyState) {
			_readyState = readyState;
			_readyToDisplaySignal.dispatch(_content);
		}
	}

	@Override
	public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
		_readyToDisplaySignal.add(handler);
	}

	@Override
	public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
		_readyToDisplaySignal.remove(handler);
	}

	@Override
	public void addVisibilityBlocker(Object blockingObject) {
		synchronized (_visibilityBlockers) {
			_visibilityBlockers.add(blockingObject);
		}
	}

	@Override
	public boolean removeVisibilityBlocker(Object blockingObject) {
		synchronized (_visibilityBlockers) {
			// Returns whether the object was present. Adding the same object twice keeps one
			// entry, so a single remove clears it.
			return _visibilityBlockers.remove(blockingObject);
		}
	}
}
