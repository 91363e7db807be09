/*
 * Receives touch events reported from page JavaScript and answers whether the web content can
 * scroll.
 */
package ua.raldaria.isadandroid.webview;

public interface JavascriptEventHandler
{

	public void onJSEvent(String eventType, int scrollableX, int scrollableY, int deltaX, int deltaY, boolean consumed);
	
	// JavaScript Bridge gesture consumption help
	public boolean canScroll(int scrollableX, int scrollableY, int deltaX, int deltaY);

}
