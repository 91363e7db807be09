/*
 * Tells the JS application whether usage tracking is enabled and pushes the flag again whenever
 * that preference changes. onActivate registers the preference listener before the base activation
 * runs. getInitJson builds the first report with the service name as path, and the listener sends
 * later ones through sendUpdate. Both go through getUpdateJson, which reads the flag from the
 * preferences service.
 */
package ua.raldaria.isadandroid.jsapi;

import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.utils.PreferencesService;

/**
 * Exposed to JavaScript as "settingsService"; reports the user's settings and pushes their
 * changes.
 */
@Singleton
public class SettingsApi
    extends JsApiService
{
    private final PreferencesService _preferencesService;

    /** Kept in a field: shared preferences hold their listeners weakly. */
    private SharedPreferences.OnSharedPreferenceChangeListener _preferenceChangedListener = null;

    @Inject
    SettingsApi(PreferencesService preferencesService)
    {
        _preferencesService = preferencesService;
    }

    @Override
    public String getName()
    {
        return "settingsService";
    }

    @Override
    public JSONObject onActivate()
    {
        // The preference key is resolved once and captured; a change to any other key sends
        // nothing.
        final String usageTrackingKey = MainApplication.getResourceString(R.string.pref_enable_usage_tracking);
        _preferenceChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
            {
                if (usageTrackingKey.equals(key))
                    sendUpdate(getUpdateJson(null));
            }
        };
        _preferencesService.registerOnChangedListener(_preferenceChangedListener);

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson()
    {
        return getUpdateJson(getName());
    }

    /**
     * Example: {path: "settingsService", update: {isUsageTrackingEnabled: false}}; the flag is
     * false until the user has chosen.
     */
    private JSONObject getUpdateJson(String path)
    {
        JSONObject json = null;
        try
        {
            json = new JSONObject();
            // org.json drops a key whose value is null, so reports sent by the listener carry only
            // "update".
            json.put("path", path);
            JSONObject update = new JSONObject();
            update.put("isUsageTrackingEnabled", _preferencesService.getBoolean(R.string.pref_enable_usage_tracking, false));
            json.put("update", update);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }
}
