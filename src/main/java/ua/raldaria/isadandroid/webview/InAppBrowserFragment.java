/*
 * Shows a web page inside the app, with its own browser controls in the action bar. Injection
 * fills the helper fields in the constructor. The first onCreateView builds and configures the
 * WebView and loads the "url" extra from the host activity's intent; later calls reuse the same
 * view tree. The chrome client's progress callbacks drive the progress bar, the cancel/refresh
 * icon and the back/forward enabled state, and the action bar buttons act on the same WebView.
 */
package ua.raldaria.isadandroid.webview;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.adobe.widget.ProgressBar;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.web.WebViewUtils;

public class InAppBrowserFragment extends Fragment
{
	@Inject
	WebViewUtils _webViewUtils;

	@Inject
	ExternalIntentHandler _externalIntentHandler;

	@Inject
	WebViewClientFactory _webViewClientFactory;

	private ViewGroup _containerView = null;
	private WebView _webView = null;
	private ProgressBar _progressBar = null;
	private ImageButton _backButton = null;
	private ImageButton _forwardButton = null;
	private ImageButton _cancelRefreshButton = null;
	private ImageButton _externalButton = null;
	private String _url = null;

	public InAppBrowserFragment()
	{
		// Injection runs here, so the three injected helpers are set before any lifecycle method
		// uses them.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onDestroy()
	{
		// Loading a blank page before teardown replaces whatever page content was still showing.
		_webView.loadUrl("about:blank");
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The container is kept across view recreation, so the WebView keeps its page and history
		// instead of reloading.
		if (_containerView != null)
		{
		    if (_containerView.getParent() instanceof ViewGroup)
		    {
                ViewGroup parent = (ViewGroup)_containerView.getParent();
                // A view can have only one parent; without detaching it from the old one, the
                // framework would fail to add it to the new container.
                parent.removeView(_containerView);
		    }
		    
            // The action bar custom view is rebuilt on every call, so the button fields always
            // point at the currently shown buttons.
            updateActionBar(inflater);

            return _containerView;
		}
		else {
			_containerView = (ViewGroup) inflater.inflate(R.layout.fragment_inapp_browser, null);
			_webView = (WebView) _containerView.findViewById(R.id.fragment_dps_abstract_webview_WebView);
			_progressBar = (ProgressBar) _containerView.findViewById(R.id.fragment_dps_abstract_webview_ProgressBar);

			// This must come after _webView is assigned, because updateActionBar reads its history
			// and progress.
			updateActionBar(inflater);

			_webViewUtils.applyViewerConfig(_webView);
			_webView.getSettings().setLoadWithOverviewMode(true);
			_webView.getSettings().setUseWideViewPort(true);
			_webView.getSettings().setSupportZoom(true);
			_webView.getSettings().setBuiltInZoomControls(true);
			_webView.getSettings().setDisplayZoomControls(false);

			// The WebView client comes from the injected factory rather than being built here.
			_webView.setWebViewClient(_webViewClientFactory.createInAppBrowserClient());
			_webView.setWebChromeClient(_webChromeClient);

			// The requested address is kept in _url so the external button can still open it
			// before the WebView reports a URL.
			_url = getActivity().getIntent().getExtras().getString("url");

			_webView.loadUrl(_url);

			return _containerView;
		}
	}

	/**
	 * Replaces the action bar's home icon and title with the browser button layout, wires each
	 * button to its listener and sets the initial button states from the WebView.
	 */
	private void updateActionBar(LayoutInflater inflater)
	{
		ActionBar actionBar = getActivity().getActionBar();
		// setDisplayOptions with 0 as the value clears just the masked flag, so these two lines
		// hide the home icon and then the title.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayShowCustomEnabled(true);
		View actionBarLayout = inflater.inflate(R.layout.ab_inapp_browser, null);
		actionBar.setCustomView(actionBarLayout);

		_backButton = (ImageButton) actionBarLayout.findViewById(R.id.ab_inapp_browser_back_btn);
		_backButton.setOnClickListener(_goBackClickListener);

		_forwardButton = (ImageButton) actionBarLayout.findViewById(R.id.ab_inapp_browser_forward_btn);
		_forwardButton.setOnClickListener(_goForwardClickListener);
		updateNavigationButtons();

		_cancelRefreshButton = (ImageButton) actionBarLayout.findViewById(R.id.ab_inapp_browser_cancel_refresh_btn);
		_cancelRefreshButton.setOnClickListener(_cancelRefreshClickListener);
		updateProgress(_webView.getProgress());

		_externalButton = (ImageButton) actionBarLayout.findViewById(R.id.ab_inapp_browser_external_btn);
		_externalButton.setOnClickListener(_openExternalClickListener);

	}

	private void updateNavigationButtons()
	{
		_backButton.setEnabled(_webView.canGoBack());
		_forwardButton.setEnabled(_webView.canGoForward());
	}

	/**
	 * Progress runs up to 100; for example 40 shows the bar and a cancel icon, and 100 hides the
	 * bar and shows a refresh icon. A second 100 while the bar is already hidden only sets the
	 * same state again.
	 */
	private void updateProgress(int progress)
	{
		// Progress callbacks can arrive while the fragment is not attached, and getResources would
		// throw then.
		if(isAdded())
		{
			if( progress < 100 && _progressBar.getVisibility() == ProgressBar.GONE )
			{
				_progressBar.setVisibility(ProgressBar.VISIBLE);
				_cancelRefreshButton.setImageResource(R.drawable.ic_action_cancel_noring);
				_cancelRefreshButton.setContentDescription(getResources().getString(R.string.cancel));
			}
			_progressBar.setProgress(progress);
			if( progress == 100 )
			{
				_progressBar.setVisibility(ProgressBar.GONE);
				_cancelRefreshButton.setImageResource(R.drawable.ic_action_refresh_noring);
				_cancelRefreshButton.setContentDescription(getResources().getString(R.string.refresh));
			}
		}

	}

	private final View.OnClickListener _cancelRefreshClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			// Uses the same 100 threshold as updateProgress, so the button's action matches the
			// icon it shows.
			if(_webView.getProgress() == 100)
			{
				_webView.reload();
			}
			else
			{
				_webView.stopLoading();
			}
		}

	};

	private final View.OnClickListener _goBackClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			_webView.goBack();
			// Refreshes enabled states at once; the progress callback updates them again as the
			// navigation loads.
			updateNavigationButtons();
		}

	};

	private final View.OnClickListener _goForwardClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			_webView.goForward();
			updateNavigationButtons();
		}

	};

	private final View.OnClickListener _openExternalClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			// getUrl can be null before the first page starts loading; the URL asked for is opened
			// then.
			_externalIntentHandler.handleUri(Uri.parse(_webView.getUrl() != null ? _webView.getUrl() : _url));
		}

	};

	private final WebChromeClient _webChromeClient = new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			updateProgress(newProgress);
			updateNavigationButtons();
		}
	};

	public void onPause()
	{
		super.onPause();
		// The WebView exists only after onCreateView, so pause and resume are passed on only once
		// it has been created.
		if( _webView != null ) { _webView.onPause(); }
	}

	public void onResume()
	{
		super.onResume();

		if( _webView != null ) { _webView.onResume(); }
	}

}
