/*
 * Keeps the first child scrolled within the scaled content's bounds, because every position passes
 * through the clamping scrollTo, and scales that child about a focus point by setting its pivot to
 * the top-left corner. Content size comes from the unit grid when a unit size is set, else from
 * the child's own size, times the current scale. Touch input arrives as calls on the inner
 * Gestures object, which the view registers with the injected central listener on attach and
 * removes on detach. Flings and page moves run on the OverScroller, driven by a runnable posted
 * each animation frame. Every resting point ends in onSettled, which reports pages and visible
 * area to the listener and the scalable content.
 */
package ua.raldaria.isadandroid.folioview.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.content.IScalableContent;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureListener;
import ua.raldaria.isadandroid.folioview.gesture.OnGestureListener;

/**
 * Scrolls (and, if enabled, scales) one content view, its first child. The scrollable content is
 * a grid of units (pages): with snapping, a scroll comes to rest on a whole page of its axis and
 * moves one page per fling. Gestures come from the central FolioViewGestureListener; scrolling
 * this view's own axis is taken first, the rest goes on to the views around it.
 */
public class ScrollView2D extends FrameLayout {

    /**
     * NONE lets a drag move both axes; HORIZONTAL or VERTICAL lets it move only that axis, and
     * only when the gesture's first scroll leaned that way.
     */
    public enum SnappingType {
        NONE, HORIZONTAL, VERTICAL
    }

    /**
     * Taps on the view; the rest of the gesture handling is the scroll view's own.
     */
    public static class ScrollView2DGestureListener extends OnGestureListener.SimpleOnGestureListener {
    }

    /**
     * Told about the view's size and where it scrolls, on the UI thread.
     */
    public interface ScrollListener {
        void onSizeChanged(ScrollView2D view, int width, int height);

        void onScrolled(ScrollView2D view);

        /**
         * A scroll came to rest; the pages are those nearest the view's origin.
         */
        void onScrollSettled(ScrollView2D view, int pageX, int pageY);
    }

    /**
     * Filled by the injection in the constructor; onAttachedToWindow needs it non-null.
     */
    @Inject
    FolioViewGestureListener _centralGestureListener;

    private final OverScroller _scroller;
    /**
     * Holds per-gesture state (axis, scrolled, flung) that is reset on each down event.
     */
    private final Gestures _gestures = new Gestures();
    private SnappingType _snappingType = SnappingType.NONE;
    /**
     * Zero means no unit grid: content size falls back to the child's measured size, and the page
     * getters return 0.
     */
    private int _unitWidth = 0;
    private int _unitHeight = 0;
    /**
     * May be fractional; snapToPage treats a partial last unit as a page, so 2.5 units give pages
     * 0 to 2.
     */
    private float _unitsX = 1.0f;
    private float _unitsY = 1.0f;

    private float _scale = 1.0f;
    private float _minScale = 1.0f;
    private float _maxScale = 1.0f;
    private float _defaultScale = 1.0f;
    /**
     * Saved by onScaleBegin so onScaleEnd can report one change from start to end of the whole
     * pinch.
     */
    private float _scaleAtGestureStart = 1.0f;
    private boolean _scalingEnabled = false;
    private boolean _scrollingEnabled = true;
    private boolean _doubletapEnabled = true;

    private ScrollView2DGestureListener _gestureListener = null;
    private ScrollListener _scrollListener = null;

    public ScrollView2D(Context context) {
        super(context);
        // Injection runs before anything else so the central listener is ready by the time the
        // view is attached.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _scroller = new OverScroller(context);
    }

    // <editor-fold desc="Configuration">
    /**
     * The content is unitsX units of unitWidth wide and unitsY units of unitHeight high (at scale
     * 1); with snapping the units are the pages.
     */
    public void setDimensionsOfScrollableContent(SnappingType snappingType, int unitWidth, float unitsX, int unitHeight, float unitsY) {
        _snappingType = snappingType;
        _unitWidth = unitWidth;
        _unitsX = unitsX;
        _unitHeight = unitHeight;
        _unitsY = unitsY;
        // Re-clamps the current position against the new content size, which may have shrunk.
        scrollTo(getScrollX(), getScrollY());
    }

