package ua.raldaria.isadandroid.folioview.gesture;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Interface for handling gesture events.
 * 
 */
public interface OnGestureListener {

	/**
	 * Returning true claims the gesture from this down event onward.
	 */
	boolean onDown(MotionEvent e);

	void onShowPress(MotionEvent e);

	boolean onSingleTapUp(MotionEvent e);

	/**
	 * The gesture detector has been cancelled. For example, this happens when
	 * the finger has been moved too far away from the initial down event. No
	 * code should assume that any subsequent events with the finger will be
	 * part of this gesture and handled appropriately. Your view should perform
	 * a rollback.
	 */
	void onCancel();

	void onLongPress(MotionEvent e);

	/**
	 * Velocities are in pixels per second, e1 is the initial down event and e2 the current move.
	 */
	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	
	/**
	 * Called when the finger lifts.
	 */
	boolean onUp(MotionEvent e);

	/**
	 * For the movable content, this method is called to ask whether
	 * the content can be scrolled for a given delta.
	 * @param delta PX from the current content viewpoint
	 * @return Descriptor of possibilities to scroll the content for given delta.
	 *  
	 * No modification of underlying movable content view-port position should happen.  
	 *  
	 */
	ScrollDescriptor canScroll(Vector2D delta);

	/**
	 * Allow changing the offset for the move event. For example, in the first
	 * event when dragging the left edge.
	 * 
	 * @param delta
	 *            the offset position to start the next event at
	 */
	Vector2D allowScroll(Vector2D delta);

	/**
	 * After the user returns the scroll position, the view should actually
	 * be scrolled (using scrollBy()).
	 * @param position The position where the scroll should go or null if not interested
	 * @param delta Requested scroll delta
	 * @param scrollDesc Scroll response from the underlying movable content that must be taken into account 
	 * @return Actual scroll possible
	 */
	Vector2D doScroll(Vector2D position, Vector2D delta, ScrollDescriptor scrollDesc);
	
	/**
	 * Class describing an attempt to scroll the content
	 */
	class ScrollDescriptor {
		/** How many pixels can be moved for a given delta */
		public Vector2D consumed = new Vector2D(0, 0);
		/** The delta taking into account overscrolling options, i.e. this one must be passed to doScroll() */ 
		public Vector2D delta = new Vector2D(0, 0);
	}
	
	 // Extend Point for clearer semantics
    class Vector2D extends Point {
        /**
         * Components are pixel offsets; y grows downward as in Android view coordinates.
         */
        public Vector2D(int x, int y) {
            super(x, y);
        }

        /**
         * Copies the components so later changes to the source do not affect this vector.
         */
        public Vector2D(Vector2D delta) {
            super(delta.x, delta.y);
        }
    }
    
    /**
     * Simple implementation of the GestureListener. You may extend this class
     * instead of implementing the GestureListener interface yourself.
     */
    class SimpleOnGestureListener implements GestureDetector.OnDoubleTapListener, OnGestureListener {
        
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            return false;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D delta) {
            // Null means no scroll descriptor is offered, so callers must handle a null result.
            return null;
        }

        @Override
        public Vector2D allowScroll(Vector2D offset) {
            // Passes the offset through unchanged, so the move keeps its original start.
            return offset;
        }

        @Override
        public Vector2D doScroll(Vector2D position, Vector2D delta, ScrollDescriptor scrollDesc) {
            // Null signals that no scroll was performed.
            return null;
        }
        
        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onCancel() {
        }

	}
}
