/*
 * Stacks a layer for the normal asset and one for the down asset, and shows the down layer while
 * the button is pressed or matched. Both layers are handed to a ContainerLifecycleDelegate, whose
 * overrides here add the LOAD event on coming into view and stop tracking on unfocus. Gestures
 * arrive through the central gesture listener while the view is attached; a confirmed tap starts
 * tracking and sends CLICK for the bindings. Binding actions and match results are moved onto the
 * UI thread before they touch the layers.
 */
package ua.raldaria.isadandroid.content.overlays;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.overlays.ITrackableOverlay;
import ua.raldaria.isadandroid.analytics.overlays.OverlayTracker;
import ua.raldaria.isadandroid.content.AssetView;
import ua.raldaria.isadandroid.content.IContent;
import ua.raldaria.isadandroid.content.LoadPriority;
import ua.raldaria.isadandroid.content.RendererFactory;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.content.overlays.binding.IBindableOverlayView;
import ua.raldaria.isadandroid.content.overlays.binding.IOverlayActionTarget;
import ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService;
import ua.raldaria.isadandroid.foliomodel.Asset;
import ua.raldaria.isadandroid.foliomodel.ButtonOverlay;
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
import ua.raldaria.isadandroid.utils.BitmapUtils;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * A tappable area showing its normal image, or its down image while pressed or while one of its
 * match bindings holds. A tap sends CLICK, which runs the overlay's CLICK bindings (a hyperlink's
 * open-link action among them).
 */
public class ButtonOverlayView extends FrameLayout implements IBindableOverlayView, IOverlayActionTarget, ITrackableOverlay
{
	@Inject
	FolioViewGestureListener _centralGestureListener;

	private final Article _article;
	private final ButtonOverlay _overlay;
	private final ThreadUtils _threadUtils;
	private final OverlayTracker _tracker;
	private final BindableOverlaySupport _bindings;
	/**
	 * In the order added, normal first, so the down layer draws above it; also what the memory
	 * estimate sums.
	 */
	private final List<IContent> _layers = new ArrayList<IContent>();
	/**
	 * Null when the overlay has no down asset for this orientation; updateDownState then does
	 * nothing.
	 */
	private final AssetView _downView;
	private final ContainerLifecycleDelegate _lifecycleDelegate;

	/**
	 * The down image shows while either flag holds; e.g. releasing a matched button keeps it down.
	 */
	private boolean _pressed = false;
	private boolean _matched = false;

	private final OnGestureListener.SimpleOnGestureListener _gestures = new OnGestureListener.SimpleOnGestureListener()
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			_pressed = true;
			updateDownState();
			return true;
		}

		@Override
		public boolean onUp(MotionEvent e)
		{
			// onUp and onCancel both clear the press, so a cancelled gesture also brings back the
			// normal image.
			_pressed = false;
			updateDownState();
			return false;
		}

		@Override
		public void onCancel()
		{
			_pressed = false;
			updateDownState();
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// Tracked as a user start on each confirmed tap; the unfocus override stops it.
			_tracker.trackStart(false);
			_bindings.sendEvent(OnEventOverlayBinding.Type.CLICK);
			return true;
		}
	};

	public ButtonOverlayView(Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation,
			OverlayBindingActionService bindingService, RendererFactory rendererFactory, SignalFactory signalFactory,
			ThreadUtils threadUtils, BitmapUtils bitmapUtils)
	{
		super(context);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_overlay = overlay;
		_threadUtils = threadUtils;
		_tracker = new OverlayTracker(overlay, article, OverlayType.BUTTON);
		_bindings = new BindableOverlaySupport(this, signalFactory);

		final boolean portrait = orientation == Orientation.PORTRAIT;
		// A missing asset adds no layer; the down layer, added second, sits above the normal one.
		addLayer(context, article, portrait ? overlay.portraitNormalAsset : overlay.landscapeNormalAsset, rendererFactory, signalFactory);
		_downView = addLayer(context, article, portrait ? overlay.portraitDownAsset : overlay.landscapeDownAsset, rendererFactory, signalFactory);
		// Hides the down layer at first, since neither flag is set yet.
		updateDownState();

		// Built after the layers, so the delegate gets the filled list.
		_lifecycleDelegate = new ContainerLifecycleDelegate(this, _layers, bindingService, signalFactory)
		{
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
				_tracker.trackStop();
			}
		};

		if (_overlay.contentDescriptionForAutomation != null)
		{
			setContentDescription(_overlay.contentDescriptionForAutomation);
		}
	}

	private AssetView addLayer(Context context, Article article, Asset asset, RendererFactory rendererFactory, SignalFactory signalFactory)
	{
		if (asset == null)
		{
			return null;
		}
		AssetView layer = new AssetView(context, asset, rendererFactory.rendererForAsset(article, asset),
				LoadPriority.ContentType.OVERLAY, signalFactory);
		addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_layers.add(layer);
		return layer;
	}

	private void updateDownState()
	{
		if (_downView != null)
		{
			// INVISIBLE rather than GONE keeps the hidden layer laid out at full size.
			_downView.setVisibility((_pressed || _matched) ? View.VISIBLE : View.INVISIBLE);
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

	@Override
	public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type cause)
	{
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only SHOW, HIDE and TOGGLE have an effect here; done is called for every action
				// all the same.
				_bindings.executeVisibilityAction(action);
				delegate.done();
			}
		});
	}

	/**
	 * A holding match binding shows the down image, e.g. on the button of a slideshow's current
	 * state.
	 */
	@Override
	public void handleMatch(MatchOverlayBinding match, final boolean matches)
	{
		_threadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Stored and applied on the UI thread, where the layer visibility is changed.
				_matched = matches;
				updateDownState();
			}
		});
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
		// Sums the layers, e.g. 80000 for the normal and 80000 for the down layer give 160000; the
		// down layer counts even while hidden.
		int estimate = 0;
		for (IContent layer : _layers)
		{
			estimate += layer.getMemoryEstimate(lifecycleState);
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
}