    public void setGestureListener(ScrollView2DGestureListener gestureListener) {
        _gestureListener = gestureListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        _scrollListener = scrollListener;
    }

    public void setScrollingEnabled(boolean enabled) {
        _scrollingEnabled = enabled;
    }

    public void setScalingEnabled(boolean enabled) {
        _scalingEnabled = enabled;
    }

    public void setDoubletapEnabled(boolean enabled) {
        _doubletapEnabled = enabled;
    }

    /**
     * @param applyDefault whether the content takes the default scale now
     */
    public void setScalingLimits(float minScale, float maxScale, float defaultScale, boolean applyDefault) {
        _minScale = minScale;
        _maxScale = maxScale;
        _defaultScale = defaultScale;
        if (applyDefault) {
            setScaleToDefault();
        }
    }

    public View getContentView() {
        // Only the first child is scrolled and scaled; any further children are ignored here.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
    // </editor-fold>

    // <editor-fold desc="Scale and scroll">
    public void setScaleToDefault() {
        setScale(_defaultScale, 0, 0);
    }

    /**
     * Scales the content about the point (in view coordinates), which stays where it is.
     */
    private void setScale(float scale, float focusX, float focusY) {
        final float oldScale = _scale;
        _scale = scale;
        View content = getContentView();
        if (content != null) {
            content.setPivotX(0);
            content.setPivotY(0);
            content.setScaleX(scale);
            content.setScaleY(scale);
        }
        // The content point under the focus, (scroll + focus) / oldScale, is kept under the focus
        // at the new scale: scrollX 100, focusX 200, scale 1 to 2 gives (300 / 1) * 2 - 200 = 400,
        // so content x 300 stays at view x 200, subject to clamping.
        scrollTo(Math.round((getScrollX() + focusX) / oldScale * scale - focusX),
                Math.round((getScrollY() + focusY) / oldScale * scale - focusY));
    }

    private int contentWidth() {
        View content = getContentView();
        // For example, unitWidth 800, unitsX 2.5 and scale 2 give 800 * 2.5 * 2 = 4000 pixels.
        float width = _unitWidth > 0 ? _unitWidth * _unitsX : (content != null ? content.getWidth() : 0);
        return Math.round(width * _scale);
    }

    private int contentHeight() {
        View content = getContentView();
        float height = _unitHeight > 0 ? _unitHeight * _unitsY : (content != null ? content.getHeight() : 0);
        return Math.round(height * _scale);
    }

    private int maxScrollX() {
        // Content narrower than the view gives 0, which pins the scroll at the left edge.
        return Math.max(0, contentWidth() - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, contentHeight() - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Each position change, including scrollBy and the animation steps, is clamped here to 0
        // through the maximum scroll.
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
    }

    /**
     * Scrolls to a position in scaled content pixels.
     */
    public void scrollToScaledPosition(int x, int y) {
        // The position is already in scaled pixels, so it is only clamped like any other scroll.
        scrollTo(x, y);
    }

    /**
     * Shows the page at once or scrolls there; the move ends in onScrollSettled.
     */
    public void scrollToPage(int pageX, int pageY, boolean animate) {
        // A page's origin in scaled pixels: page 2 of 800-pixel units at scale 1.5 starts at 2400.
        int x = Math.round(pageX * _unitWidth * _scale);
        int y = Math.round(pageY * _unitHeight * _scale);
        // Stops any running fling or page move so the new target replaces it.
        _scroller.forceFinished(true);
        if (animate) {
            // A 300 ms move from the current position; _animationStep applies it frame by frame
            // and settles at the end.
            _scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), 300);
            postOnAnimation(_animationStep);
        } else {
            scrollTo(x, y);
            // Without animation the view is at rest at once, so it settles right away.
            onSettled();
        }
    }

    /**
     * Ends a running fling or page move where it would have ended.
     */
    public void finishAnimation() {
        // With no animation running nothing happens, so onSettled is not called twice.
        if (!_scroller.isFinished()) {
            _scroller.abortAnimation();
            scrollTo(_scroller.getFinalX(), _scroller.getFinalY());
            onSettled();
        }
    }

