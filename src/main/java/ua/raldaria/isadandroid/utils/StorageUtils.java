package ua.raldaria.isadandroid.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * The storage locations the application can keep folios in, and the one the user selected. No
 * selection (a null volume id stored) means internal storage, whose volume id is "internal". The
 * storage changed signal fires when a volume is mounted or removed and when the selection changes.
 */
@Singleton
public class StorageUtils {
    private static final String PREFERENCES_NAME = "storage";
    private static final String VOLUME_ID_KEY = "selectedVolumeId";
    private static final String CAPACITY_KEY = "selectedCapacity";

    private final Context _context;
    private final StorageLocationFactory _storageLocationFactory;
    private final SharedPreferences _preferences;
    private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

    /**
     * Fires for any mount or removal without saying which volume, so listeners must re-read the
     * locations.
     */
    private final BroadcastReceiver _mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            _storageChangedSignal.dispatch(null);
        }
    };

    @Inject
    public StorageUtils(Context context, StorageLocationFactory storageLocationFactory,
            SharedPreferencesFactory sharedPreferencesFactory, SignalFactory signalFactory) {
        _context = context;
        _storageLocationFactory = storageLocationFactory;
        _preferences = sharedPreferencesFactory.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        _storageChangedSignal = signalFactory.createSignal();

        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file: URI. A filter without this scheme would not match them.
        filter.addDataScheme("file");
        context.registerReceiver(_mediaReceiver, filter);
    }

    /**
     * Internal storage first, then each usable external volume; a selected volume that is not
     * mounted is listed too, without a directory, under the capacity it was selected with.
     */
    public List<StorageLocation> getLocations() {
        List<StorageLocation> locations = new ArrayList<StorageLocation>();
        // Null entries are volumes not available now and are skipped. The factory may also decline
        // a directory.
        for (File dir : _context.getExternalFilesDirs(null)) {
            StorageLocation location = dir == null ? null : _storageLocationFactory.createStorageLocation(dir);
            if (location != null) {
                locations.add(location);
            }
        }

        String selectedVolumeId = _preferences.getString(VOLUME_ID_KEY, null);
        if (selectedVolumeId != null) {
            boolean mounted = false;
            for (StorageLocation location : locations) {
                // Compared from the stored id's side, so a location with a null volume id gives
                // false.
                mounted |= selectedVolumeId.equals(location.getVolumeId());
            }
            if (!mounted) {
                // Capacity is 0 when none was stored.
                locations.add(_storageLocationFactory.createStorageLocation(selectedVolumeId,
                        _preferences.getLong(CAPACITY_KEY, 0)));
            }
        }
        return locations;
    }

    public String getSelectedLocationVolumeId() {
        // A null stored id reads as "internal". getLocations treats it as no selection.
        return _preferences.getString(VOLUME_ID_KEY, "internal");
    }

    public void setSelectedLocationVolumeId(String volumeId) {
        // Storing null removes the key, so the selection falls back to "internal". apply() updates
        // the values in memory at once, so listeners already read the new selection.
        _preferences.edit().putString(VOLUME_ID_KEY, volumeId).apply();
        _storageChangedSignal.dispatch(null);
    }

    /**
     * Total bytes of the selected volume, or null for internal storage.
     */
    public void setSelectedLocationCapacity(Long capacity) {
        // Unlike the volume id, changing the capacity fires no signal.
        SharedPreferences.Editor editor = _preferences.edit();
        if (capacity == null) {
            editor.remove(CAPACITY_KEY);
        } else {
            editor.putLong(CAPACITY_KEY, capacity);
        }
        editor.apply();
    }

    public Signal<Void> getStorageChangedSignal() {
        return _storageChangedSignal;
    }
}
