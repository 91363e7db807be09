/*
 * Routes every lifecycle callback to a container overlay's child content after the base
 * OverlayLifecycleDelegate has handled it. The placement and exit calls (in view, near, far,
 * outside, exit far) go to every child. Focus and unfocus go only to the list focusedChildren
 * returns, and it is read again on each call. Subclasses can narrow that list to the children now
 * shown. The ready state is fixed at FULL, whatever the children report.
 */
package ua.raldaria.isadandroid.content.overlays;

import java.util.List;
import java.util.concurrent.Executor;

import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService;
import ua.raldaria.isadandroid.folioview.controller.WindowLocation;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;

/**
 * The lifecycle of an overlay view made of other content (a button's images, a slideshow's
 * overlays): every call goes on to the children, focus only to those focusedChildren names. The
 * overlay itself always counts as ready, so the page never waits on it.
 */
class ContainerLifecycleDelegate extends OverlayLifecycleDelegate {
	/**
	 * Kept as the caller's list, so the caller must fill it before lifecycle calls start;
	 * MultiStateOverlayView adds every state's views before it builds its delegate.
	 */
	private final List<? extends IContent> _children;

	ContainerLifecycleDelegate(IOverlayView content, List<? extends IContent> children, OverlayBindingActionService bindingService,
			boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService,
			SignalFactory signalFactory) {
		super(content, bindingService, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
		_children = children;
	}

	/**
	 * Builds a delegate that never auto-starts: delay 0, and no executor or activity lifecycle
	 * service.
	 */
	ContainerLifecycleDelegate(IOverlayView content, List<? extends IContent> children, OverlayBindingActionService bindingService,
			SignalFactory signalFactory) {
		this(content, children, bindingService, false, 0, null, null, signalFactory);
	}

	/**
	 * Defaults to every child; an override decides which children get focus calls, such as only
	 * the visible state's views.
	 */
	protected List<? extends IContent> focusedChildren() {
		return _children;
	}

	/**
	 * Gives the container the base delegate's focus flag, so it can hand focus to children it
	 * swaps in or out between focus calls.
	 */
	boolean isFocused() {
		return _isFocused;
	}

	@Override
	public void onInView() {
		// The base delegate updates its own state first; only then do the children get the same
		// call, in list order.
		super.onInView();
		for (IContent child : _children) child.getLifecycleDelegate().onInView();
	}

	@Override
	public void onNear(int direction, WindowLocation updatedLocation) {
		super.onNear(direction, updatedLocation);
		for (IContent child : _children) child.getLifecycleDelegate().onNear(direction, updatedLocation);
	}

	@Override
	public void onFar(int direction, WindowLocation updatedLocation) {
		super.onFar(direction, updatedLocation);
		for (IContent child : _children) child.getLifecycleDelegate().onFar(direction, updatedLocation);
	}

	@Override
	public void onOutside() {
		super.onOutside();
		for (IContent child : _children) child.getLifecycleDelegate().onOutside();
	}

	@Override
	public void onExitFar() {
		super.onExitFar();
		for (IContent child : _children) child.getLifecycleDelegate().onExitFar();
	}

	@Override
	public void onFocus() {
		super.onFocus();
		// Read at call time, so children that became visible since the last focus call are the
		// ones that receive it.
		for (IContent child : focusedChildren()) child.getLifecycleDelegate().onFocus();
	}

	@Override
	public void onUnfocus() {
		super.onUnfocus();
		for (IContent child : focusedChildren()) child.getLifecycleDelegate().onUnfocus();
	}

	@Override
	public IContentLifecycle.ReadyState getReadyState() {
		// Being FULL at once means the container is never counted as still loading, even while its
		// children are.
		return IContentLifecycle.ReadyState.FULL;
	}
}