    public int getCurrentPageX() {
        // Rounds to the nearest page: scrollX 1300 with 800-pixel units at scale 1 gives 1.625, so
        // page 2.
        return _unitWidth > 0 ? Math.round(getScrollX() / (_unitWidth * _scale)) : 0;
    }

    public int getCurrentPageY() {
        return _unitHeight > 0 ? Math.round(getScrollY() / (_unitHeight * _scale)) : 0;
    }

    private final Runnable _animationStep = new Runnable() {
        @Override
        public void run() {
            // Moves one step and reposts itself while the scroller still runs; once it is finished
            // the view goes to the final position and settles.
            if (_scroller.computeScrollOffset()) {
                scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
                postOnAnimation(this);
            } else if (_scroller.isFinished()) {
                scrollTo(_scroller.getFinalX(), _scroller.getFinalY());
                onSettled();
            }
        }
    };

    private void snapToPage(int pageX, int pageY) {
        // Pages are clamped to 0 through ceil(units) - 1 so a fling past the last page stops on
        // it.
        int lastX = Math.max(0, (int) Math.ceil(_unitsX) - 1);
        int lastY = Math.max(0, (int) Math.ceil(_unitsY) - 1);
        scrollToPage(Math.max(0, Math.min(pageX, lastX)), Math.max(0, Math.min(pageY, lastY)), true);
    }

