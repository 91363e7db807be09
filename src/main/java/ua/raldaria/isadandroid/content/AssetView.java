/*
 * Renders the asset's bitmap off the UI thread and draws it. Lifecycle changes from the delegate
 * call updateLoad. startLoad bumps a generation counter and schedules a render through the
 * renderer, which skips itself if it has been superseded. The result is posted back to the main
 * thread, where onLoaded releases stale results or swaps in the new bitmap and marks the content
 * FULL. unload bumps the generation so in-flight results are dropped, releases the bitmap, and
 * queues the renderer's own unload behind pending work.
 */
package ua.raldaria.isadandroid.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.content.delegates.ContentLifecycleDelegate;
import ua.raldaria.isadandroid.content.delegates.IContentLifecycle;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Asset;
import ua.raldaria.isadandroid.foliomodel.PdfAsset;
import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * Draws one asset's bitmap, stretched over the view. The bitmap is rendered while the content is
 * IN_VIEW, NEAR or FAR and released when it goes OUTSIDE. A viewport renderer draws only the
 * visible part at the current scale, so it renders once a viewport has been set.
 */
public class AssetView extends View implements IScalableContent {

    /**
     * onLoaded is posted here, so the fields it touches are only written on the main looper.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected final Asset _asset;
    protected final AbstractRenderer _renderer;
    /**
     * Its hook passes false to updateLoad, so a state change such as NEAR to IN_VIEW with a bitmap
     * already held starts no new render.
     */
    private final ContentLifecycleDelegate _lifecycleDelegate;
    /**
     * The filter flag smooths the bitmap as it is stretched into _dst.
     */
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused by onDraw on every frame instead of allocating a rectangle per draw.
     */
    private final Rect _dst = new Rect();

    // UI thread state; _generation is read by the render task to drop stale work
    private volatile int _generation = 0;
    private boolean _loading = false;
    /**
     * This view owns one reference, released when the bitmap is replaced or unloaded.
     */
    private RefCountedBitmap _bitmap = null;
    /**
     * The viewport and scale the current bitmap was rendered with, captured in startLoad, so
     * onDraw places it correctly even after _scale has moved on.
     */
    private Rect _bitmapViewport = null;
    private float _bitmapScale = 1.0f;
    private float _scale = 1.0f;
    /**
     * A viewport renderer renders nothing until setViewportWhenScaled has given it a non-empty
     * viewport.
     */
    private boolean _viewportSet = false;

