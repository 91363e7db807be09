/*
 * Combines up to three AssetViews into one content. Each layer's ready signal posts a
 * recomputation of the combined ready state; the first move into FULL starts the foreground's
 * fade-in. This view's delegate updates its own state first, then repeats each lifecycle call on
 * every layer's delegate, so each layer loads and unloads itself. Layer type, memory estimate and
 * scaling are fanned out over the same list.
 */
package ua.raldaria.isadandroid.content;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ua.raldaria.isadandroid.content.delegates.ContentLifecycleDelegate;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.folioview.controller.WindowLocation;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * Stacks up to three renderings of one content: a quick background (a thumbnail), the foreground
 * and a viewport rendering drawn over it when zoomed. The foreground fades in over the background
 * once it is ready. Lifecycle calls go to every layer.
 */
public class CrossfadeView extends FrameLayout implements IScalableContent {

    private final AssetView _backgroundView;
    /**
     * Must not be null; updateReadyState reads it without a check.
     */
    private final AssetView _foregroundView;
    private final AssetView _viewportView;
    /**
     * Holds only the non-null layers, in background, foreground, viewport order. This is also the
     * child order, so later layers draw on top.
     */
    private final List<AssetView> _layers = new ArrayList<AssetView>(3);
    private final int _crossfadeDuration;
    private final ContentLifecycleDelegate _lifecycleDelegate;

    private final Signal.Handler<IContent> _layerReadyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent layer) {
            // Posted so the recomputation and any alpha animation run on the UI thread, after the
            // dispatching layer's call has returned.
            post(new Runnable() {
                @Override
                public void run() {
                    updateReadyState();
                }
            });
        }
    };

    /**
     * @param backgroundView    may be null
     * @param viewportView      may be null
     * @param crossfadeDuration milliseconds of the foreground's fade-in; 0 or less shows it at once
     */
    public CrossfadeView(Context context, LoadPriority.ContentType contentType, AssetView backgroundView, AssetView foregroundView,
                         AssetView viewportView, SignalFactory signalFactory, int crossfadeDuration) {
        super(context);
        _backgroundView = backgroundView;
        _foregroundView = foregroundView;
        _viewportView = viewportView;
        _crossfadeDuration = crossfadeDuration;
        // The array fixes the stacking order: background lowest, viewport highest.
        for (AssetView layer : new AssetView[] { backgroundView, foregroundView, viewportView }) {
            if (layer != null) {
                _layers.add(layer);
                addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // One handler is shared by all layers; the dispatched layer is ignored because the
                // state is recomputed from every layer.
                layer.getLifecycleDelegate().addReadyToDisplayHandler(_layerReadyHandler);
            }
        }

        // onLifecycleStateChanged is not overridden, so this view loads nothing itself; only the
        // layers load.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onInView() {
                // The base call runs first, so this view's state and load priority are current
                // before any layer reacts.
                super.onInView();
                for (AssetView layer : _layers) layer.getLifecycleDelegate().onInView();
            }

            @Override
            public void onNear(int direction, WindowLocation updatedLocation) {
                super.onNear(direction, updatedLocation);
                for (AssetView layer : _layers) layer.getLifecycleDelegate().onNear(direction, updatedLocation);
            }

            @Override
            public void onFar(int direction, WindowLocation updatedLocation) {
                super.onFar(direction, updatedLocation);
                for (AssetView layer : _layers) layer.getLifecycleDelegate().onFar(direction, updatedLocation);
            }

            @Override
            public void onOutside() {
                super.onOutside();
                for (AssetView layer : _layers) layer.getLifecycleDelegate().onOutside();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                for (AssetView layer : _layers) layer.getLifecycleDelegate().onExitFar();
            }

            @Override
            public void onFocus() {
                super.onFocus();
                for (AssetView layer : _layers) layer.getLifecycleDelegate().onFocus();
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                for (AssetView layer : _layers) layer.getLifecycleDelegate().onUnfocus();
            }
        };
    }

    /**
     * FULL once the foreground is drawn, PARTIAL while only the background is.
     */
    private void updateReadyState() {
        // The viewport layer is not counted. Example: background FULL and foreground NOT_READY
        // give PARTIAL; a FULL foreground gives FULL whatever the background is.
        IContentLifecycle.ReadyState state = IContentLifecycle.ReadyState.NOT_READY;
        if (_foregroundView.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL) {
            state = IContentLifecycle.ReadyState.FULL;
        } else if (_backgroundView != null && _backgroundView.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL) {
            state = IContentLifecycle.ReadyState.PARTIAL;
        }
        // A fade runs only on entering FULL, as from PARTIAL or NOT_READY. A repeated FULL
        // dispatch does not restart it, but a reload after NOT_READY fades again.
        if (state == IContentLifecycle.ReadyState.FULL && _lifecycleDelegate.getReadyState() != state && _crossfadeDuration > 0) {
            // Alpha is reset to transparent so the animation starts from nothing over the
            // background.
            _foregroundView.setAlpha(0.0f);
            _foregroundView.animate().alpha(1.0f).setDuration(_crossfadeDuration);
        }
        _lifecycleDelegate.setReadyState(state);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType) {
        for (AssetView layer : _layers) {
            layer.setLayerType(layerType);
        }
        return true;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        int estimate = 0;
        // Sums all layers, so a thumbnail background adds its own small bitmap to the foreground's
        // estimate.
        for (AssetView layer : _layers) {
            estimate += layer.getMemoryEstimate(lifecycleState);
        }
        return estimate;
    }

    /**
     * Without a viewport the scale is the one every layer renders at; with one (zooming) only the
     * viewport layer follows it.
     */
    @Override
    public void setScalingFactor(float oldScale, float newScale, Rect viewport, boolean scalingComingFromInteraction) {
        for (AssetView layer : _layers) {
            // With a viewport (zooming), only the viewport layer rescales, so background and
            // foreground keep their bitmaps underneath while it renders.
            if (viewport == null || layer == _viewportView) {
                layer.setScalingFactor(oldScale, newScale, viewport, scalingComingFromInteraction);
            }
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean animated) {
        // Only the viewport layer uses a viewport; without one the call is dropped.
        if (_viewportView != null) {
            _viewportView.setViewportWhenScaled(viewport, animated);
        }
    }
}
