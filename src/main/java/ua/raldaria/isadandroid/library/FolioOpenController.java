/*
 * Singleton that decides whether a folio should open by itself after download, and that launches
 * FolioActivity for either a folio or a folio directory. The auto-open flag is read from
 * SettingsService on first use and then kept in _autoOpenConfig, so later changes to that setting
 * are not seen. Both openFolio variants start the activity from whatever MainApplication reports
 * as the current activity, and when there is none they only log an error.
 */
package ua.raldaria.isadandroid.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.folioview.FolioActivity;
import ua.raldaria.isadandroid.model.Folio;

@Singleton
public class FolioOpenController
{
	@Inject SettingsService _settingsService;

	/**
	 * Null means the setting has not been read yet; after the first canAutoOpenFolio call this
	 * holds true or false.
	 */
	private Boolean _autoOpenConfig = null;
	
	@Inject
	public FolioOpenController() {}
	
	public boolean canAutoOpenFolio(Folio folio)
	{
		if (_autoOpenConfig == null)
		{
			_autoOpenConfig = _settingsService.getBoolean("AutoOpenFolioAfterDownload");
			// Assume false if the setting hasn't been defined
			if (_autoOpenConfig == null)
			{
				_autoOpenConfig = false;
			}
		}
		// Example: with the setting true and a viewable folio the result is true; with the setting
		// missing the result is false for any folio.
		return _autoOpenConfig && folio.isViewable();
	}
	
	public void openFolio(Folio folio)
	{
		Activity currentActivity = MainApplication.getCurrentActivity();
		if (currentActivity != null)
		{
			Intent intent = new Intent(currentActivity, FolioActivity.class);
			intent.putExtra("folioId", folio.getId());
			// REORDER_TO_FRONT brings an existing FolioActivity forward instead of stacking a
			// second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			currentActivity.startActivity(intent);
		}
		else
		{
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
		}
	}

	public void openFolio(File folioDirectory)
	{
		Activity currentActivity = MainApplication.getCurrentActivity();
		if (currentActivity != null)
		{
			Intent intent = new Intent(currentActivity, FolioActivity.class);
			// Passes the directory as a file URI under folio_dir, in place of the folio id used by
			// the other overload.
			intent.putExtra("folio_dir", Uri.fromFile(folioDirectory));
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			currentActivity.startActivity(intent);
		}
		else
		{
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
		}
	}
}
