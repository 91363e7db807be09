package ua.raldaria.isadandroid.content.delegates;

import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.folioview.controller.WindowLocation;
import ua.raldaria.isadandroid.signal.Signal;

/**
 * The lifecycle the folio view drives a piece of content through: how near it is to the screen
 * (which decides whether it is loaded), whether it has the focus, and how ready it is to show.
 */
public interface IContentLifecycle {
	/**
	 * Declaration order matters: an earlier state is nearer the screen and loads first.
	 * OUTSIDE content is not loaded.
	 */
	enum LifecycleState {
		IN_VIEW, NEAR, FAR, OUTSIDE
	}

	/**
	 * Declaration order matters: ContentReadyHandler counts a state or any later one as ready.
	 */
	enum ReadyState {
		NOT_READY, PARTIAL, FULL
	}

	LifecycleState getLifecycleState();

	/**
	 * AudioOverlayView always reports FULL, whatever its image is doing.
	 */
	ReadyState getReadyState();

	void onInView();

	/**
	 * @param direction signed distance of the location from the in-view one (WindowLocation)
	 */
	void onNear(int direction, WindowLocation updatedLocation);

	/**
	 * Same sign convention for direction as onNear.
	 */
	void onFar(int direction, WindowLocation updatedLocation);

	void onOutside();

	/**
	 * Called when the content leaves the loaded states (IN_VIEW, NEAR, FAR) for OUTSIDE, before
	 * onOutside.
	 */
	void onExitFar();

	void onFocus();

	/**
	 * AudioOverlayView pauses here unless its sound is the background audio.
	 */
	void onUnfocus();

	/**
	 * The handler receives the content that became ready.
	 */
	void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

	void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);

	/**
	 * While any blocker is registered the content does not count as visible to the user.
	 */
	void addVisibilityBlocker(Object blockingObject);

	boolean removeVisibilityBlocker(Object blockingObject);
}
