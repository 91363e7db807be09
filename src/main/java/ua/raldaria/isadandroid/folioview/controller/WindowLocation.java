package ua.raldaria.isadandroid.folioview.controller;

import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;

/**
 * There is a lot of things we need to know about the window; where will we draw left, where will we draw right etc.
 * WindowLocations help to describe all these relative locations
 *
 */
public enum WindowLocation {
	/**
	 * Arguments are the starting lifecycle state, the signed offset from the centre, the tie-break
	 * order, and whether the location is on at initial values.
	 */
	IN_VIEW (IContentLifecycle.LifecycleState.IN_VIEW, 0, 0, true),
	
	/**
	 * RIGHT and DOWN share the positive offsets and LEFT and UP the negative ones, so one number
	 * serves both axes.
	 */
	NEAR_RIGHT (IContentLifecycle.LifecycleState.NEAR, 1, 0, true),
	NEAR_DOWN (IContentLifecycle.LifecycleState.NEAR, 1, 1, true),
	NEAR_LEFT (IContentLifecycle.LifecycleState.NEAR, -1, 2, true),
	NEAR_UP (IContentLifecycle.LifecycleState.NEAR, -1, 3, true),
	
	FAR_RIGHT (IContentLifecycle.LifecycleState.FAR, 2, 0, true),
	FAR_DOWN (IContentLifecycle.LifecycleState.FAR, 2, 1, true),
	FAR_LEFT (IContentLifecycle.LifecycleState.FAR, -2, 2, true),
	FAR_UP (IContentLifecycle.LifecycleState.FAR, -2, 3, true);
	
	private final IContentLifecycle.LifecycleState _initialState;
	/**
	 * Enum constants are single shared instances, so this mutable state is global to every user of
	 * the location. reset() restores it.
	 */
	private IContentLifecycle.LifecycleState _state;
	
	private final int _distanceFromCenter;
	private final int _subPriorityWithinWindow;
	private final boolean _enabled;

	private WindowLocation(IContentLifecycle.LifecycleState initialState, int distanceFromCenter, int subPriorityWithinWindow, boolean enabled) {
		_initialState = initialState;
		_state = initialState;
		_distanceFromCenter = distanceFromCenter;
		_subPriorityWithinWindow = subPriorityWithinWindow;
		_enabled = enabled;
	}

	public IContentLifecycle.LifecycleState getLifecycleState() { return _state; }
	public void setLifecycleState(IContentLifecycle.LifecycleState state) { _state = state; }

	/**
	 * E.g. IN_VIEW returns 0, NEAR_RIGHT returns 1, FAR_LEFT returns -2 etc
	 * 
	 * @return a signed integer representing distance from the center of the window
	 */
	public int getDistanceFromInView() {
		return _distanceFromCenter;
	}

	/**
	 * Where should we be higher and where lower in the priority queue.
	 * E.g. the far down should be taken after the far right if it sits in the
	 * queue at the moment when we can take only one window 
	 */
	public int getSubPriorityWithinWindow() {
		return _subPriorityWithinWindow;
	}

	/**
	 * Whether this location is enabled when a window size is set to its initial values.
	 */
	public boolean isEnabled() {
		return _enabled;
	}
	
	/**
	 * Returns the state to its constructor value, e.g. NEAR_RIGHT goes back to NEAR.
	 */
	public void reset() {
		_state = _initialState;
	}
}
