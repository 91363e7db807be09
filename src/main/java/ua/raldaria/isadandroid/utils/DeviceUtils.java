package ua.raldaria.isadandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.model.Orientation;

/**
 * Facts about the device and this installation: screen, memory, identity and versions.
 */
@Singleton
public class DeviceUtils {
    private static final String PREFERENCES_NAME = "device";
    private static final String DEVICE_ID_KEY = "deviceId";

    private final Context _context;
    private String _deviceId = null;

    @Inject
    public DeviceUtils(Context context) {
        _context = context;
    }

    public String getApplicationId() {
        return _context.getPackageName();
    }

    /**
     * The application's own version, as the manifest names it.
     */
    public String getMarketingVersion() {
        try {
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.e(DpsLogCategory.UTILS, e);
            // Null when the package cannot be found.
            return null;
        }
    }

    /**
     * The version of this viewer.
     */
    public String getClientVersion() {
        return MainApplication.VIEWER_VERSION.toString();
    }

    /**
     * An id made at random on first use and kept for this installation.
     */
    public synchronized String getDeviceId() {
        // Cached, and synchronized so two threads can't create two different ids.
        if (_deviceId == null) {
            SharedPreferences preferences = _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            _deviceId = preferences.getString(DEVICE_ID_KEY, null);
            if (_deviceId == null) {
                _deviceId = UUID.randomUUID().toString();
                // apply() writes in the background. The cached field keeps this instance
                // consistent meanwhile. Clearing the application's data gives a new id.
                preferences.edit().putString(DEVICE_ID_KEY, _deviceId).apply();
            }
        }
        return _deviceId;
    }

    /**
     * For example "samsung SM-T810".
     */
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The most heap this application may use, in megabytes.
     */
    public int getMaxMemory() {
        // Integer division rounds down: 268435456 bytes gives 256.
        return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
    }

    public Orientation getCurrentOrientation() {
        // Anything but landscape, square and undefined included, counts as portrait.
        return _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * The orientation the device is in when it is not rotated (landscape for most tablets).
     */
    public Orientation getDefaultOrientation() {
        int rotation = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        // A quarter turn means the current orientation is the opposite of the default. For
        // example, landscape at ROTATION_90 gives portrait.
        boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        return (getCurrentOrientation() == Orientation.LANDSCAPE) != rotated
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * The screen size available to the application in its current orientation.
     */
    public Dimension getUsableScreenDimensions() {
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        // Width and height swap when the device turns.
        return new Dimension(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The screen size available to the application when held upright.
     */
    public Dimension getPortraitDisplaySpace() {
        Dimension screen = getUsableScreenDimensions();
        // Independent of the current orientation: 1280x800 and 800x1280 both give 800x1280.
        return new Dimension(Math.min(screen.width, screen.height), Math.max(screen.width, screen.height));
    }

    /**
     * The screen size available to the application when held sideways.
     */
    public Dimension getLandscapeDisplaySpace() {
        Dimension screen = getUsableScreenDimensions();
        return new Dimension(Math.max(screen.width, screen.height), Math.min(screen.width, screen.height));
    }

    /**
     * Requests for the activity the screen orientation that the manifest locks it to, if any.
     */
    public void setOrientationFromManifestLock(Activity activity) {
        try {
            // An activity without a lock has SCREEN_ORIENTATION_UNSPECIFIED, which lets the system
            // choose.
            activity.setRequestedOrientation(activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        } catch (PackageManager.NameNotFoundException e) {
            DpsLog.e(DpsLogCategory.UTILS, e);
        }
    }
}