    public AssetView(Context context, Asset asset, AbstractRenderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        super(context);
        _asset = asset;
        _renderer = renderer;
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            protected void onLifecycleStateChanged(LifecycleState oldState, LifecycleState newState) {
                updateLoad(false);
            }
        };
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
        setLayerType(layerType, null);
        return true;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // OUTSIDE counts as zero because unload has released the bitmap.
        if (lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || _asset == null) {
            return 0;
        }
        if (_renderer.isViewportScalable()) {
            Rect viewport = _renderer.getViewport();
            // Four bytes per pixel of the viewport, for example 1024 x 768 x 4 = 3,145,728.
            return _viewportSet && viewport != null ? viewport.width() * viewport.height() * 4 : 0;
        }
        // Only a PDF renders at the current scale, for example a 600 x 800 page at scale 2 gives
        // 1200 x 1600 x 4 = 7,680,000.
        float scale = (_asset instanceof PdfAsset) ? _scale : 1.0f;
        return (int) (_asset.size.width * scale * _asset.size.height * scale * 4);
    }

    @Override
    public void setScalingFactor(float oldScale, float newScale, Rect viewport, boolean scalingComingFromInteraction) {
        // Compared before the field is overwritten, so a repeated scale does not re-render a PDF.
        boolean changed = newScale != _scale;
        _scale = newScale;
        _renderer.setScalingFactor(newScale, newScale);
        // A viewport renderer re-renders through the viewport path. A PDF re-renders only on a
        // real scale change. Other assets ignore the scale.
        if (viewport != null && _renderer.isViewportScalable()) {
            setViewportWhenScaled(viewport, false);
        } else if (changed && _asset instanceof PdfAsset) {
            updateLoad(true);
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean animated) {
        // A null or empty viewport is ignored, so a zero-area render is never started.
        if (_renderer.isViewportScalable() && viewport != null && !viewport.isEmpty()) {
            _renderer.setViewport(viewport);
            _viewportSet = true;
            updateLoad(true);
        }
    }

    /**
     * Starts a render when the content is loaded and has no bitmap (or must render again),
     * releases the bitmap when it is OUTSIDE.
     */
    private void updateLoad(boolean renderAgain) {
        if (_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.OUTSIDE) {
            unload();
        } else if ((_bitmap == null && !_loading) || (renderAgain && (_bitmap != null || _loading))) {
            if (!_renderer.isViewportScalable() || _viewportSet) {
                startLoad();
            }
        }
    }

    private void startLoad() {
        // Incremented before capture, so every earlier task and result now mismatches.
        final int generation = ++_generation;
        // A copy, so later setViewport calls cannot change the rect recorded for this result.
        final Rect viewport = _renderer.isViewportScalable() ? new Rect(_renderer.getViewport()) : null;
        final float scale = _scale;
        // Stays true until a matching onLoaded or an unload, which keeps updateLoad from starting
        // duplicate renders.
        _loading = true;
        _renderer.schedule(new Runnable() {
            @Override
            public void run() {
                // A task superseded before it ran skips its render; _generation is volatile so
                // this worker sees the UI thread's increment.
                if (generation != _generation) {
                    return;
                }
                RefCountedBitmap bitmap = null;
                boolean outOfMemory = false;
                try {
                    bitmap = _renderer.render();
                } catch (OutOfMemoryError e) {
                    outOfMemory = true;
                } catch (Exception e) {
                    DpsLog.w(DpsLogCategory.RENDERER, e, "Render failed: %s", _renderer);
                }
                final RefCountedBitmap result = bitmap;
                final boolean oom = outOfMemory;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(generation, result, viewport, scale, oom);
                    }
                });
            }
        }, _lifecycleDelegate.getLoadPriority());
    }

    private void onLoaded(int generation, RefCountedBitmap bitmap, Rect viewport, float scale, boolean outOfMemory) {
        // A stale result is owned by no one else, so its bitmap is released here.
        if (generation != _generation) {
            if (bitmap != null) {
                bitmap.release();
            }
            return;
        }
        _loading = false;
        if (outOfMemory) {
            MainApplication.getApplication().getApplicationGraph().get(MemoryManager.class)
                    .onOutOfMemory(this, _lifecycleDelegate.getLifecycleState());
        }
        // A failed render keeps any previous bitmap and ready state; with _loading cleared, a
        // later updateLoad may retry.
        if (bitmap == null) {
            return;
        }
        // The old reference is released before being replaced.
        if (_bitmap != null) {
            _bitmap.release();
        }
        _bitmap = bitmap;
        _bitmapViewport = viewport;
        _bitmapScale = scale;
        invalidate();
        // Dispatches the ready signal only if the state was not already FULL.
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    private void unload() {
        // Makes queued renders skip and posted results release their bitmaps.
        _generation++;
        _loading = false;
        if (_bitmap != null) {
            _bitmap.release();
            _bitmap = null;
            invalidate();
        }
        // the renderer's document is released on its own queue, after any render still running
        _renderer.schedule(new Runnable() {
            @Override
            public void run() {
                _renderer.unload();
            }
        }, _lifecycleDelegate.getLoadPriority());
        // Returns to NOT_READY so listeners such as CrossfadeView recompute.
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NOT_READY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_bitmap == null || _bitmap.getBitmap() == null) {
            return;
        }
        if (_bitmapViewport != null && !_bitmapViewport.isEmpty() && _asset != null) {
            // the viewport is in pixels of the page at the render scale
            float factor = getWidth() / (_asset.size.width * _bitmapScale);
            _dst.set(Math.round(_bitmapViewport.left * factor), Math.round(_bitmapViewport.top * factor),
                    Math.round(_bitmapViewport.right * factor), Math.round(_bitmapViewport.bottom * factor));
        } else {
            // A full rendering is stretched over the whole view.
            _dst.set(0, 0, getWidth(), getHeight());
        }
        // A null source rect draws the whole bitmap.
        canvas.drawBitmap(_bitmap.getBitmap(), null, _dst, _paint);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", " + _renderer;
    }
}
