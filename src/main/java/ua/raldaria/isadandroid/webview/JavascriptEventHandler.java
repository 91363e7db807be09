package ua.raldaria.isadandroid.webview;

/**
 * Receives touch events reported by page JavaScript so the native side can decide who owns the
 * gesture.
 */
public interface JavascriptEventHandler
{

	public void onJSEvent(String pEventType, int l, int t, int ol, int ot, boolean consumed);
	
	// JavaScript Bridge gesture consumption help
	public boolean canScroll(int l, int t, int ol, int ot);

}
