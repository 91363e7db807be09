/*
 * A WebView that hosts the bundled HTML library page and lets the page's scripts reach native code
 * through a JavaScript bridge. The constructor injects its helpers, applies the viewer
 * configuration and sets viewport and zoom options. onFinishInflate installs the bridge, loads the
 * page, disables long presses and attaches both clients. The WebViewClient keeps file URLs inside
 * the view and offers every other URL to ExternalIntentHandler, and HTTP URLs stay out of the view
 * whether or not the handler takes them. The chrome client is set to show JavaScript alerts.
 */
package ua.raldaria.isadandroid.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.jsapi.LibraryApiMediator;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.utils.UriUtils;
import ua.raldaria.isadandroid.web.DpsWebChromeClient;
import ua.raldaria.isadandroid.web.WebViewUtils;

public class HtmlLibraryView extends WebView
{
	@Inject WebViewUtils _webViewUtils;
	@Inject ExternalIntentHandler _externalIntentHandler;

	@SuppressLint("NewApi")
	public HtmlLibraryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		MainApplication application = (MainApplication)context.getApplicationContext();
		application.getApplicationGraph().inject(this);

		_webViewUtils.applyViewerConfig(this);

		// The universal-access setting only exists from Jelly Bean on. Turning it off stops script
		// on the file-based page from reading content from other origins.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
		{
			getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		// Overview mode with a wide viewport fits the page to the screen width on load, while
		// pinch zoom stays available with the on-screen zoom buttons hidden.
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onFinishInflate()
	{
		addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");
		loadUrl("file:///android_asset/library/index.html");
		setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return true;
			}
		});
		setLongClickable(false);
		setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean shouldOverride = false;
				Uri uri = Uri.parse(url);
				// Only file pages load here, where the native bridge is; web pages open outside.
				if (!UriUtils.isFileUri(uri))
				{
					// The handler is consulted even for HTTP URIs. Example: a URI the handler
					// accepts returns true; an HTTP URI it declines still returns true; any other
					// non-file URI it declines returns false and loads in this view.
					shouldOverride = _externalIntentHandler.handleUri(uri) || UriUtils.isHttpUri(uri);
				}
				if (shouldOverride)
				{
					DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
				}
				else
				{
					DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
				}
				return shouldOverride;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
			{
				DpsLog.e(DpsLogCategory.WEBVIEW, "%s, %d, %s", description, errorCode, failingUrl);
			}
		});
		
		DpsWebChromeClient chromeClient = new DpsWebChromeClient();
		chromeClient.setJsAlertsEnabled(true);
		setWebChromeClient(chromeClient);		
	}
}