    /**
     * The content that scales learns the part of it now visible.
     */
    private void onSettled() {
        View content = getContentView();
        // The visible area is reported only when scaling is enabled and the child implements
        // IScalableContent.
        if (content instanceof IScalableContent && _scalingEnabled) {
            Rect viewport = new Rect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
            ((IScalableContent) content).setViewportWhenScaled(viewport, false);
        }
        if (_scrollListener != null) {
            // Pages come from the rounding getters, so a position between pages reports the nearer
            // one.
            _scrollListener.onScrollSettled(this, getCurrentPageX(), getCurrentPageY());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (_scrollListener != null) {
            // Fires for each position change, including every frame of a fling or page move.
            _scrollListener.onScrolled(this);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // told after the layout pass, so the listener may change the content's layout
        post(new Runnable() {
            @Override
            public void run() {
                if (_scrollListener != null) {
                    _scrollListener.onSizeChanged(ScrollView2D.this, w, h);
                }
            }
        });
    }
    // </editor-fold>

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is keyed by this view; removal happens before super on detach.
        _centralGestureListener.addListener(this, _gestures);
    }

    @Override
    protected void onDetachedFromWindow() {
        _centralGestureListener.removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * This view's part of the central gestures.
     */
    private class Gestures extends OnGestureListener.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        // the axis a snapping view follows in this gesture; 0 until the first scroll decides it
        private int _axis = 0;
        /**
         * Set only when doScroll actually moved the view; onFling and onUp do nothing for a
         * gesture this view never scrolled.
         */
        private boolean _scrolled = false;
        /**
         * Keeps onUp from settling again after onFling has already started a snap or fling.
         */
        private boolean _flung = false;

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any fling, and returning false leaves the down event to other
            // listeners.
            _scroller.forceFinished(true);
            _axis = 0;
            _scrolled = false;
            _flung = false;
            return false;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D delta) {
            if (!_scrollingEnabled) {
                return null;
            }
            if (_axis == 0) {
                // The larger component decides, ties going to horizontal (1); vertical is 2.
                _axis = Math.abs(delta.x) >= Math.abs(delta.y) ? 1 : 2;
            }
            ScrollDescriptor desc = new ScrollDescriptor();
            boolean takesX = _snappingType == SnappingType.NONE || (_snappingType == SnappingType.HORIZONTAL && _axis == 1);
            boolean takesY = _snappingType == SnappingType.NONE || (_snappingType == SnappingType.VERTICAL && _axis == 2);
            if (takesX) {
                // Consumes only what fits: scrollX 950, maximum 1000 and delta 80 give 50; the
                // other 30 is left unconsumed.
                desc.consumed.x = Math.max(0, Math.min(getScrollX() + delta.x, maxScrollX())) - getScrollX();
            }
            if (takesY) {
                desc.consumed.y = Math.max(0, Math.min(getScrollY() + delta.y, maxScrollY())) - getScrollY();
            }
            // The delta is copied, so later changes to the caller's vector don't reach the
            // descriptor.
            desc.delta = new Vector2D(delta);
            return desc;
        }

        @Override
        public Vector2D doScroll(Vector2D position, Vector2D delta, ScrollDescriptor scrollDesc) {
            // A zero consumption leaves _scrolled false, so the fling and release handling skip
            // this view.
            if (scrollDesc.consumed.x != 0 || scrollDesc.consumed.y != 0) {
                _scrolled = true;
                scrollBy(scrollDesc.consumed.x, scrollDesc.consumed.y);
            }
            return scrollDesc.consumed;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!_scrolled) {
                return false;
            }
            _flung = true;
            if (_snappingType == SnappingType.HORIZONTAL) {
                // Floors to the page whose start is at or left of the view; negative velocity goes
                // one further. scrollX 1000 with 800-pixel units gives page 1, so 2 for negative
                // velocity, else 1.
                int page = (int) Math.floor(getScrollX() / (_unitWidth * _scale));
                snapToPage(velocityX < 0 ? page + 1 : page, getCurrentPageY());
            } else if (_snappingType == SnappingType.VERTICAL) {
                int page = (int) Math.floor(getScrollY() / (_unitHeight * _scale));
                snapToPage(getCurrentPageX(), velocityY < 0 ? page + 1 : page);
            } else {
                // Velocities are negated because content scrolls opposite to the finger; bounds
                // keep the fling inside the content.
                _scroller.fling(getScrollX(), getScrollY(), -(int) velocityX, -(int) velocityY, 0, maxScrollX(), 0, maxScrollY());
                postOnAnimation(_animationStep);
            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            // A drag released without a fling settles in place when free, or snaps to the nearest
            // page by rounding.
            if (_scrolled && !_flung) {
                if (_snappingType == SnappingType.NONE) {
                    onSettled();
                } else {
                    snapToPage(getCurrentPageX(), getCurrentPageY());
                }
            }
            return false;
        }

        @Override
        public void onCancel() {
            // A cancel is handled like a release; onUp never reads its event, so null is passed.
            onUp(null);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return _gestureListener != null && _gestureListener.onSingleTapConfirmed(e);
        }

        /**
         * The gesture listener first; else, when enabled, a double tap zooms in fully or back out.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (_gestureListener != null && _gestureListener.onDoubleTap(e)) {
                return true;
            }
            if (_doubletapEnabled && _scalingEnabled) {
                float oldScale = _scale;
                // Above the minimum it zooms back out to the minimum, otherwise in to the maximum,
                // about the view's centre.
                setScale(_scale > _minScale ? _minScale : _maxScale, getWidth() / 2f, getHeight() / 2f);
                notifyScaled(oldScale);
                return true;
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            _scaleAtGestureStart = _scale;
            // Returning false makes ScaleGestureDetector ignore the rest of the pinch when scaling
            // is disabled.
            return _scalingEnabled;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            int[] location = new int[2];
            // The detector's focus is in screen coordinates; subtracting the view's screen
            // position turns it into view coordinates.
            getLocationOnScreen(location);
            // Clamped to the limits: scale 2, factor 1.5 and maximum 2.5 give 2.5, not 3.
            float scale = Math.max(_minScale, Math.min(_maxScale, _scale * detector.getScaleFactor()));
            setScale(scale, detector.getFocusX() - location[0], detector.getFocusY() - location[1]);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Reports the whole pinch as one change, from the scale saved at its start.
            notifyScaled(_scaleAtGestureStart);
        }
    }

    /**
     * The scaling content learns its new scale and the part of it now visible.
     */
    private void notifyScaled(float oldScale) {
        // The viewport is in scaled content pixels: the scroll position and the view's size.
        View content = getContentView();
        if (content instanceof IScalableContent) {
            Rect viewport = new Rect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
            ((IScalableContent) content).setScalingFactor(oldScale, _scale, viewport, true);
        }
    }
}
