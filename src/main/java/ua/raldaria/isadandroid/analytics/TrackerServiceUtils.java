package ua.raldaria.isadandroid.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.utils.AlertUtils;
import ua.raldaria.isadandroid.utils.PreferencesService;

/**
 * Utility class of the usage tracking service.
 */
@Singleton
public class TrackerServiceUtils
{
    // preference variables
    protected static String USAGE_TRACKING_PREFERENCES_KEY = "UsageTrackingSetting";
    /**
     * These keys are not read in this class.
     */
    protected static String USAGE_TRACKING_PREFERENCES_ENABLE_KEY = "Enabled";

    // private class variables.
    private AlertDialog _usagePromptDialog;
    private PreferencesService _preferenceService;

    /**
     * Creates an instance of the tracker service utils.
     *
     * @param alertUtils
     *            instance of the alert utils
     * @param preferenceService
     *            instance of the preference service
     */
    @Inject
    public TrackerServiceUtils(AlertUtils alertUtils, PreferencesService preferenceService)
    {
        this._alertUtils = alertUtils;
        this._preferenceService = preferenceService;
    }

    /**
     * private member - injected
     */
    private AlertUtils _alertUtils;

    /**
     * Show a Alert prompt that lets the user enable or disable usage data collection.
     *
     * @param activity
     *            Activity for Dialog to be attached.
     */
    public void showEnableUsageTrackerPrompt(Activity activity)
    {
        // Builds a new dialog only when none is visible, so repeated calls never stack prompts; a
        // dismissed dialog is replaced.
        if (this._usagePromptDialog == null || !this._usagePromptDialog.isShowing())
        {

            AlertDialog.Builder builder = this._alertUtils.createAlertBuilder();
            builder.setTitle(activity.getResources().getString(R.string.usagetracker_dailogtitle));
            builder.setMessage(activity.getResources().getString(R.string.usagetracker_dailogmsg));
            builder.setPositiveButton(R.string.usagetracker_enablebuttontext, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The choice is saved only when a button is pressed; if the dialog closes any
                    // other way, the preference is left unchanged.
                    TrackerServiceUtils.this._preferenceService.setBoolean(R.string.usagetracker_sharedpreferences,
                            true);
                }
            });

            builder.setNegativeButton(R.string.usagetracker_disablebuttontext,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            TrackerServiceUtils.this._preferenceService.setBoolean(
                                    R.string.usagetracker_sharedpreferences,
                                    false);
                        }
                    });

            this._usagePromptDialog = builder.show();
            // Set after show(), so touching outside never closes the prompt; only the two buttons
            // or a back press can close it.
            this._usagePromptDialog.setCanceledOnTouchOutside(false);
        }

    }

}
