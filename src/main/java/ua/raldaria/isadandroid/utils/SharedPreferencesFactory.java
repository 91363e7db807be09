/*
 * Hands out Android SharedPreferences through one injectable singleton, each time resolved against
 * the application context from MainApplication.
 */
package ua.raldaria.isadandroid.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;

@Singleton
public class SharedPreferencesFactory {

	@Inject
	public SharedPreferencesFactory() {
	}

	/**
	 * Looks up the store by name and Android mode flag; the same name yields the same store.
	 */
	public SharedPreferences getSharedPreferences(String name, int mode) {
		return MainApplication.getAppContext().getSharedPreferences(name, mode);
	}

	public SharedPreferences getDefaultSharedPreferencesFromPreferenceManager() {
		return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
	}
}
