package ua.raldaria.isadandroid.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Wrapper enum for internal data types that are mapped as unions to js.
 */
public enum NetworkType {
    /**
     * The string given to each constant is what toString returns and what js sees.
     */
    UNKNOWN("unknown"),
    MOBILE("mobile"),
    WIFI("wifi");

    /**
     * Package-private and not final, so code in this package can change the js name.
     */
    String _jsName;

    NetworkType(String jsName) {
        _jsName = jsName;
    }

    @Override
    public String toString() {
        return _jsName;
    }

    /**
     * Converts a NetworkInfo object to a js friendly type. A null NetworkInfo or an unrecognized
     * type is converted to NetworkType.UNKNOWN.
     *
     * @param networkInfo the network info to convert, may be null
     * @return NetworkType - The Network Type
     */
    public static NetworkType getNetworkType(NetworkInfo networkInfo) {
        // Any mobile subtype counts as MOBILE, WIMAX counts as WIFI, and everything else, null
        // included, is UNKNOWN.
        NetworkType networkType;

        if (networkInfo == null) {
            networkType = UNKNOWN;
        } else {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    networkType = MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    networkType = WIFI;
                    break;
                default:
                    networkType = UNKNOWN;
                    break;
            }
        }

        return networkType;
    }
}
