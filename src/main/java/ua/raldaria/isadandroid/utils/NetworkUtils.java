/*
 * Tracks the device's active network and tells listeners when it changes. A broadcast receiver for
 * connectivity changes is registered while a reference count of monitors is above zero. It feeds
 * the active NetworkInfo into updateNetworkInfo, which stores it, recomputes the connected flag
 * and dispatches the changed signal only when something differs. The application's activity
 * lifecycle drives the count: each resumed activity starts monitoring and each paused one stops
 * it. isOnline and getNetworkInfo read the cached state under the same lock the updates take.
 */
package ua.raldaria.isadandroid.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.net.ConnectivityManagerCompat;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;

/**
 * Provides utilities to work with network connection related events. Methods on this class are
 * all synchronized. You should call monitorNetworkState() to get updates to network information
 * via the NetworkChangedSignal.
 */
@Singleton
public class NetworkUtils {
    /**
     * Derived from _networkInfo whenever an update dispatches, and false until the first one does.
     */
    private boolean _isConnected = false;
    private NetworkInfo _networkInfo = null;
    /**
     * Counts monitorNetworkState calls not yet matched by stopMonitoringNetworkState; the receiver
     * is registered exactly while this is above zero.
     */
    private int _monitorCount = 0;

    /**
     * The application context is read once, when the instance is built; it is used to register the
     * receiver and as a fallback source of the connectivity manager.
     */
    Context _context = MainApplication.getAppContext();

    private ConnectivityManager _connectivityManager;

    private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;

    /**
     * Each connectivity broadcast takes the same update path as updateNetworkInfo(), reading the
     * active network through the broadcast's context.
     */
    private BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            updateNetworkInfo(connManager.getActiveNetworkInfo());
        }
    };

    @Inject
    public NetworkUtils(SignalFactory signalFactory, ConnectivityManager connectivityManager,
                        Application app) {
        // Monitoring is tied to visibility: resume increments the count and pause decrements it,
        // so when one activity pauses (count 1 to 0) and the next resumes (0 to 1), the receiver
        // is unregistered and then registered again; the other callbacks do nothing.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                monitorNetworkState();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                stopMonitoringNetworkState();
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
        });

        _networkChangedSignal = signalFactory.createSignal();
        _connectivityManager = connectivityManager;
    }

    @SuppressWarnings("unused")
    public synchronized void monitorNetworkState() {
        // Only the 0 to 1 transition registers the receiver, and it pulls the current state right
        // away so the cache is filled without waiting for a broadcast.
        if (_monitorCount == 0) {
            _context.registerReceiver(_connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            updateNetworkInfo();
        }

        _monitorCount++;
    }

    /**
     * Since this method is reference counted, you must call this once for each monitor
     * you attached in order to stop receiving network event broadcasts.
     */
    public synchronized void stopMonitoringNetworkState() {
        // Unregisters on the last monitor, checked before the decrement; at a count of zero
        // nothing happens, so extra calls can neither drive the count negative nor unregister
        // twice.
        if (_monitorCount == 1) {
            _context.unregisterReceiver(_connectivityReceiver);
        }

        if (_monitorCount > 0) {
            _monitorCount--;
        }

    }

    /**
     * Updates the internal network info and dispatches the NetworkChangedSignal if the info
     * *or* the connected state has changed.
     */
    public void updateNetworkInfo() {
        // The connectivity service is looked up from the application context on each call rather
        // than taken from the injected manager.
        ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        updateNetworkInfo(connectivityManager.getActiveNetworkInfo());
    }

    /**
     * Sets _connectivityManager from the context if the injected one is missing, because
     * isNetworkMetered, called from the log below, needs it.
     */
    synchronized void updateNetworkInfo(final NetworkInfo networkInfo) {
        if (_connectivityManager == null) {
            _connectivityManager = (ConnectivityManager) _context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        boolean shouldDispatch = false;
        // Two cases dispatch: the info differs in null-ness or in a compared field, so it is
        // stored and the flag rederived (false when there is no network); or the info compares
        // equal but its isConnected no longer matches the cached flag, which areNetworkInfosEqual
        // does not check. A stored null followed by an incoming null dispatches nothing.
        if (!areNetworkInfosEqual(_networkInfo, networkInfo)) {
            _networkInfo = networkInfo;
            _isConnected = _networkInfo != null && _networkInfo.isConnected();
            shouldDispatch = true;
        } else if (_networkInfo != null && _networkInfo.isConnected() != _isConnected) {
            _isConnected = _networkInfo.isConnected();
            shouldDispatch = true;
        }

        // Logs the new state, then sends the stored info to listeners, who receive null when there
        // is no active network.
        if (shouldDispatch) {
            if (_networkInfo != null) {

                DpsLog.d(DpsLogCategory.UTILS, "Network: %s", MoreObjects.toStringHelper(_networkInfo)
                        .add("type", _networkInfo.getTypeName())
                        .add("subtype", _networkInfo.getSubtypeName())
                        .add("extra", _networkInfo.getExtraInfo())
                        .add("state", _networkInfo.getState())
                        .add("detailedState", _networkInfo.getDetailedState())
                        .add("isAvailable", _networkInfo.isAvailable())
                        .add("isFailover", _networkInfo.isFailover())
                        .add("isRoaming", _networkInfo.isRoaming())
                        .add("reason", _networkInfo.getReason())
                        .add("isMetered", isNetworkMetered())
                        .toString());

            } else {
                DpsLog.d(DpsLogCategory.UTILS, "Network: none");
            }

            _networkChangedSignal.dispatch(_networkInfo);
        }
    }

    public synchronized boolean isOnline() {
        return _isConnected;
    }

    public synchronized NetworkInfo getNetworkInfo() {
        return _networkInfo;
    }

    @SuppressWarnings("unused")
    public Signal<NetworkInfo> getNetworkChangedSignal() {
        return _networkChangedSignal;
    }

    /**
     * Reads _connectivityManager, which updateNetworkInfo fills from the context when injection
     * left it null.
     */
    public boolean isNetworkMetered() {
        return ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager);
    }

    /**
     * Android's NetworkInfo does not implement equals properly, so it's the best we can do.
     */
    boolean areNetworkInfosEqual(NetworkInfo a, NetworkInfo b) {
        // The same reference, including both null, counts as equal and one null counts as
        // different. Otherwise nine getters are compared with null-safe equality, and any single
        // mismatch returns false.
        if (a == b) {
            // 'a' and 'b' are the same
        } else if (a == null || b == null) {
            // either 'a' or 'b' is null
            return false;
        } else if (
                !Objects.equal(a.getType(), b.getType()) ||
                        !Objects.equal(a.getSubtype(), b.getSubtype()) ||
                        !Objects.equal(a.getState(), b.getState()) ||
                        !Objects.equal(a.getDetailedState(), b.getDetailedState()) ||
                        !Objects.equal(a.isAvailable(), b.isAvailable()) ||
                        !Objects.equal(a.isFailover(), b.isFailover()) ||
                        !Objects.equal(a.isRoaming(), b.isRoaming()) ||
                        !Objects.equal(a.getExtraInfo(), b.getExtraInfo()) ||
                        !Objects.equal(a.getReason(), b.getReason())
                ) {
            // Notably absent: isConnected(), isConnectedOrConnecting(), and hasOpinion() because
            // they are dependent on other properties.
            return false;
        }

        // They are equal
        return true;
    }
}
