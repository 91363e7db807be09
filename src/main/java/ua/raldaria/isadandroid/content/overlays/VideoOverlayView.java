/*
 * Plays an overlay's video inline, or in a full-screen dialog when the overlay asks for it, and
 * keeps the position and the playing flag in the shared view model. A tap, a bound action, the
 * play delegate and the lifecycle's auto-start all start playback through startPlayback. The
 * player reports back through the playback listener, which moves the play delegate between PLAYING
 * and PAUSED and updates the tracker and the view model. The lifecycle delegate opens the video
 * when the overlay comes in view, pauses it on unfocus and frees the player when it exits far.
 * _activeView names the player in use, so pause, seek and completion always go to that one.
 */
package ua.raldaria.isadandroid.content.overlays;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.overlays.ITrackableOverlay;
import ua.raldaria.isadandroid.analytics.overlays.OverlayTracker;
import ua.raldaria.isadandroid.analytics.overlays.VideoOverlayTracker;
import ua.raldaria.isadandroid.content.IPlayableContent;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.content.delegates.IPlayable;
import ua.raldaria.isadandroid.content.overlays.binding.IBindableOverlayView;
import ua.raldaria.isadandroid.content.overlays.binding.IOverlayActionTarget;
import ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.MatchOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.OnEventOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.OverlayAction;
import ua.raldaria.isadandroid.foliomodel.VideoOverlay;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureDetector;
import ua.raldaria.isadandroid.folioview.model.ContentViewModel;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.folioview.model.VideoOverlayViewModel;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * Plays a video inside the overlay's bounds, with the media controller (play, pause, seek) when
 * the overlay shows controls, else a tap plays or pauses it. A video that plays full screen opens
 * in a full-screen dialog when played and comes back paused where it was when that is closed.
 * The position and whether it plays are kept in the overlay's view model, so a view made again
 * goes on from there; whether it plays is published as the property "playing".
 */
public class VideoOverlayView extends FrameLayout implements IPlayableContent, IBindableOverlayView, IOverlayActionTarget, ITrackableOverlay
{
	@Inject
	FolioViewGestureDetector _gestureDetector;
	@Inject
	FolioViewModel _folioViewModel;
	@Inject
	BackgroundExecutor _executor;
	@Inject
	MediaPlaybackManager _mediaManager;
	@Inject
	ThreadUtils _threadUtils;

	private final Article _article;
	private final VideoOverlay _overlay;
	private final VideoOverlayViewModel _viewModel;
	private final VideoOverlayTracker _tracker;
	private final BindableOverlaySupport _bindings;
	private final CustomVideoView _videoView;
	private final VideoPlayDelegate _playDelegate = new VideoPlayDelegate();
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final GestureDetector _tapDetector;

	/** The view playing: the inline one, or the full-screen one while its dialog is up. */
	private CustomVideoView _activeView;
	/**
	 * Non-null only while the full-screen dialog is up; its dismiss listener sets it back to null.
	 */
	private Dialog _fullscreenDialog = null;
	/**
	 * True from setVideoURI in openVideo until release; it keeps seeks and stopPlayback off an
	 * inline player that has nothing loaded.
	 */
	private boolean _videoOpened = false;
	/**
	 * True only while _activeView.start() runs, so it reaches trackStart only if the start
	 * listener is called within that call.
	 */
	private boolean _startIsAutoStarted = false;

	public VideoOverlayView(Context context, Article article, VideoOverlayViewModel viewModel, Orientation orientation,
			OverlayBindingActionService bindingService, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
	{
		super(context);
		// Must come before the lifecycle delegate below is built, since that delegate is given the
		// injected _executor.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_viewModel = viewModel;
		_overlay = viewModel.model;
		_tracker = viewModel.getTracker();
		_bindings = new BindableOverlaySupport(this, signalFactory);

		_videoView = createVideoView(context);
		addView(_videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// Starts as the inline view; showFullscreen swaps it and the dialog's dismiss listener
		// swaps it back.
		_activeView = _videoView;

		_tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Accepting the down event keeps the detector getting the rest of the gesture;
				// without it onSingleTapUp would never fire.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				// A tap toggles playback: PLAYING pauses, while PAUSED or STOPPED starts again as
				// a start the reader made.
				if (_playDelegate.getPlayState() == IPlayable.PlayState.PLAYING)
				{
					_playDelegate.pause();
				}
				else
				{
					startPlayback(false);
				}
				// The CLICK event goes out after either branch, so bound actions see the new play
				// state.
				_bindings.sendEvent(OnEventOverlayBinding.Type.CLICK);
				return true;
			}
		});

