/*
 * Builds one StateView per slideshow state, stacked and hidden, and keeps a single one visible
 * through showState. That method keeps visibility, child focus, tracking and the published "state"
 * property in step. Swipes, actions and the slideshow timer all change the state through
 * showState, on the UI thread. While playing, one PlaySlideshowTask is reposted every slide
 * duration; cancelling it, or replacing it, stops further steps. The container lifecycle delegate
 * gives every state's overlays their lifecycle calls, but gives focus only to the visible state's
 * overlays.
 */
package ua.raldaria.isadandroid.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.overlays.ITrackableOverlay;
import ua.raldaria.isadandroid.analytics.overlays.OverlayTracker;
import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.content.overlays.binding.IBindableOverlayView;
import ua.raldaria.isadandroid.content.overlays.binding.IOverlayActionTarget;
import ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.MatchOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.MultiStateOverlay;
import ua.raldaria.isadandroid.foliomodel.OnEventOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.OverlayAction;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureListener;
import ua.raldaria.isadandroid.folioview.gesture.OnGestureListener;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * A slideshow: shows one of its states at a time. The reader swipes to the next or previous state
 * (when user interaction is enabled); playing it (auto-start or a PLAY action) shows the next
 * state every slide duration, and without loop it stops at the last one and sends END. The
 * current state is published as the property "state" (the state's id).
 */
public class MultiStateOverlayView extends FrameLayout implements IBindableOverlayView, IOverlayActionTarget, ITrackableOverlay
{
	@Inject
	FolioViewGestureListener _centralGestureListener;
	@Inject
	BackgroundExecutor _executor;

	private final Article _article;
	private final MultiStateOverlay _overlay;
	private final ThreadUtils _threadUtils;
	private final PlaySlideshowTaskFactory _playSlideshowTaskFactory;
	private final OverlayTracker _tracker;
	private final BindableOverlaySupport _bindings;
	/**
	 * Indexed as overlay.states, so a state's index here is its position in the model.
	 */
	private final List<StateView> _stateViews = new ArrayList<StateView>();
	/**
	 * Overlay views of all states together; used for lifecycle calls, binding registration, layer
	 * type and the memory estimate.
	 */
	private final List<IOverlayView> _children = new ArrayList<IOverlayView>();
	private final ContainerLifecycleDelegate _lifecycleDelegate;

	/**
	 * -1 until the first showState succeeds; with no states it stays -1.
	 */
	private int _currentState = -1;
	/**
	 * Non-null exactly while the slideshow plays; compared against by showNextSlide to ignore
	 * stale tasks.
	 */
	private PlaySlideshowTask _slideshowTask = null;
	/** Horizontal distance the content was dragged in the current gesture. */
	private int _swipeDistance = 0;

	private final OnGestureListener.SimpleOnGestureListener _gestures = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			_swipeDistance = 0;
			return false;
		}

		@Override
		public ScrollDescriptor canScroll(Vector2D delta)
		{
			if (!_overlay.userInteractionEnabled || Math.abs(delta.x) < Math.abs(delta.y))
			{
				return null;
			}
			ScrollDescriptor descriptor = new ScrollDescriptor();
			descriptor.delta = new Vector2D(delta.x, 0);
			descriptor.consumed = new Vector2D(delta.x, 0);
			return descriptor;
		}

		@Override
		public Vector2D doScroll(Vector2D position, Vector2D delta, ScrollDescriptor scrollDesc)
		{
			// Only summed while dragging; the state changes once, when the finger lifts.
			_swipeDistance += delta.x;
			return delta;
		}

		@Override
		public boolean onUp(MotionEvent e)
		{
			if (_swipeDistance != 0)
			{
				// Dragging the content to the left shows the next state.
				stopSlideshow();
				// Only the sign counts: a drag of any length moves one state forward or back,
				// however far it went.
				showState(_currentState + (_swipeDistance > 0 ? 1 : -1), true);
				_swipeDistance = 0;
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			if (_bindings.hasBinding(OnEventOverlayBinding.Type.CLICK))
			{
				_bindings.sendEvent(OnEventOverlayBinding.Type.CLICK);
				return true;
			}
			return false;
		}
	};

	public MultiStateOverlayView(Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Context context,
			Orientation orientation, OverlayFactory overlayFactory, ActivityLifecycleService activityLifecycleService,
			PlaySlideshowTaskFactory playSlideshowTaskFactory, SignalFactory signalFactory, ThreadUtils threadUtils,
			OverlayBindingActionService bindingService)
	{
		super(context);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_overlay = overlay;
		_threadUtils = threadUtils;
		_playSlideshowTaskFactory = playSlideshowTaskFactory;
		_tracker = new OverlayTracker(overlay, article, OverlayType.MULTI_STATE);
		_bindings = new BindableOverlaySupport(this, signalFactory);

		// Bounds of the overlay in the orientation the view was built for.
		final Rect bounds = (orientation == Orientation.PORTRAIT) ? overlay.portraitBounds : overlay.landscapeBounds;
		for (MultiStateOverlay.State state : overlay.states)
		{
			StateView stateView = overlayFactory.createStateView(context, article, state, dataStore, orientation, _tracker);
			// Shifts each state's content by the overlay's top-left corner in this orientation, so
			// the state's overlay views line up with this view's origin.
			stateView.scrollTo(bounds.left, bounds.top);
			stateView.setVisibility(View.INVISIBLE);
			addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			_stateViews.add(stateView);
			_children.addAll(stateView.getOverlayViews());
		}

		// Built after every state view exists, since the delegate keeps the _children list it is
		// given.
		_lifecycleDelegate = new ContainerLifecycleDelegate(this, _children, bindingService, overlay.autoStart, overlay.autoStartDelay,
				_executor, activityLifecycleService, signalFactory)
		{
			@Override
			protected List<? extends IContent> focusedChildren()
			{
				// Before any state is shown, focus falls back to every child.
				return _currentState >= 0 ? _stateViews.get(_currentState).getOverlayViews() : _children;
			}

			@Override
			public void onAutoStart()
			{
				// Started on the UI thread because it changes views and state that only that
				// thread touches.
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						playSlideshow(true);
					}
				});
			}

			@Override
			public void onInView()
			{
				super.onInView();
				_bindings.sendEvent(OnEventOverlayBinding.Type.LOAD);
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				// The slideshow is stopped on the UI thread; the tracker is closed without waiting
				// for that.
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						stopSlideshow();
					}
				});
				_tracker.trackStop();
			}
		};

		if (!_stateViews.isEmpty())
		{
			// The initial index is clamped into range: 5 with three states gives 2, and -1 gives
			// 0. It is not tracked as a reader action.
			showState(Math.max(0, Math.min(overlay.initialStateIndex, _stateViews.size() - 1)), false);
		}
		if (_overlay.contentDescriptionForAutomation != null)
		{
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}
	}

	/**
	 * Out-of-range indexes wrap around with loop and are ignored without. Runs on the UI thread.
	 */
	private void showState(int index, boolean byUser)
	{
		final int count = _stateViews.size();
		if (_overlay.loop && count > 0)
		{
			// Loop wraps one step past either end: with four states, -1 becomes 3 and 4 becomes 0.
			index = (index + count) % count;
		}
		// Requests for the state already shown, or for an index still out of range, leave
		// everything unchanged, so no property or tracking is sent.
		if (index < 0 || index >= count || index == _currentState)
		{
			return;
		}
		// Focus moves from the old state's overlays to the new one's only while the container is
		// focused, matching what focusedChildren will return next time.
		final boolean focused = _lifecycleDelegate.isFocused();
		if (_currentState >= 0)
		{
			StateView previous = _stateViews.get(_currentState);
			previous.setVisibility(View.INVISIBLE);
			if (focused)
			{
				for (IOverlayView child : previous.getOverlayViews()) child.getLifecycleDelegate().onUnfocus();
			}
		}
		_currentState = index;
		StateView current = _stateViews.get(index);
		current.setVisibility(View.VISIBLE);
		if (focused)
		{
			for (IOverlayView child : current.getOverlayViews()) child.getLifecycleDelegate().onFocus();
		}
		DpsLog.d(DpsLogCategory.OVERLAYS, "MultiStateOverlayView %s state %s", _overlay.id, current.getState().id);
		if (byUser)
		{
			_tracker.trackStart(false);
		}
		// The new state's id is published as the property "state" on every real change, whether
		// the user, an action, or the timer caused it.
		_bindings.publishProperty("state", current.getState().id);
	}

	/**
	 * Linear search by state id; -1 when no state has that id.
	 */
	private int indexOfState(String stateId)
	{
		for (int i = 0; i < _stateViews.size(); i++)
		{
			if (_stateViews.get(i).getState().id.equals(stateId))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Played from the last state without loop, the slideshow starts over from the first.
	 */
	private void playSlideshow(boolean isAutoStarted)
	{
		// Needs at least two states; a call while already playing does nothing.
		if (_slideshowTask == null && _stateViews.size() > 1)
		{
			if (!_overlay.loop && _currentState == _stateViews.size() - 1)
			{
				showState(0, false);
			}
			_tracker.trackStart(isAutoStarted);
			_slideshowTask = _playSlideshowTaskFactory.createTask(this);
			// The first slide change comes one slide duration after play starts.
			_threadUtils.postOnUiThread(_slideshowTask, _overlay.slideDuration, false);
		}
	}

	private void stopSlideshow()
	{
		if (_slideshowTask != null)
		{
			_slideshowTask.cancel();
			_slideshowTask = null;
		}
	}

	/**
	 * One step of the slideshow task, on the UI thread.
	 */
	void showNextSlide(PlaySlideshowTask task)
	{
		// A step from a task that was stopped or replaced is dropped.
		if (task != _slideshowTask)
		{
			return;
		}
		if (_overlay.loop || _currentState < _stateViews.size() - 1)
		{
			showState(_currentState + 1, false);
			// The same task is reposted, so its identity stays valid until stopSlideshow clears
			// it.
			_threadUtils.postOnUiThread(task, _overlay.slideDuration, false);
		}
		else
		{
			stopSlideshow();
			_bindings.sendEvent(OnEventOverlayBinding.Type.END);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		_centralGestureListener.addListener(this, _gestures);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		_centralGestureListener.removeListener(this);
		super.onDetachedFromWindow();
	}

	/**
	 * GOTO_STATE takes the state's id as its value; STOP also goes back to the initial state.
	 */
	@Override
	public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, final OnEventOverlayBinding.Type cause)
	{
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only CLICK counts as done by the reader; it sets tracking, and for PLAY it marks
				// the start as not auto-started.
				final boolean byUser = cause == OnEventOverlayBinding.Type.CLICK;
				switch (action.type)
				{
					case GOTO_STATE:
						stopSlideshow();
						// A missing value becomes -1; without loop, that and any unknown id leave
						// the state unchanged.
						showState(action.value != null ? indexOfState(action.value) : -1, byUser);
						break;
					case NEXT_STATE:
						stopSlideshow();
						showState(_currentState + 1, byUser);
						break;
					case PREVIOUS_STATE:
						stopSlideshow();
						showState(_currentState - 1, byUser);
						break;
					case PLAY:
						playSlideshow(!byUser);
						break;
					case PAUSE:
						stopSlideshow();
						break;
					case STOP:
						stopSlideshow();
						showState(Math.max(0, Math.min(_overlay.initialStateIndex, _stateViews.size() - 1)), byUser);
						break;
					default:
						// All other action types (such as show, hide or toggle) are handed to the
						// shared visibility handling.
						_bindings.executeVisibilityAction(action);
				}
				// done() is called only after the action has been applied on the UI thread.
				delegate.done();
			}
		});
	}

	@Override
	public void registerChildrenForBinding(OverlayBindingActionService service)
	{
		// Every state's overlays are registered, hidden ones too, so actions can target them
		// whichever state is shown.
		for (IOverlayView child : _children)
		{
			service.registerOverlay(_article, child.getData(), child.getView());
		}
	}

	@Override
	public void unregisterChildrenForBinding(OverlayBindingActionService service)
	{
		for (IOverlayView child : _children)
		{
			service.unregisterOverlay(_article, child.getData());
		}
	}

	@Override
	public void handleMatch(MatchOverlayBinding match, boolean matches)
	{
	}

	@Override
	public Signal<PropertyChange> getPropertyChangeSignal()
	{
		return _bindings.getPropertyChangeSignal();
	}

	@Override
	public Signal<Event> getEventSignal()
	{
		return _bindings.getEventSignal();
	}

	@Override
	public OverlayTracker getTracker()
	{
		return _tracker;
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		for (IOverlayView child : _children)
		{
			child.setLayerType(layerType);
		}
		return true;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		// The sum over all states' overlays, not only the shown one; the container adds nothing of
		// its own.
		int estimate = 0;
		for (IOverlayView child : _children)
		{
			estimate += child.getMemoryEstimate(lifecycleState);
		}
		return estimate;
	}

	@Override
	public Overlay getData()
	{
		return _overlay;
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}

	/**
	 * Makes the task that plays a slideshow.
	 */
	public static class PlaySlideshowTaskFactory
	{
		/**
		 * Each play gets a new task, so a cancelled one can never be revived.
		 */
		PlaySlideshowTask createTask(MultiStateOverlayView view)
		{
			return new PlaySlideshowTask(view);
		}
	}

	/**
	 * Posted on the UI thread every slide duration while the slideshow plays; a cancelled task
	 * does nothing when it runs.
	 */
	static class PlaySlideshowTask implements Runnable
	{
		private final MultiStateOverlayView _view;
		/**
		 * cancel does not remove the posted runnable; the run that follows checks this flag and
		 * does nothing.
		 */
		private boolean _canceled = false;

		PlaySlideshowTask(MultiStateOverlayView view)
		{
			_view = view;
		}

		void cancel()
		{
			_canceled = true;
		}

		@Override
		public void run()
		{
			if (!_canceled)
			{
				_view.showNextSlide(this);
			}
		}
	}
}
