/*
 * Shows an image sequence as a View that draws one decoded frame scaled to its bounds. Three paths
 * change the frame: a self-reposting play step on the main looper, horizontal drags routed by the
 * central gesture listener, and actions from the binding service. All three go through
 * requestFrame. requestFrame hands the index to one background decode loop. The loop posts each
 * bitmap back to the UI thread, where the shown bitmap and the spare swap roles. The lifecycle
 * delegate frees both bitmaps when the view moves OUTSIDE and asks for the current frame again in
 * any other state. A CLICK binding is fired on single tap, LOAD when in view and END when a
 * one-pass play reaches the last frame.
 */
package ua.raldaria.isadandroid.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.overlays.ITrackableOverlay;
import ua.raldaria.isadandroid.analytics.overlays.OverlayTracker;
import ua.raldaria.isadandroid.content.MemoryManager;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.content.overlays.binding.IBindableOverlayView;
import ua.raldaria.isadandroid.content.overlays.binding.IOverlayActionTarget;
import ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Asset;
import ua.raldaria.isadandroid.foliomodel.ImageSequenceOverlay;
import ua.raldaria.isadandroid.foliomodel.MatchOverlayBinding;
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
import ua.raldaria.isadandroid.utils.BitmapUtils;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * Shows the images of a sequence one at a time: played at the overlay's fps (auto-start or a PLAY
 * action, once or in a loop) or, when user interaction is enabled, swiped through (dragging the
 * content to the left goes forward). Frames are decoded on the background executor into two
 * bitmaps used in turn: the one shown and a spare.
 */
public class ImageSequenceOverlayView extends View implements IBindableOverlayView, IOverlayActionTarget, ITrackableOverlay
{
	@Inject
	SignalFactory _signalFactory;
	@Inject
	BackgroundExecutor _executor;
	@Inject
	MemoryManager _memoryManager;
	@Inject
	FileUtils _fileUtils;

	private final Article _article;
	private final ImageSequenceOverlay _overlay;
	/**
	 * Frames of the orientation chosen at construction; the index of every frame refers to this
	 * list.
	 */
	private final List<Asset> _assets;
	private final BitmapUtils _bitmapUtils;
	private final OverlayTracker _tracker;
	private final BindableOverlaySupport _bindings;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final FolioViewGestureListener _centralGestureListener;
	private final Handler _uiHandler = new Handler(Looper.getMainLooper());
	private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect _dst = new Rect();

	// UI thread state
	private Bitmap _bitmap = null;
	/**
	 * Index of the frame last requested, set before its decode finishes, so play steps and swipes
	 * count from where the sequence is heading rather than from what is drawn.
	 */
	private int _frame = 0;
	private boolean _playing = false;
	/**
	 * Frame and drag total captured at touch-down; doScroll derives the frame from these, not from
	 * the frame it last chose.
	 */
	private int _swipeStartFrame = 0;
	private int _swipeDistance = 0;

	// shared with the decoding thread
	private final Object _decodeLock = new Object();
	/**
	 * Frame index waiting to be decoded, or -1 for none; a newer request overwrites an older one
	 * still waiting.
	 */
	private int _requestedFrame = -1;
	/**
	 * True while a decode task is queued or running; set and cleared only under _decodeLock, so at
	 * most one task runs.
	 */
	private boolean _decoding = false;
	/**
	 * Bitmap the decoder may reuse; the decode loop takes it and the UI thread refills it with the
	 * bitmap just replaced.
	 */
	private Bitmap _spareBitmap = null;

