/*
 * Shows an audio overlay as a full-size image and plays its sound through the inner play delegate,
 * which the tap gesture, binding actions, lifecycle callbacks and the background audio service all
 * call. Every play-state change goes through setPlayState, which swaps the image, publishes the
 * property and informs the listener. The lifecycle delegate decodes the image when the overlay
 * comes back from OUTSIDE and frees it when it goes OUTSIDE. Decoding runs on the background
 * executor under the image lock, and the decoded bitmap is set on the UI thread, where playback
 * state is kept.
 */
package ua.raldaria.isadandroid.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.overlays.ITrackableOverlay;
import ua.raldaria.isadandroid.analytics.overlays.OverlayTracker;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.content.delegates.IPlayable;
import ua.raldaria.isadandroid.content.overlays.binding.IBindableOverlayView;
import ua.raldaria.isadandroid.content.overlays.binding.IOverlayActionTarget;
import ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Asset;
import ua.raldaria.isadandroid.foliomodel.AudioOverlay;
import ua.raldaria.isadandroid.foliomodel.MatchOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.OnEventOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.OverlayAction;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureListener;
import ua.raldaria.isadandroid.folioview.gesture.OnGestureListener;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;
import ua.raldaria.isadandroid.utils.BitmapUtils;
import ua.raldaria.isadandroid.utils.MediaUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * Plays a sound, shown as its play image (or its pause image while playing); a tap plays or
 * pauses it. A sound that plays in the background is handed to MediaPlaybackManager as its
 * background audio, so it goes on when the overlay leaves the screen or the activity pauses and
 * is controlled from BackgroundAudioService's notification; any other sound is the focus content
 * and pauses with its page. Whether it plays is published as the property "playing".
 */
public class AudioOverlayView extends FrameLayout implements AudioPlayable, IBindableOverlayView, IOverlayActionTarget, ITrackableOverlay
{
	/**
	 * Filled by the inject call in the constructor; the tap gestures are registered with it only
	 * while the view is attached to a window.
	 */
	@Inject
	FolioViewGestureListener _centralGestureListener;

	private final Article _article;
	private final AudioOverlay _overlay;
	/**
	 * Both assets are picked once by orientation; while playing the pause image shows, or the play
	 * image when there is no pause asset.
	 */
	private final Asset _playAsset;
	private final Asset _pauseAsset;
	private final BackgroundExecutor _executor;
	private final ThreadUtils _threadUtils;
	private final MediaUtils _mediaUtils;
	private final MediaPlaybackManager _mediaManager;
	private final BitmapFactory _bitmapFactory;
	private final OverlayTracker _tracker;
	private final BindableOverlaySupport _bindings;
	private final ImageView _imageView;
	private final AudioPlayDelegate _playDelegate = new AudioPlayDelegate();
	private final OverlayLifecycleDelegate _lifecycleDelegate;

	/** The decoded image and the options to decode the next one into it; guarded by itself. */
	private final Object _imageLock = new Object();
	/**
	 * Passed into each decode and replaced by what it returns, so its inBitmap is the bitmap last
	 * decoded; null before the first decode and after unloadImage.
	 */
	private Options _imageOptions = null;

