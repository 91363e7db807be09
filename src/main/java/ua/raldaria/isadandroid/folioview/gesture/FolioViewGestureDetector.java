package ua.raldaria.isadandroid.folioview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;

/**
 * The folio view's central gesture recognizer. FolioActivity hands it every touch event of its
 * window; it recognizes taps, scrolls, flings and pinches in raw (screen) coordinates and passes
 * them to the FolioViewGestureListener. A gesture that starts on an interactive web view is left
 * to the page until the web view hands it over through onTouchEvent (a new down event).
 */
@Singleton
public class FolioViewGestureDetector {

    private final FolioViewGestureListener _listener;
    private GestureDetector _gestureDetector = null;
    private ScaleGestureDetector _scaleDetector = null;

    private boolean _handlingPointer = false;
    private boolean _deferred = false;
    private boolean _inGesture = false;

    @Inject
    public FolioViewGestureDetector(FolioViewGestureListener listener) {
        _listener = listener;
    }

    /**
     * Every event of the activity's window: tracks whether a pointer is down and recognizes the
     * gesture unless a web view has it.
     */
    public void onActivityTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            _handlingPointer = true;
            _deferred = _listener.isInteractiveWebViewAt(event.getRawX(), event.getRawY());
        }
        if (!_deferred) {
            onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            _handlingPointer = false;
            _deferred = false;
        }
    }

    /**
     * Recognizes the event as part of the central gesture; a down event starts a new gesture (a web
     * view handing its gesture over). Raw coordinates are used.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (_gestureDetector == null) {
            _gestureDetector = new GestureDetector(MainApplication.getAppContext(), _listener);
            _gestureDetector.setOnDoubleTapListener(_listener);
            _scaleDetector = new ScaleGestureDetector(MainApplication.getAppContext(), _listener);
        }
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            _deferred = false;
            _inGesture = true;
        } else if (!_inGesture) {
            // an up or move of a gesture that already ended
            return false;
        }

        MotionEvent rawEvent = MotionEvent.obtain(event);
        rawEvent.setLocation(event.getRawX(), event.getRawY());
        _scaleDetector.onTouchEvent(rawEvent);
        _gestureDetector.onTouchEvent(rawEvent);
        if (action == MotionEvent.ACTION_UP) {
            _inGesture = false;
            _listener.onUp(rawEvent);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            _inGesture = false;
            _listener.onCancel();
        }
        rawEvent.recycle();
        return true;
    }

    /**
     * True while a pointer is down on the activity's window.
     */
    public boolean isDpsHandlingPointer() {
        return _handlingPointer;
    }

    public boolean isScaling() {
        return _listener.isScaling();
    }
}
