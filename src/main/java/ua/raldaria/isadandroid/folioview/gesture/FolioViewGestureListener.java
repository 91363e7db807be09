package ua.raldaria.isadandroid.folioview.gesture;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.webview.DpsAbstractWebView;

/**
 * Hands the gestures the central FolioViewGestureDetector recognizes to the views that registered
 * an OnGestureListener (pagers, scroll views, web views). A gesture goes to the registered views
 * under its down point, innermost first: a scroll is offered to each in turn and what one does not
 * consume goes on to the next; a tap goes to the first that handles it. Coordinates are raw
 * (screen) coordinates.
 */
@Singleton
public class FolioViewGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener {

    private final Map<View, OnGestureListener> _listeners = new WeakHashMap<View, OnGestureListener>();
    private final List<OnGestureListener> _chain = new ArrayList<OnGestureListener>();
    private final List<OnGestureListener> _scrolled = new ArrayList<OnGestureListener>();
    private ScaleGestureDetector.OnScaleGestureListener _scaleTarget = null;
    private float _remainderX, _remainderY;

    @Inject
    public FolioViewGestureListener() {
    }

    /**
     * Registers the listener of a view; the view is held weakly.
     */
    public void addListener(View view, OnGestureListener listener) {
        _listeners.put(view, listener);
    }

    public void removeListener(View view) {
        _listeners.remove(view);
    }

    /**
     * The registered views under the point, innermost (deepest in the view tree) first.
     */
    private List<View> viewsAt(float x, float y) {
        final List<View> views = new ArrayList<View>();
        final Rect rect = new Rect();
        final int[] onScreen = new int[2];
        final int[] inWindow = new int[2];
        for (View view : new ArrayList<View>(_listeners.keySet())) {
            if (view.getWindowToken() == null || !isActingVisible(view) || !view.getGlobalVisibleRect(rect)) {
                continue;
            }
            view.getLocationOnScreen(onScreen);
            view.getLocationInWindow(inWindow);
            rect.offset(onScreen[0] - inWindow[0], onScreen[1] - inWindow[1]);
            if (rect.contains((int) x, (int) y)) {
                views.add(view);
            }
        }
        Collections.sort(views, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return depth(b) - depth(a);
            }
        });
        return views;
    }

    /**
     * A view counts unless it is gone, an ancestor is not visible or it says it is not acting
     * visible. An invisible view itself still counts (a web view waiting for a tap to load).
     */
    private static boolean isActingVisible(View view) {
        if (view.getVisibility() == View.GONE
                || (view instanceof VisibilityOverrider && !((VisibilityOverrider) view).actingVisible())) {
            return false;
        }
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (((View) p).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private static int depth(View view) {
        int depth = 0;
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            depth++;
        }
        return depth;
    }

    /**
     * True when the innermost view at the point is a shown web view that takes touches itself: its
     * page gets the gesture first and hands it to the central detector when it does not use it.
     */
    boolean isInteractiveWebViewAt(float x, float y) {
        List<View> views = viewsAt(x, y);
        if (!views.isEmpty() && views.get(0) instanceof DpsAbstractWebView) {
            DpsAbstractWebView webView = (DpsAbstractWebView) views.get(0);
            return webView.getVisibility() == View.VISIBLE && webView.isUserInteractionEnabled();
        }
        return false;
    }

    boolean isScaling() {
        return _scaleTarget != null;
    }

    // <editor-fold desc="GestureDetector callbacks">
    @Override
    public boolean onDown(MotionEvent e) {
        _chain.clear();
        _scrolled.clear();
        _remainderX = _remainderY = 0;
        for (View view : viewsAt(e.getX(), e.getY())) {
            _chain.add(_listeners.get(view));
        }
        DpsLog.v(DpsLogCategory.GESTURE, "onDown (%f, %f): %d listeners", e.getX(), e.getY(), _chain.size());
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_chain)) {
            listener.onDown(e);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_chain)) {
            listener.onShowPress(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_chain)) {
            if (listener.onSingleTapUp(e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The distances are Android's: the last position minus the current one, i.e. how far the
     * content should scroll.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (_scaleTarget != null) {
            return false;
        }
        _remainderX += distanceX;
        _remainderY += distanceY;
        OnGestureListener.Vector2D delta = new OnGestureListener.Vector2D((int) _remainderX, (int) _remainderY);
        _remainderX -= delta.x;
        _remainderY -= delta.y;
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_chain)) {
            if (delta.x == 0 && delta.y == 0) {
                break;
            }
            OnGestureListener.Vector2D allowed = listener.allowScroll(new OnGestureListener.Vector2D(delta));
            if (allowed == null) {
                continue;
            }
            OnGestureListener.ScrollDescriptor desc = listener.canScroll(allowed);
            if (desc == null) {
                continue;
            }
            OnGestureListener.Vector2D consumed = listener.doScroll(null, desc.delta, desc);
            if (consumed != null && (consumed.x != 0 || consumed.y != 0)) {
                delta.x -= consumed.x;
                delta.y -= consumed.y;
                if (!_scrolled.contains(listener)) {
                    _scrolled.add(listener);
                }
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_chain)) {
            listener.onLongPress(e);
        }
    }

    /**
     * Goes to the listeners that scrolled in this gesture, innermost first.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_scrolled)) {
            if (listener.onFling(e1, e2, velocityX, velocityY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_chain)) {
            if (listener instanceof GestureDetector.OnDoubleTapListener
                    && ((GestureDetector.OnDoubleTapListener) listener).onSingleTapConfirmed(e)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_chain)) {
            if (listener instanceof GestureDetector.OnDoubleTapListener
                    && ((GestureDetector.OnDoubleTapListener) listener).onDoubleTap(e)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
    // </editor-fold>

    /**
     * The end of a gesture (the finger lifted), after any fling. The gesture's listeners stay
     * until the next down: a tap is confirmed after the finger lifted.
     */
    void onUp(MotionEvent e) {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_chain)) {
            listener.onUp(e);
        }
    }

    void onCancel() {
        for (OnGestureListener listener : new ArrayList<OnGestureListener>(_chain)) {
            listener.onCancel();
        }
    }

    // <editor-fold desc="Scale callbacks">
    /**
     * A pinch goes to the innermost listener of the gesture that takes scale gestures and accepts
     * this one.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        _scaleTarget = null;
        for (OnGestureListener listener : _chain) {
            if (listener instanceof ScaleGestureDetector.OnScaleGestureListener
                    && ((ScaleGestureDetector.OnScaleGestureListener) listener).onScaleBegin(detector)) {
                _scaleTarget = (ScaleGestureDetector.OnScaleGestureListener) listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return _scaleTarget != null && _scaleTarget.onScale(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (_scaleTarget != null) {
            _scaleTarget.onScaleEnd(detector);
            _scaleTarget = null;
        }
    }
    // </editor-fold>
}