	private final OnGestureListener.SimpleOnGestureListener _gestures = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// A tap while PLAYING pauses; from STOPPED or PAUSED it plays, tracked as a user start
			// rather than an auto-start.
			if (_playDelegate.getPlayState() == IPlayable.PlayState.PLAYING)
			{
				_playDelegate.pause();
			}
			else
			{
				startPlayback(false);
			}
			// CLICK goes out after the play state has changed, so bindings that react to it
			// already see the new "playing" value.
			_bindings.sendEvent(OnEventOverlayBinding.Type.CLICK);
			return true;
		}
	};

	public AudioOverlayView(Context context, Article article, AudioOverlay overlay, Orientation orientation,
			OverlayBindingActionService bindingService, BackgroundExecutor executor, ActivityLifecycleService activityLifecycleService,
			ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager mediaManager, BitmapFactory bitmapFactory,
			BitmapUtils bitmapUtils, SignalFactory signalFactory)
	{
		super(context);
		// Must run before onAttachedToWindow, which uses the injected gesture listener.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_overlay = overlay;
		_executor = executor;
		_threadUtils = threadUtils;
		_mediaUtils = mediaUtils;
		_mediaManager = mediaManager;
		_bitmapFactory = bitmapFactory;
		_tracker = new OverlayTracker(overlay, article, OverlayType.AUDIO);
		_bindings = new BindableOverlaySupport(this, signalFactory);
		final boolean portrait = orientation == Orientation.PORTRAIT;
		_playAsset = portrait ? overlay.portraitPlayAsset : overlay.landscapePlayAsset;
		_pauseAsset = portrait ? overlay.portraitPauseAsset : overlay.landscapePauseAsset;

		_imageView = new ImageView(context);
		_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(_imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Built after the image view, bindings and tracker, which its overrides use.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, overlay.autoStart, overlay.autoStartDelay, executor,
				activityLifecycleService, signalFactory)
		{
			@Override
			protected void onLifecycleStateChanged(LifecycleState oldState, LifecycleState newState)
			{
				// Going OUTSIDE frees the image and coming back from OUTSIDE decodes it again;
				// moves among IN_VIEW, NEAR and FAR keep the current image.
				if (newState == LifecycleState.OUTSIDE)
				{
					unloadImage();
				}
				else if (oldState == LifecycleState.OUTSIDE)
				{
					updateImage();
				}
			}

			@Override
			public void onAutoStart()
			{
				// startPlayback must run on the UI thread, so it is posted there; true marks the
				// start as automatic for the tracker.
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
				// LOAD is sent each time the overlay comes into view, after the base handling.
				_bindings.sendEvent(OnEventOverlayBinding.Type.LOAD);
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				// Background audio keeps playing when its page loses focus; any other sound pauses
				// and its tracking stops.
				if (!isBackgroundAudio())
				{
					_playDelegate.pause();
					_tracker.trackStop();
				}
			}

			@Override
			public void onExitFar()
			{
				super.onExitFar();
				// Foreground audio frees its player when it leaves the loaded states, keeping its
				// position for the next play; background audio keeps its player.
				if (!isBackgroundAudio())
				{
					_playDelegate.release();
				}
			}

			@Override
			public IContentLifecycle.ReadyState getReadyState()
			{
				// Reports FULL whatever the image or player state, so this overlay never holds
				// back the page's readiness.
				return IContentLifecycle.ReadyState.FULL;
			}
		};

		if (_overlay.contentDescriptionForAutomation != null)
		{
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}
	}

	private boolean isBackgroundAudio()
	{
		// An identity check: true only while the manager holds this very view as its background
		// audio.
		return _mediaManager.getBackgroundAudioPlayable() == this;
	}

	/**
	 * Stops whatever else plays, then plays. Runs on the UI thread.
	 */
	private void startPlayback(boolean isAutoStarted)
	{
		// playInBackground picks which slot of the manager this view takes, and with it whether
		// unfocus and exit-far stop the sound.
		if (_overlay.playInBackground)
		{
			_mediaManager.setBackgroundAudioPlayable(this);
		}
		else
		{
			_mediaManager.setFocusContent(this);
		}
		_playDelegate.play();
		_tracker.trackStart(isAutoStarted);
	}

	// <editor-fold desc="Image">
	/**
	 * Decodes the image of the current play state into the bitmap the last one used.
	 */
	private void updateImage()
	{
		// Example: PLAYING with a pause asset decodes the pause asset; PLAYING without one, PAUSED
		// or STOPPED decodes the play asset; with no asset at all the view keeps whatever it
		// shows.
		final Asset asset = (_playDelegate.getPlayState() == IPlayable.PlayState.PLAYING && _pauseAsset != null) ? _pauseAsset : _playAsset;
		if (asset == null)
		{
			return;
		}
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final Bitmap bitmap;
				// The lock keeps a decode apart from unloadImage's recycle, and the OUTSIDE check
				// under it skips decoding once the overlay has been unloaded.
				synchronized (_imageLock)
				{
					final IContentLifecycle.LifecycleState state = _lifecycleDelegate.getLifecycleState();
					if (state == IContentLifecycle.LifecycleState.OUTSIDE)
					{
						return;
					}
					_imageOptions = _bitmapFactory.decodeAssetWithoutBitmapPool(_article, _overlay, state, asset, _imageOptions);
					bitmap = _imageOptions.inBitmap;
				}
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Checked again on the UI thread because the overlay can go OUTSIDE, and
						// its bitmap be recycled, between the decode and this post.
						if (bitmap != null && !bitmap.isRecycled()
								&& _lifecycleDelegate.getLifecycleState() != IContentLifecycle.LifecycleState.OUTSIDE)
						{
							_imageView.setImageBitmap(bitmap);
							_imageView.invalidate();
						}
					}
				});
			}
		});
	}

	private void unloadImage()
	{
		// The view lets go of the bitmap at once on the UI thread; the recycle then waits on the
		// executor for the lock, after any decode holding it.
		_imageView.setImageBitmap(null);
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (_imageLock)
				{
					if (_imageOptions != null && _imageOptions.inBitmap != null)
					{
						_imageOptions.inBitmap.recycle();
					}
					// With no options the next decode has no old bitmap to reuse.
					_imageOptions = null;
				}
			}
		});
	}
	// </editor-fold>

	/**
	 * STOP goes back to the start.
	 */
	@Override
	public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, final OnEventOverlayBinding.Type cause)
	{
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// PLAY from any cause but CLICK is tracked as auto-started; e.g. a LOAD binding
				// counts as automatic, a click binding as a user start.
				switch (action.type)
				{
					case PLAY:
						startPlayback(cause != OnEventOverlayBinding.Type.CLICK);
						break;
					case PAUSE:
						_playDelegate.pause();
						break;
					case STOP:
						_playDelegate.reset();
						break;
					default:
						// Other action types go to the shared SHOW, HIDE and TOGGLE handling,
						// which ignores the rest.
						_bindings.executeVisibilityAction(action);
				}
				// done is called for every action, once it has run on the UI thread.
				delegate.done();
			}
		});
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Taps reach _gestures only while attached; onDetachedFromWindow removes the listener
		// before the view detaches.
		_centralGestureListener.addListener(this, _gestures);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		_centralGestureListener.removeListener(this);
		super.onDetachedFromWindow();
	}

	// <editor-fold desc="AudioPlayable">
	@Override
	public IPlayable getPlayDelegate()
	{
		return _playDelegate;
	}

	@Override
	public AudioOverlay getAudioOverlay()
	{
		return _overlay;
	}

	@Override
	public String getDisplayTitle()
	{
		// Falls back to the overlay id when the article has no title.
		return _article.getTitle() != null ? _article.getTitle() : _overlay.id;
	}

	@Override
	public String getDisplaySubtext()
	{
		// Null when the article has no folio.
		return _article.getFolio() != null ? _article.getFolio().getMagazineTitle() : null;
	}

	@Override
	public int getDuration()
	{
		// 0 until the player has prepared, and again after release.
		return _playDelegate.getDuration();
	}
	// </editor-fold>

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
		setLayerType(layerType, null);
		return true;
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		// Four per pixel of the play asset: e.g. a 200 x 100 asset gives 200 * 100 * 4 = 80000.
		// OUTSIDE or a missing play asset gives 0; the pause asset is not counted.
		if (lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || _playAsset == null)
		{
			return 0;
		}
		return _playAsset.size.width * _playAsset.size.height * 4;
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
	 * Plays the overlay's uri with a MediaPlayer made on the first play (prepared asynchronously)
	 * and freed by release, which keeps the position to go on from. Runs on the UI thread.
	 */
	private class AudioPlayDelegate implements IPlayable, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener
	{
		private MediaPlayer _player = null;
		/**
		 * Set only in onPrepared; start, seek and position reads are guarded by it because an
		 * unprepared MediaPlayer rejects them.
		 */
		private boolean _prepared = false;
		/**
		 * Milliseconds to resume from: saved by release, set to 0 by reset and completion, applied
		 * in onPrepared.
		 */
		private int _position = 0;
		private PlayState _playState = PlayState.STOPPED;
		private OnPlayStateChangedListener _listener = null;

		@Override
		public void play()
		{
			// On the first play a new player is prepared asynchronously; onPrepared starts it,
			// because by then the state below is PLAYING.
			if (_player == null)
			{
				_player = _mediaUtils.getMediaPlayer();
				_player.setOnPreparedListener(this);
				_player.setOnCompletionListener(this);
				_player.setOnErrorListener(this);
				try
				{
					_player.setDataSource(getContext(), _overlay.uri);
					_player.prepareAsync();
				}
				catch (IOException e)
				{
					DpsLog.e(DpsLogCategory.AUDIO, e, "AudioOverlayView %s cannot play %s", _overlay.id, _overlay.uri);
					// A bad data source frees the player and returns before the state change, so
					// the state stays as it was and a later play tries again.
					release();
					return;
				}
			}
			else if (_prepared)
			{
				// A player still preparing is left alone: it starts in onPrepared once the state
				// is PLAYING.
				_player.start();
			}
			setPlayState(PlayState.PLAYING);
		}

		@Override
		public void pause()
		{
			// _prepared is false whenever _player is null, so this never touches a missing or
			// preparing player.
			if (_prepared && _player.isPlaying())
			{
				_player.pause();
			}
			// Only PLAYING becomes PAUSED; pausing a STOPPED sound leaves it STOPPED.
			if (_playState == PlayState.PLAYING)
			{
				setPlayState(PlayState.PAUSED);
			}
		}

		@Override
		public void reset()
		{
			// pause stops the sound first; the state is then forced to STOPPED, even from PAUSED.
			pause();
			_position = 0;
			if (_prepared)
			{
				_player.seekTo(0);
			}
			setPlayState(PlayState.STOPPED);
		}

		@Override
		public void release()
		{
			if (_player != null)
			{
				if (_prepared)
				{
					// The position survives the release: e.g. freed at 42000 ms, the next play
					// makes a new player that onPrepared seeks to 42000.
					_position = _player.getCurrentPosition();
				}
				_player.release();
				_player = null;
				_prepared = false;
			}
			// A sound that was playing shows as PAUSED once its player is gone, so a later play
			// builds a new one.
			if (_playState == PlayState.PLAYING)
			{
				setPlayState(PlayState.PAUSED);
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

		int getDuration()
		{
			return _prepared ? _player.getDuration() : 0;
		}

		private void setPlayState(PlayState playState)
		{
			// Setting the same state again does nothing, so the image, property and listener only
			// see real changes.
			if (_playState != playState)
			{
				_playState = playState;
				updateImage();
				_bindings.publishProperty("playing", String.valueOf(playState == PlayState.PLAYING));
				if (_listener != null)
				{
					_listener.onPlayStateChange(AudioOverlayView.this, playState);
				}
			}
		}

		@Override
		public void onPrepared(MediaPlayer player)
		{
			_prepared = true;
			// Seeks to the saved position first; if pause came while preparing, the player ends up
			// prepared but not started.
			player.seekTo(_position);
			if (_playState == PlayState.PLAYING)
			{
				player.start();
			}
		}

		@Override
		public void onCompletion(MediaPlayer player)
		{
			// Rewinds so the next play starts from 0, stops tracking and sends END for the END
			// bindings.
			_position = 0;
			setPlayState(PlayState.STOPPED);
			_tracker.trackStop();
			_bindings.sendEvent(OnEventOverlayBinding.Type.END);
		}

		@Override
		public boolean onError(MediaPlayer player, int what, int extra)
		{
			DpsLog.e(DpsLogCategory.AUDIO, "AudioOverlayView %s: playback error %d/%d", _overlay.id, what, extra);
			// release alone would turn PLAYING into PAUSED, so the state is then forced to
			// STOPPED; returning true marks the error handled, so MediaPlayer does not also call
			// onCompletion.
			release();
			setPlayState(PlayState.STOPPED);
			return true;
		}
	}
}
