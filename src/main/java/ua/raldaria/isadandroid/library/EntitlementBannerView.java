/*
 * A WebView that shows a bundled HTML banner page and links its scripts to native code through a
 * JavaScript bridge. The constructor injects WebViewUtils from the application graph and applies
 * the viewer configuration. onFinishInflate then installs the bridge, loads the page, hides
 * scrollbars and disables long presses. onTouchEvent drops move and scroll events so the banner
 * does not scroll.
 */
package ua.raldaria.isadandroid.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.jsapi.LibraryApiMediator;
import ua.raldaria.isadandroid.web.DpsWebChromeClient;
import ua.raldaria.isadandroid.web.WebViewUtils;

public class EntitlementBannerView extends WebView
{
	@Inject WebViewUtils _webViewUtils;

	public EntitlementBannerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

		// Depends on the inject call just above; without it _webViewUtils would still be null
		// here.
		_webViewUtils.applyViewerConfig(this);
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onFinishInflate() 
	{
		// The bridge is added before loadUrl so the page's scripts can reach it under this name
		// once the page loads.
		addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");
		loadUrl("file:///android_asset/banner/index.html");
		
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Returning true consumes the long press, so the WebView's default long-press
				// handling does not run.
				return true;
			}
		});
		setLongClickable(false);
		setWebChromeClient(new DpsWebChromeClient());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Ignore events that can cause unwanted scrolling
		int action = event.getAction();
		if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_SCROLL)
		{
			super.onTouchEvent(event);
		}
		// True is returned even for dropped move and scroll events, so the view keeps receiving
		// the rest of the gesture.
		return true;
	}
}
