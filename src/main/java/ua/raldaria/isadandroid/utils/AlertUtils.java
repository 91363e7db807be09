/*
 * Builds alert dialogs on the current activity and asks the user before a download on a metered
 * network. The warning check reads a stored preference and the network state. If a warning is
 * needed, the dialog is built on the UI thread and the user's choice decides which runnable runs.
 * Otherwise the positive runnable runs at once on the caller's thread.
 */
package ua.raldaria.isadandroid.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

@Singleton public class AlertUtils {
	/**
	 * Filled after construction by the injector, so these are null inside the constructor.
	 */
	@Inject PreferencesService _preferencesService;
	@Inject NetworkUtils _networkUtils;
	@Inject ThreadUtils _threadUtils;

	@Inject public AlertUtils() {
	}

	/**
	 * Returns null when no activity is current, so every caller must check the result before using
	 * it.
	 */
	public AlertDialog.Builder createAlertBuilder() {
		AlertDialog.Builder builder = null;

		if (MainApplication.getCurrentActivity() != null) {
			builder = new AlertDialog.Builder(MainApplication.getCurrentActivity());
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
		}

		return builder;
	}

	public void warnUserIfMeteredConnectionBeforeDownload(final Runnable positiveRunnable, final Runnable negativeRunnable) {
		//If we haven't warned them yet according to the preferences, show the dialog asking the user if they really want to download
		if (!_preferencesService.getBoolean(R.string.preferenceKey_hasWarnedUserBeforeDownload, false) && _networkUtils.isNetworkMetered()) {
			// Building and showing the dialog happens on the UI thread, and
			// warnUserIfMeteredConnectionBeforeDownload returns before the user answers.
			_threadUtils.runOnUiThread(new Runnable() {
				@Override public void run() {
					AlertDialog.Builder builder = createAlertBuilder();
					// No activity to ask on: decline, as the negative button does.
					if (builder == null) {
						if (negativeRunnable != null) {
							negativeRunnable.run();
						}
						return;
					}
					builder.setTitle(R.string.alert_warnUserBeforeDownload_title);
					builder.setMessage(R.string.alert_warnUserBeforeDownload_message);
					// Because the dialog cannot be cancelled, it closes only through a button, so
					// exactly one of the runnables runs per dialog.
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.alert_warnUserBeforeDownload_button_yes, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int buttonId) {
							// positiveRunnable is called without a null check, so callers must
							// always supply it. negativeRunnable may be null.
							positiveRunnable.run();
							dialog.dismiss();
						}
					});
					builder.setNeutralButton(R.string.alert_warnUserBeforeDownload_button_yesAlwaysAllow, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int buttonId) {
							// Saving the flag makes later calls skip the dialog and run
							// positiveRunnable directly.
							_preferencesService.setBoolean(R.string.preferenceKey_hasWarnedUserBeforeDownload, true);
							positiveRunnable.run();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.alert_warnUserBeforeDownload_button_no, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int buttonId) {
							if (negativeRunnable != null) {
								negativeRunnable.run();
							}
							dialog.dismiss();
						}
					});

					builder.show();
				}
			});
		} else {
			// Runs synchronously on the calling thread, not the UI thread. This is unlike the
			// dialog path.
			positiveRunnable.run();
		}
	}

}
