/*
 * Shows a dialog listing the device's storage locations, each with a radio button, and saves the
 * chosen one in StorageUtils when a row is tapped. The constructor pulls its four services from
 * the application graph. The adapter renders from _locations, which refreshUi fills from a
 * background read. refreshUi runs once when the activity is created and again whenever
 * StorageUtils fires its storage-changed signal. The signal handler is added in onCreate and
 * removed in onDestroy, so it is only registered for that span of the lifecycle.
 */
package ua.raldaria.isadandroid.library.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.common.base.Objects;

import java.util.List;

import javax.inject.Inject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.FileUtils;
import ua.raldaria.isadandroid.utils.PreferencesService;
import ua.raldaria.isadandroid.utils.StorageLocation;
import ua.raldaria.isadandroid.utils.StorageUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

public class StorageSelectorFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @Inject
    BackgroundExecutor _executor;

    @Inject
    StorageUtils _storageUtils;

    @Inject
    FileUtils  _fileUtils;

    @Inject
    PreferencesService _preferencesService;

    /**
     * Null until the first background read finishes, and only ever swapped on the UI thread. The
     * adapter guards that null in getCount.
     */
    private List<StorageLocation> _locations;

    /**
     * Ignores its Void payload and simply reloads the whole list.
     */
    private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(final Void data) {
            refreshUi();
        }
    };


    /**
     * Feeds the dialog's ListView. Rows are recycled through a ViewHolder stored as the view's
     * tag.
     */
    BaseAdapter _storageAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a freshly inflated row needs its child views looked up. The holder is kept as
            // the tag so a recycled row skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.storage_location_row, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.storageTitle);
                holder.sizeView = (TextView) convertView.findViewById(R.id.storageSize);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.storageSelection);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            StorageLocation location = (StorageLocation) getItem(position);
            if (location.isInternal()) {
                holder.titleView.setText(R.string.internal_storage);
            } else {
                // The first and second parts of the pair from getReadableFileSize fill the two
                // placeholders of the external-storage label.
                holder.titleView.setText(String.format(getResources().getString(R.string.external_storage_label),
                        _fileUtils.getReadableFileSize(location.getTotalBytes()).first,
                        _fileUtils.getReadableFileSize(location.getTotalBytes()).second));
            }
            // Writable rows show free space at full opacity. Read-only rows show the read-only
            // text at 0.4 alpha, and isEnabled below also keeps them from being chosen.
            if (location.canWrite()) {
                holder.sizeView.setText(String.format(getResources().getString(R.string.free_space),
                        _fileUtils.getReadableFileSize(location.getFreeBytes()).first,
                        _fileUtils.getReadableFileSize(location.getFreeBytes()).second));
                convertView.setAlpha(1.0f);
            } else {
                holder.sizeView.setText(getResources().getString(R.string.read_only));
                convertView.setAlpha(.4f);
            }
            // Internal storage (volume id "internal") is checked when nothing external is
            // selected, as StorageUtils then answers "internal".
            holder.radioButton.setChecked(Objects.equal(location.getVolumeId(),
                    _storageUtils.getSelectedLocationVolumeId()));

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, because locations carry no stable id here.
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Assumes _locations is non-null. ListView only asks for items while getCount is above
            // zero.
            return _locations.get(position);
        }

        @Override
        public int getCount() {
            // Before the first load finishes, the list simply shows no rows.
            return _locations == null ? 0 : _locations.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // ListView does not deliver clicks for disabled items, so onItemClick only ever
            // receives writable locations.
            return ((StorageLocation) getItem(position)).canWrite();
        }
    };



    public StorageSelectorFragment() {
        // Injection happens at construction, so every service field is set before any lifecycle
        // callback. It does require the application graph to exist by then.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the remove in onDestroy, so the signal does not hold this handler after the
        // fragment is gone.
        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
    }

    @Override
    public void onDestroy() {
        _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateDialog has already attached the adapter with zero rows at this point, so this
        // first load fills the list in place.
        refreshUi();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog takes it as its content view.
        ListView locationsView = (ListView)LayoutInflater.from(getActivity()).inflate(R.layout.locations_view_layout, null);
        locationsView.setAdapter(_storageAdapter);
        locationsView.setOnItemClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_storage);
        builder.setView(locationsView);

        AlertDialog dialog = builder.create();
        // A touch outside the dialog cancels it without changing the selection.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StorageLocation location = (StorageLocation) _storageAdapter.getItem(position);
        // Internal storage is stored as a null id and null capacity. An external volume stores its
        // volume id together with its total byte count.
        if (location.isInternal()) {
            _storageUtils.setSelectedLocationVolumeId(null);
            _storageUtils.setSelectedLocationCapacity(null);
        } else {
            _storageUtils.setSelectedLocationVolumeId(location.getVolumeId());
            _storageUtils.setSelectedLocationCapacity(location.getTotalBytes());
        }
        // Closes the dialog only after the selection has been written.
        this.dismiss();
    }

    /**
     * Locations are read on the executor thread, but the adapter takes them and is told only on
     * the UI thread. The post is skipped once the fragment is detached, as getActivity() would
     * then be null.
     */
    private void refreshUi() {
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<StorageLocation> locations = _storageUtils.getLocations();
                final Activity activity = getActivity();
                if(isAdded() && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigning and notifying in one UI-thread task means the adapter is
                            // always told about the list it reads from.
                            _locations = locations;
                            _storageAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Caches a row's title, size and radio views so getView can rebind a recycled row without
     * looking them up again.
     */
    class ViewHolder {
        TextView titleView;
        TextView sizeView;
        RadioButton radioButton;
    }
}