	private final Runnable _decodeTask = new Runnable()
	{
		@Override
		public void run()
		{
			while (true)
			{
				final int index;
				final Bitmap spare;
				synchronized (_decodeLock)
				{
					// _decoding is cleared in the same locked block that finds no request, so a
					// requestFrame racing with this exit either is picked up here or starts a
					// fresh task.
					if (_requestedFrame < 0)
					{
						_decoding = false;
						return;
					}
					index = _requestedFrame;
					_requestedFrame = -1;
					spare = _spareBitmap;
					_spareBitmap = null;
				}
				// Decoding happens outside the lock so the UI thread can keep posting requests
				// meanwhile; the spare now belongs to this thread alone.
				final Bitmap decoded = decode(_assets.get(index), spare);
				// Each result, even null, is handed to the UI thread; _bitmap is only ever changed
				// there.
				_uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						onFrameDecoded(decoded);
					}
				});
			}
		}
	};

	private final Runnable _playStep = new Runnable()
	{
		@Override
		public void run()
		{
			if (!_playing)
			{
				return;
			}
			// Playing past the last frame wraps to 0 with loop; without it play stops on the last
			// frame and END is sent.
			int next = _frame + 1;
			if (next >= _assets.size())
			{
				if (!_overlay.loop)
				{
					stop();
					_bindings.sendEvent(OnEventOverlayBinding.Type.END);
					return;
				}
				next = 0;
			}
			requestFrame(next);
			// Reposts itself once per frame period: fps 24 gives 1000 / 24 = 41 ms; an fps of 0 or
			// less is treated as 1, one frame a second.
			_uiHandler.postDelayed(this, 1000 / Math.max(1, _overlay.fps));
		}
	};

	private final OnGestureListener.SimpleOnGestureListener _gestures = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			_swipeStartFrame = _frame;
			_swipeDistance = 0;
			return false;
		}

		@Override
		public ScrollDescriptor canScroll(Vector2D delta)
		{
			// Only mostly horizontal drags over a sequence of at least two frames are taken;
			// vertical ones are left for page scrolling.
			if (!_overlay.userInteractionEnabled || _assets.size() < 2 || Math.abs(delta.x) < Math.abs(delta.y))
			{
				return null;
			}
			ScrollDescriptor descriptor = new ScrollDescriptor();
			descriptor.delta = new Vector2D(delta.x, 0);
			descriptor.consumed = new Vector2D(delta.x, 0);
			return descriptor;
		}

		/**
		 * Dragging across the overlay's width goes through the whole sequence.
		 */
		@Override
		public Vector2D doScroll(Vector2D position, Vector2D delta, ScrollDescriptor scrollDesc)
		{
			// A zero total marks the first move of a drag: playback stops and one interactive
			// start is tracked.
			if (_swipeDistance == 0)
			{
				stop();
				_tracker.trackStart(false);
			}
			_swipeDistance += delta.x;
			final int count = _assets.size();
			// Each frame takes width / count pixels. For example, width 400 and 10 frames give 40
			// px, so a total of -90 moves -90 / 40 = -2 frames, because integer division rounds
			// toward zero. The max of 1 avoids dividing by zero when the view is narrower than the
			// frame count.
			int frame = _swipeStartFrame + _swipeDistance / Math.max(1, getWidth() / count);
			// With loop, -2 over 10 frames wraps to 8; without loop, the frame is clamped to
			// 0..count-1.
			frame = _overlay.loop ? ((frame % count) + count) % count : Math.max(0, Math.min(frame, count - 1));
			if (frame != _frame)
			{
				requestFrame(frame);
			}
			return delta;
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

	public ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation,
			BitmapUtils bitmapUtils, OverlayBindingActionService bindingService, ActivityLifecycleService activityLifecycleService)
	{
		super(context);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_centralGestureListener = MainApplication.getApplication().getApplicationGraph().get(FolioViewGestureListener.class);
		_article = article;
		_overlay = overlay;
		_assets = (orientation == Orientation.PORTRAIT) ? overlay.portraitAssets : overlay.landscapeAssets;
		_bitmapUtils = bitmapUtils;
		_tracker = new OverlayTracker(overlay, article, OverlayType.IMAGE_SEQUENCE);
		_bindings = new BindableOverlaySupport(this, _signalFactory);

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, overlay.autoStart, overlay.autoStartDelay, _executor,
				activityLifecycleService, _signalFactory)
		{
			@Override
			protected void onLifecycleStateChanged(LifecycleState oldState, LifecycleState newState)
			{
				// Leaving for OUTSIDE frees both bitmaps; entering any other state with nothing
				// drawn reloads the current frame.
				if (newState == LifecycleState.OUTSIDE)
				{
					unload();
				}
				else if (_bitmap == null && !_assets.isEmpty())
				{
					requestFrame(_frame);
				}
			}

			@Override
			public void onAutoStart()
			{
				// play changes UI-thread state and starts the main-looper timer, so it is posted
				// there.
				_uiHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						play(true);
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
				// Losing focus halts playback and closes the tracked session.
				stop();
				_tracker.trackStop();
			}
		};

		if (_overlay.contentDescriptionForAutomation != null)
		{
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}
	}

	// <editor-fold desc="Frames">
	/**
	 * Requests coalesce: a decode running takes the latest request when it is done.
	 */
	private void requestFrame(int index)
	{
		// Set on the UI thread at once, outside the lock, since only that thread reads it.
		_frame = index;
		synchronized (_decodeLock)
		{
			_requestedFrame = index;
			if (_decoding)
			{
				return;
			}
			_decoding = true;
		}
		// Reached only when no task was active; the new task drains requests until none is left.
		_executor.execute(_decodeTask);
	}

	/**
	 * Decodes into the spare bitmap when the frame fits it; null when the frame cannot be decoded.
	 */
	private Bitmap decode(Asset asset, Bitmap spare)
	{
		final String path = _fileUtils.normalizeUnicodeInFilePath(asset.uri.getPath());
		try
		{
			try
			{
				// The spare is offered for reuse at sample size 1; BitmapFactory throws
				// IllegalArgumentException when a reused bitmap cannot hold the new frame.
				return BitmapFactory.decodeFile(path, _bitmapUtils.createOptionsToRecycle(spare, 1));
			}
			catch (IllegalArgumentException e)
			{
				// the spare bitmap does not fit this frame
				if (spare != null)
				{
					// The spare is recycled before the retry, since the fresh decode will allocate
					// a new bitmap and the old one would otherwise remain in memory.
					spare.recycle();
				}
				return BitmapFactory.decodeFile(path, _bitmapUtils.createOptionsToRecycle(null, 1));
			}
		}
		catch (OutOfMemoryError e)
		{
			DpsLog.w(DpsLogCategory.OVERLAYS, "ImageSequenceOverlayView %s: out of memory decoding %s", _overlay.id, path);
			// Reports the failure with the current lifecycle state and returns null, which leaves
			// the previous frame on screen.
			_memoryManager.onOutOfMemory(this, _lifecycleDelegate.getLifecycleState());
			return null;
		}
	}

	private void onFrameDecoded(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return;
		}
		// A decode that finishes after unload must not bring memory back, so its bitmap is
		// recycled rather than shown.
		if (_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.OUTSIDE)
		{
			bitmap.recycle();
			return;
		}
		final Bitmap previous = _bitmap;
		_bitmap = bitmap;
		// The bitmap replaced becomes the spare if that slot is free; otherwise it is recycled, so
		// no more than two frame bitmaps are held.
		if (previous != null && previous != bitmap)
		{
			synchronized (_decodeLock)
			{
				if (_spareBitmap == null)
				{
					_spareBitmap = previous;
				}
				else
				{
					previous.recycle();
				}
			}
		}
		invalidate();
		// The first frame drawn makes the overlay FULL; unload sets it back to NOT_READY.
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
	}

	private void unload()
	{
		stop();
		if (_bitmap != null)
		{
			_bitmap.recycle();
			_bitmap = null;
			invalidate();
		}
		// Dropping the pending request stops the decode loop after its current frame; that frame
		// is recycled by onFrameDecoded once the state is OUTSIDE.
		synchronized (_decodeLock)
		{
			_requestedFrame = -1;
			if (_spareBitmap != null)
			{
				_spareBitmap.recycle();
				_spareBitmap = null;
			}
		}
		_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NOT_READY);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (_bitmap != null)
		{
			_dst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(_bitmap, null, _dst, _paint);
		}
	}
	// </editor-fold>

	// <editor-fold desc="Playing">
	/**
	 * Played from the last frame without loop, the sequence starts over.
	 */
	private void play(boolean isAutoStarted)
	{
		// A single-frame sequence never plays, and a second play while playing does nothing.
		if (!_playing && _assets.size() > 1)
		{
			_playing = true;
			_tracker.trackStart(isAutoStarted);
			if (!_overlay.loop && _frame >= _assets.size() - 1)
			{
				requestFrame(0);
			}
			// The first step comes one frame period after this call, not at once.
			_uiHandler.postDelayed(_playStep, 1000 / Math.max(1, _overlay.fps));
		}
	}

	private void stop()
	{
		_playing = false;
		_uiHandler.removeCallbacks(_playStep);
	}

	/**
	 * STOP also goes back to the first image.
	 */
	@Override
	public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, final OnEventOverlayBinding.Type cause)
	{
		// Actions are applied on the UI thread, and delegate.done() is called only after the
		// change is made.
		_uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				switch (action.type)
				{
					case PLAY:
						// A PLAY caused by a click is tracked as started by the reader; any other
						// cause counts as auto-started.
						play(cause != OnEventOverlayBinding.Type.CLICK);
						break;
					case PAUSE:
						stop();
						break;
					case STOP:
						stop();
						// Frame 0 is decoded only when something is drawn and it differs from the
						// current frame; otherwise the index alone is reset, to be loaded when the
						// view next needs a frame.
						if (_bitmap != null && _frame != 0)
						{
							requestFrame(0);
						}
						else
						{
							_frame = 0;
						}
						break;
					case SHOW:
						setVisibility(View.VISIBLE);
						break;
					case HIDE:
						setVisibility(View.INVISIBLE);
						break;
					case TOGGLE:
						setVisibility(getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
						break;
					default:
				}
				delegate.done();
			}
		});
	}
	// </editor-fold>

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Gestures are received only while attached; detaching removes the listener before the
		// view leaves the window.
		_centralGestureListener.addListener(this, _gestures);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		_centralGestureListener.removeListener(this);
		super.onDetachedFromWindow();
	}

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
		// Applies the layer type to this view itself, with no paint.
		setLayerType(layerType, null);
		return true;
	}

	/**
	 * The frame shown and the spare, at the size of the first image.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		if (lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || _assets.isEmpty())
		{
			return 0;
		}
		// Four bytes a pixel for two bitmaps at the first frame's size: 1024 x 768 gives 2 * 1024
		// * 768 * 4 = 6,291,456 bytes.
		return 2 * _assets.get(0).size.width * _assets.get(0).size.height * 4;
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
