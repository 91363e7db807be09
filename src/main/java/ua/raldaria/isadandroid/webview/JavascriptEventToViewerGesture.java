/*
 * Turns touch events reported from page JavaScript into a choice of who handles the gesture, the
 * web view or the central gesture detector. A move the page consumed, or one the content can
 * scroll, goes to the web view. Otherwise stored native down, move and up events are replayed to
 * the central detector on the main thread. When the touch ends, the stored events are either
 * replayed or sent as a cancel so the detector resets.
 */
package ua.raldaria.isadandroid.webview;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureDetector;

public class JavascriptEventToViewerGesture implements JavascriptEventHandler {

	@Inject
	FolioViewGestureDetector _centralGestureDetector;

	private final DpsAbstractWebView _webView;
	
	public JavascriptEventToViewerGesture(DpsAbstractWebView webView) {
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_webView = webView;
	}
	
	public void onJSEvent(String eventType, int scrollableX, int scrollableY, int deltaX, int deltaY,
			final boolean consumed) {
		if( "touchstart".equals(eventType) ) {
			DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
			// Only on that one API level is the web view told its down event was returned.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				_webView.setDownReturned(true);
			}
		}
		
		if( "touchmove".equals(eventType) )
		{
			DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s", consumed);
			
			if (consumed || canScroll(scrollableX, scrollableY, deltaX, deltaY)) {
				DpsLog.d(DpsLogCategory.WEBVIEW, "Setting target to WEBVIEW based on touchmove event from JS.");
				_webView.setGestureTarget(GestureTarget.WEBVIEW);
			}
			
			// JS did not consume the move and no target has been chosen yet
			if( !consumed && _webView.getGestureTarget() == GestureTarget.UNKNOWN )
			{
				// Posted so the replay runs on the main thread, where the view's stored events and
				// the detector are used.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MotionEvent down = _webView.retrieveLatestDownEventForConsumption();
						// If the detector no longer reports handling the pointer, nothing is sent
						// and the web view keeps the gesture.
						if (_centralGestureDetector.isDpsHandlingPointer())
						{
							DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");
							_webView.setGestureTarget(GestureTarget.CENTRAL);
							// Send down
							if (down != null) {
								// Moves the event to its screen coordinates, so the central
								// detector gets raw positions, not positions relative to the web
								// view.
								down.setLocation(down.getRawX(), down.getRawY());
								DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
										down.hashCode(), down.getAction(), down.getX(), down.getY(), down.getRawX(), down.getRawY());
								_centralGestureDetector.onTouchEvent(down);
								down.recycle();
							}
							// Send move
							MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, _webView.getLatestX(), _webView.getLatestY(), 0);
							DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
									move.hashCode(), move.getAction(), move.getX(), move.getY(), move.getRawX(), move.getRawY());
							_centralGestureDetector.onTouchEvent(move);
							// The cancel goes to the web view's own event consumer.
							MotionEvent cancel = MotionEvent.obtain(move);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							_webView.consumeTouchEvent(cancel);
							cancel.recycle();
							
							move.recycle();
						} else {
							DpsLog.d(DpsLogCategory.JS_BRIDGE, "WAS going to send move to central, but am too late.");
						}
					}
				});
			}
		}
		else if( "touchend".equals(eventType) || "touchcancel".equals(eventType) || "touchleave".equals(eventType) )
		{
			DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchend so resetting. consumed? %s", consumed);
			
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {

					// Replays the stored down and up to the central detector when the page did not
					// consume the touch and the web view was not chosen. The second post runs the
					// replay in a later pass of the main loop, after anything already queued.
					if (! consumed && _webView.getGestureTarget() != GestureTarget.WEBVIEW)
					{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// Down
								MotionEvent down = _webView.retrieveLatestDownEventForConsumption();
								if (down != null) {
									_centralGestureDetector.onTouchEvent(down);
									down.recycle();
								}
								// Up
								MotionEvent up = _webView.retrieveLatestUpEventForConsumption();
								if (up != null) {
									_centralGestureDetector.onTouchEvent(up);
									up.recycle();
								}
							}
						});
						
					}
					else // normal cleanup
					{
						MotionEvent latestUpEvent = _webView.retrieveLatestUpEventForConsumption();
						if( latestUpEvent != null )
						{
							// The stored up event is sent as a cancel, so the central detector
							// resets without acting on a tap or release.
							latestUpEvent.setAction(MotionEvent.ACTION_CANCEL);
							DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
									latestUpEvent.hashCode(), latestUpEvent.getAction(), latestUpEvent.getX(), latestUpEvent.getY(), latestUpEvent.getRawX(), latestUpEvent.getRawY());
							_centralGestureDetector.onTouchEvent(latestUpEvent);
						}
					}
				}
			});
		}
	}

	// True when the move is mostly horizontal and the web view can scroll in x,
	// or mostly vertical and it can scroll in y.
	public boolean canScroll(int scrollableX, int scrollableY, int deltaX, int deltaY) {

		// Integer division, so deltaY 3 and deltaX 2 gives slope 1 (vertical wins); deltaX 0
		// counts as fully vertical.
		final int slope = (deltaX != 0) ? Math.abs(deltaY / deltaX) : Integer.MAX_VALUE;

		// For example deltaX -5 and deltaY 1 give slope 0, so the horizontal branch applies and
		// deltaX > 0 fails, giving false; only positive deltas count.
		return (slope >= 1 && _webView.isOffsetY() && scrollableY > 0 && deltaY > 0)
				|| (slope < 1 && _webView.isOffsetX() && scrollableX > 0 && deltaX > 0);
	}
}