		// The overlay's auto-start settings go to the delegate, which calls onAutoStart;
		// startPlayback must run on the UI thread, so onAutoStart posts to it.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, _overlay.autoStart, _overlay.autoStartDelay, _executor,
				activityLifecycleService, signalFactory)
		{
			@Override
			protected void onLifecycleStateChanged(LifecycleState oldState, LifecycleState newState)
			{
				if (newState == LifecycleState.IN_VIEW)
				{
					// Opening on IN_VIEW loads the video and shows its stored frame before
					// anything plays.
					openVideo();
				}
			}

			@Override
			public void onAutoStart()
			{
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						startPlayback(true);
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
				// Pauses first so the pause listener saves the position into the view model, then
				// the tracker records the stop.
				_playDelegate.pause();
				_tracker.trackStop();
			}

			@Override
			public void onExitFar()
			{
				super.onExitFar();
				// Frees both players after the superclass's own exit handling; the view model
				// still holds the position for a later view.
				_playDelegate.release();
			}

			@Override
			public IContentLifecycle.ReadyState getReadyState()
			{
				// Always reports FULL, whether or not the video has loaded.
				return IContentLifecycle.ReadyState.FULL;
			}
		};

		if (_overlay.contentDescriptionForAutomation != null)
		{
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}
	}

	private CustomVideoView createVideoView(Context context)
	{
		// Inline and full-screen players share these listeners, and each listener checks the
		// calling view against _activeView.
		CustomVideoView videoView = new CustomVideoView(context);
		videoView.setPlaybackListener(_playbackListener);
		videoView.setOnCompletionListener(_completionListener);
		videoView.setOnErrorListener(_errorListener);
		// With a media controller the reader uses its buttons, and onTouchEvent leaves touches
		// alone.
		if (_overlay.showControls)
		{
			videoView.setMediaController(new MediaController(context));
		}
		return videoView;
	}

	/**
	 * Opens the inline video where the view model left it (it shows that frame).
	 */
	private void openVideo()
	{
		// Opens at most once until release clears the flag; with no URI nothing opens and the flag
		// stays false.
		if (!_videoOpened && _overlay.uri != null)
		{
			_videoOpened = true;
			_videoView.setVideoURI(_overlay.uri);
			// Resumes where the view model left off; for example, a stored 12000 ms reopens on the
			// frame at 12 s.
			_videoView.seekTo(_viewModel.getSeekTime());
		}
	}

	/**
	 * Runs on the UI thread.
	 */
	private void startPlayback(boolean isAutoStarted)
	{
		// The inline player is opened even when playback goes full screen, so it shows the right
		// frame once the dialog closes.
		openVideo();
		// A second play while the dialog is up reuses the full-screen player instead of opening
		// another dialog.
		if (_overlay.playFullscreen && _fullscreenDialog == null)
		{
			showFullscreen();
		}
		_startIsAutoStarted = isAutoStarted;
		_activeView.start();
		_startIsAutoStarted = false;
	}

	private void showFullscreen()
	{
		// A new player is built each time full screen opens, starting at the position the view
		// model holds.
		final CustomVideoView fullscreenView = createVideoView(getContext());
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(fullscreenView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		fullscreenView.setVideoURI(_overlay.uri);
		fullscreenView.seekTo(_viewModel.getSeekTime());

		_fullscreenDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		_fullscreenDialog.setContentView(frame);
		_fullscreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Pausing while the full-screen view is still _activeView lets the pause listener
				// save its position and set PAUSED before the player stops; the inline view then
				// seeks to that saved position.
				fullscreenView.pause();
				fullscreenView.stopPlayback();
				_fullscreenDialog = null;
				_activeView = _videoView;
				_folioViewModel.setFullscreenVideoOverlay(null);
				if (_videoOpened)
				{
					_videoView.seekTo(_viewModel.getSeekTime());
				}
			}
		});
		// Switched before the dialog shows, so the start listener accepts the full-screen player's
		// start.
		_activeView = fullscreenView;
		_folioViewModel.setFullscreenVideoOverlay(_viewModel);
		_fullscreenDialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false leaves the touch unconsumed when the controller handles input or a pinch
		// is in progress.
		if (_overlay.showControls || _gestureDetector.isScaling())
		{
			return false;
		}
		return _tapDetector.onTouchEvent(event);
	}

	// <editor-fold desc="Playback">
	private final CustomVideoView.PlaybackListener _playbackListener = new CustomVideoView.PlaybackListener()
	{
		@Override
		public void onStart(CustomVideoView view)
		{
			// Ignores starts from a player that is not active, and a repeated start while already
			// PLAYING.
			if (view != _activeView || _playDelegate.getPlayState() == IPlayable.PlayState.PLAYING)
			{
				return;
			}
			_mediaManager.setFocusContent(VideoOverlayView.this);
			final int position = _viewModel.getSeekTime();
			// A stored position above zero counts as a resume; otherwise a new start, with the
			// duration clamped to 0 in case the player reports a negative value before it has
			// loaded.
			if (position > 0)
			{
				_tracker.trackVideoResume(position);
			}
			else
			{
				_tracker.trackVideoStart(position, Math.max(0, view.getDuration()));
			}
			_tracker.trackStart(_startIsAutoStarted);
			_viewModel.setPlaying(true, view, ContentViewModel.DispatchChange.YES);
			_playDelegate.setPlayState(IPlayable.PlayState.PLAYING);
		}

		@Override
		public void onPause(CustomVideoView view)
		{
			// Only a pause that follows PLAYING is recorded, so a second pause changes nothing.
			if (view != _activeView || _playDelegate.getPlayState() != IPlayable.PlayState.PLAYING)
			{
				return;
			}
			// Reads the position before the view model and state change, and stores it so a later
			// open or full-screen player resumes there.
			final int position = view.getCurrentPosition();
			_viewModel.setSeekTime(position, view, ContentViewModel.DispatchChange.YES);
			_viewModel.setPlaying(false, view, ContentViewModel.DispatchChange.YES);
			_tracker.trackVideoPause(position);
			_playDelegate.setPlayState(IPlayable.PlayState.PAUSED);
		}

		@Override
		public void onSeek(CustomVideoView view, int msec)
		{
			// Seeks from a player that is not active would overwrite the stored position, so they
			// are dropped.
			if (view == _activeView)
			{
				_viewModel.setSeekTime(msec, view, ContentViewModel.DispatchChange.YES);
			}
		}
	};

	private final MediaPlayer.OnCompletionListener _completionListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer player)
		{
			// Stores the finished position and records the stop, then resets the view model and
			// sets STOPPED before the dialog closes; the dismiss listener's pause is then ignored
			// because the state is no longer PLAYING.
			final int duration = _activeView.getDuration();
			_viewModel.setFinishedSeekTime(duration);
			_tracker.trackVideoStop(duration);
			_tracker.trackStop();
			_viewModel.reset();
			_playDelegate.setPlayState(IPlayable.PlayState.STOPPED);
			if (_fullscreenDialog != null)
			{
				_fullscreenDialog.dismiss();
			}
			// END goes out last, after playback state and the view model are settled.
			_bindings.sendEvent(OnEventOverlayBinding.Type.END);
		}
	};

	private final MediaPlayer.OnErrorListener _errorListener = new MediaPlayer.OnErrorListener()
	{
		@Override
		public boolean onError(MediaPlayer player, int what, int extra)
		{
			DpsLog.e(DpsLogCategory.VIDEO, "VideoOverlayView %s: playback error %d/%d (%s)", _overlay.id, what, extra, _overlay.uri);
			// Clears the playing flag without a source view; returning true reports the error as
			// handled.
			_viewModel.setPlaying(false, null, ContentViewModel.DispatchChange.YES);
			_playDelegate.setPlayState(IPlayable.PlayState.STOPPED);
			return true;
		}
	};

	/**
	 * Plays through the active video view, whose start and pause come back through the playback
	 * listener (as those of the media controller do). Runs on the UI thread.
	 */
	private class VideoPlayDelegate implements IPlayable
	{
		private PlayState _playState = PlayState.STOPPED;
		private OnPlayStateChangedListener _listener = null;

		@Override
		public void play()
		{
			startPlayback(false);
		}

		@Override
		public void pause()
		{
			// Only asks the player to pause; the state changes when the pause listener runs.
			if (_playState == PlayState.PLAYING)
			{
				_activeView.pause();
			}
		}

		@Override
		public void reset()
		{
			// Order matters: pausing saves the position, the stop is tracked unless already
			// STOPPED, then the player goes back to 0 and the view model is reset.
			pause();
			if (_playState != PlayState.STOPPED)
			{
				_tracker.trackVideoStop(_activeView.getCurrentPosition());
			}
			if (_videoOpened)
			{
				// Seeks only if the inline player has a video loaded.
				_activeView.seekTo(0);
			}
			_viewModel.reset();
			setPlayState(PlayState.STOPPED);
		}

		/**
		 * Frees the players; the view model keeps the position.
		 */
		@Override
		public void release()
		{
			// Dismissing the dialog stops the full-screen player and brings the inline player back
			// before the inline player itself is stopped.
			pause();
			if (_fullscreenDialog != null)
			{
				_fullscreenDialog.dismiss();
			}
			if (_videoOpened)
			{
				_videoOpened = false;
				_videoView.stopPlayback();
			}
		}

		@Override
		public PlayState getPlayState()
		{
			return _playState;
		}

		@Override
		public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener)
		{
			_listener = listener;
		}

		void setPlayState(PlayState playState)
		{
			// Only a real change publishes "playing", as "true" or "false", and calls the
			// listener.
			if (_playState != playState)
			{
				_playState = playState;
				_bindings.publishProperty("playing", String.valueOf(playState == PlayState.PLAYING));
				if (_listener != null)
				{
					_listener.onPlayStateChange(VideoOverlayView.this, playState);
				}
			}
		}
	}
	// </editor-fold>

	/**
	 * STOP goes back to the start.
	 */
	@Override
	public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, final OnEventOverlayBinding.Type cause)
	{
		// Actions run on the UI thread, and the delegate is told the action is done only after it
		// has run.
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				switch (action.type)
				{
					case PLAY:
						// Only a play caused by a click counts as a start the reader made; for
						// example, a play bound to a LOAD event is tracked as an auto-start.
						startPlayback(cause != OnEventOverlayBinding.Type.CLICK);
						break;
					case PAUSE:
						_playDelegate.pause();
						break;
					case STOP:
						_playDelegate.reset();
						break;
					default:
						// Any other action type is handled as a visibility action by the binding
						// support.
						_bindings.executeVisibilityAction(action);
				}
				delegate.done();
			}
		});
	}

	@Override
	public IPlayable getPlayDelegate()
	{
		return _playDelegate;
	}

	/**
	 * Has no child overlays to register, so both methods are empty.
	 */
	@Override
	public void registerChildrenForBinding(OverlayBindingActionService service)
	{
	}

	@Override
	public void unregisterChildrenForBinding(OverlayBindingActionService service)
	{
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
		// Sets the layer type on this frame with no paint and always reports success.
		setLayerType(layerType, null);
		return true;
	}

	/**
	 * The player's buffers are not bitmaps the memory manager budgets.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		// Always 0, whatever the lifecycle state.
		return 0;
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
}
