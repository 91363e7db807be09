package ua.raldaria.isadandroid.content;

import android.graphics.Rect;

import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.ExecutionException;

import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.HorizontalJustification;
import ua.raldaria.isadandroid.foliomodel.ScalingBehavior;
import ua.raldaria.isadandroid.foliomodel.VerticalJustification;
import ua.raldaria.isadandroid.image.RefCountedBitmap;
import ua.raldaria.isadandroid.utils.concurrent.PrioritizedTaskScheduler;

/**
 * Turns an asset into a bitmap. Work on the renderer (render, unload) runs through its scheduler,
 * one task at a time per scheduler, in LoadPriority order. The setters a kind of renderer does not
 * use are no-ops.
 */
public abstract class AbstractRenderer {

    private final PrioritizedTaskScheduler<LoadPriority> _scheduler;

    protected AbstractRenderer(PrioritizedTaskScheduler<LoadPriority> scheduler) {
        _scheduler = scheduler;
    }

    /**
     * Runs off the UI thread; the caller owns the returned bitmap's reference.
     */
    public abstract RefCountedBitmap render() throws InterruptedException, ExecutionException;

    /**
     * Queues work on this renderer (a render or an unload) at the given priority.
     */
    public void schedule(Runnable work, LoadPriority priority) {
        // The work becomes a future with a null result, so an exception it throws is caught in the
        // future and not thrown on the scheduler's thread.
        _scheduler.schedule(ListenableFutureTask.create(work, null), priority);
    }

    /**
     * False tells AssetView to render at once, without waiting for a viewport, and that
     * getViewport and setViewport go unused.
     */
    public boolean isViewportScalable() {
        return false;
    }

    public void setScalingFactor(float anchorScale, float bitmapScale) {
    }

    public void setViewport(Rect viewport) {
    }

    /**
     * Null for renderers that are not viewport scalable. AssetView reads it only when
     * isViewportScalable is true.
     */
    public Rect getViewport() {
        return null;
    }

    public void setContentDeclaredSize(Dimension declaredSize) {
    }

    public void setScalingBehavior(ScalingBehavior scalingBehavior) {
    }

    public void setWindowSize(Dimension windowSize) {
    }

    public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
    }

    public void setVerticalJustification(VerticalJustification verticalJustification) {
    }

    /**
     * Frees what the renderer holds between renders (an open document).
     */
    public void unload() {
    }
}
