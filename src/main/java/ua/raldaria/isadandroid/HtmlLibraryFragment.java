/*
 * Adds the library screen as a retained fragment that fills its three service fields from the
 * application graph in its constructor and inflates a fixed layout. On every resume it checks a
 * settings flag and, when that flag is true and no usage-tracking preference is stored yet, asks
 * the tracker helper to show the opt-in prompt on the host activity.
 */
package ua.raldaria.isadandroid;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;

import ua.raldaria.isadandroid.analytics.TrackerServiceUtils;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.utils.PreferencesService;

public class HtmlLibraryFragment extends Fragment
{
    @Inject PreferencesService _preferencesService;
    @Inject SettingsService _settingsService;
    @Inject TrackerServiceUtils _trackerServiceUtils;

    public HtmlLibraryFragment()
    {
        // Injection runs in the constructor, so the fields are set before any lifecycle callback,
        // but only after the application has created its graph.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Boolean shouldPrompt = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        // A missing flag counts as false; the null check also guards the unboxing.
        if (shouldPrompt != null && shouldPrompt)
        {
            // Only prompt while the user has not chosen yet
            Boolean usageTrackingEnabled = _preferencesService.getBoolean(
                            R.string.pref_enable_usage_tracking);
            // A stored true or false both skip the prompt; only an absent value shows it.
            if (usageTrackingEnabled == null)
            {
                _trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false keeps the inflater from attaching the view, since the fragment manager
        // attaches it.
        return inflater.inflate(R.layout.fragment_html_library, container, false);
    }
}
