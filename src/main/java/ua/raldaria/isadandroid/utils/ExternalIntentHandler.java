/*
 * Opens URIs and intents in other apps, using the current activity as the context.
 * handleUriWithAnalytics records clicks on HTTP URIs and then hands off to handleUri, which builds
 * one or more ACTION_VIEW intents and passes each to handleIntent. handleIntent asks the package
 * manager for a matching activity before starting it. canHandleUri runs the same kind of query
 * without launching anything. The tracker comes from the application graph when the object is
 * constructed.
 */
package ua.raldaria.isadandroid.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.TrackerService;
import ua.raldaria.isadandroid.analytics.UrlDestination;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;

/**
 * Handles external intents.
 * 
 */
@Singleton
public class ExternalIntentHandler {

	@Inject
	TrackerService _trackerService;

	public ExternalIntentHandler() {
		// This fills the injected tracker field, so it is set before any method below can use it.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * Handles the URI using the external intent handler and tracks it with
	 * analytics.
	 *
	 * @param uri
	 * @param sourceUrl
	 * @param overlayType
	 * @return true if it was able to launch an app, false otherwise
	 */
	public boolean handleUriWithAnalytics(final Uri uri, final String sourceUrl, final OverlayType overlayType) {
		// Only HTTP URIs are tracked, and only while an activity is current. The launch on the
		// last line runs in every case.
		if (UriUtils.isHttpUri(uri)) {
			final Activity currentActivity = MainApplication.getCurrentActivity();
			if (currentActivity != null) {
				_trackerService.trackURLClicks(uri.toString(), UrlDestination.IN_DEVICE_BROWSER, sourceUrl, overlayType);
			}
		} else {
			DpsLog.d(DpsLogCategory.ANALYTICS, "Not tracking non-HTTP URI of: %s", uri);
		}
		
		return handleUri(uri);
	}
	
	/**
	 * Handles the URI using the external intent handler.
	 *
	 * @param uri
	 * @return true if it was able to launch an app, false otherwise
	 */
	public boolean handleUri(final Uri uri) {
		boolean success = false;

		String mimeType = UriUtils.getMimeType(uri);
		// The MIME type is lowercased with a fixed locale, so the "html" check does not depend on
		// the device language. The null check keeps toLowerCase from failing when no type is
		// known.
		if (UriUtils.isFileUri(uri) && mimeType != null
				&& mimeType.toLowerCase(Locale.ENGLISH).contains("html")) {

			Intent chromeIntent = new Intent(Intent.ACTION_VIEW);
			chromeIntent.setDataAndType(uri, mimeType);
			// Each intent names an explicit component. The package manager query in handleIntent
			// then matches it only when that package is installed.
			chromeIntent.setClassName("com.android.chrome", "com.android.chrome.Main");
			
			Intent defaultIntent = new Intent(Intent.ACTION_VIEW);
			defaultIntent.setDataAndType(uri, mimeType);
			defaultIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			
			// Because of short-circuit evaluation, the stock browser intent is tried only when no
			// activity matched the Chrome intent.
			success = handleIntent(chromeIntent) || handleIntent(defaultIntent);

		} else {
		
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
	
			intent.setDataAndType(uri, mimeType);
	
			success = handleIntent(intent);
		}
		
		if (!success) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
		}
		
		return success;
	}

	/**
	 * The intent here carries the URI but no MIME type, unlike the ones handleUri builds. The
	 * result is false for a null URI or when no activity is current.
	 */
	public boolean canHandleUri(final Uri uri) {
		boolean canHandleUri = false;
		if (uri != null) {
			final Activity currentActivity = MainApplication.getCurrentActivity();
			if (currentActivity != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				final PackageManager packageManager = currentActivity.getPackageManager();
				final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

				canHandleUri = activities != null && !activities.isEmpty();
			}
		}
		return canHandleUri;
	}

	/**
	 * Handles the intent using the current activity as context.
	 * 
	 * @param intent
	 * @return true if an activity was found for the intent, false otherwise
	 */
	public boolean handleIntent(Intent intent) {
		boolean isHandled = false;
		final Activity currentActivity = MainApplication.getCurrentActivity();
		
		if (currentActivity == null) {
			DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No context available for the external intent: " + intent.getDataString());
		} else {
			// The result comes from the private overload below. It is false whenever no activity
			// is current.
			isHandled = handleIntent(intent, currentActivity);
		}

		return isHandled;
	}

	/**
	 * The result is true as soon as at least one activity matches. If startActivity then throws
	 * ActivityNotFoundException, the exception is only logged and true is still returned.
	 */
	private boolean handleIntent(final Intent intent, final Context context) {
		boolean isHandled;
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		final boolean isIntentSafe = activities != null && !activities.isEmpty();
		if (isIntentSafe) {
			isHandled = true;

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, e);
			}
		} else {
			isHandled = false;
			DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activities available that can perform intent: " + intent.getDataString());
		}

		return isHandled;
	}
}
