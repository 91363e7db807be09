/*
 * Reads and writes boolean settings in the default shared preferences, naming each key by a string
 * resource id that is resolved through the application context. The preferences object is fetched
 * from the factory on first use and then cached, and every accessor goes through that lazy getter,
 * so a setting written by setBoolean is read back by either getBoolean through the same object.
 */
package ua.raldaria.isadandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;

@Singleton
public class PreferencesService {
    private SharedPreferencesFactory _sharedPreferencesFactory;

    private SharedPreferences _sharedPreferences = null;

    @Inject
    public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory) {
        _sharedPreferencesFactory = sharedPreferencesFactory;
    }

    public SharedPreferences getSharedPreferences() {
        // The getter is lazy and unsynchronized: the factory is asked only while the cache is
        // still null.
        if (this._sharedPreferences == null) {
            this._sharedPreferences = _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
        }
        return this._sharedPreferences;
    }

    public void setBoolean(int resId, boolean value) {
        Context context = MainApplication.getAppContext();
        String key = context.getString(resId);
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public Boolean getBoolean(int resId) {
        Context context = MainApplication.getAppContext();
        String key = context.getString(resId);
        Boolean value = null;
        // Returns null when the key was never stored, so callers can tell an unset key from false;
        // the false default is never used here.
        if (getSharedPreferences().contains(key)) {
            value = getSharedPreferences().getBoolean(key, false);
        }
        return value;
    }

    public boolean getBoolean(int keyResourceId, boolean defaultValue) {
        Context context = MainApplication.getAppContext();
        String key = context.getString(keyResourceId);
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public void registerOnChangedListener(SharedPreferences.OnSharedPreferenceChangeListener onChangedListener) {
        getSharedPreferences().registerOnSharedPreferenceChangeListener(onChangedListener);
    }
}
