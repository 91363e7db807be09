/*
 * Checks which optional HTML bundles ship in the app's assets, using the injected Context's
 * AssetManager. Each method reports whether its asset folder directly holds an index.html, and
 * returns false if listing the folder fails.
 */
package ua.raldaria.isadandroid.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

@Singleton public class AssetUtils {
	private Context _context;

	@Inject public AssetUtils(Context context) {
		_context = context;
	}

	/**
	 * An I/O failure is logged and treated as no banner being available.
	 */
	public boolean evaluateBannerAvailability() {
		boolean result = false;
		try {
			// list returns only the direct entries of this folder, so an index.html in a subfolder
			// is not found.
			String[] assets = _context.getAssets().list("banner");

			for (String asset : assets) {
				if ("index.html".equals(asset)) {
					result = true;
					break;
				}
			}
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of EntitlementBanner. No Banner will be shown.");
		}

		return result;
	}

	public boolean isHtmlLibraryAvailable() {
		boolean result = false;
		try {
			String[] assets = _context.getAssets().list("library");

			List<String> list = Arrays.asList(assets);
			// This matches entry names exactly. For example, "Index.html" does not match
			// "index.html".
			result = list.contains("index.html");
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.WEBVIEW, "Unable to evaluate existence of HTML library.");
		}

		return result;
	}
}
