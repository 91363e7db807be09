/*
 * Maps where the app was obtained to an analytics store label, either from an installer package
 * name through getDistributionChannel or from a Marketplace value through getAnalyticsMarketplace,
 * with toString giving the label.
 */
package ua.raldaria.isadandroid.analytics;

import com.google.common.base.Strings;

import ua.raldaria.isadandroid.library.model.Marketplace;

public enum AnalyticsMarketPlace {
    AMAZON_STORE(              "amazonStore"),
    ANDROID_STORE(             "androidStore"),
    SAMSUNG_STORE(             "samsungStore"),
    OTHER_STORE(               "otherStore"),
    NONE(                      "");

    AnalyticsMarketPlace(String marketPlace) {
        _marketPlace = marketPlace;
    }

    public String toString() {
        return _marketPlace;
    }

    public static AnalyticsMarketPlace getDistributionChannel(String installerPackageName) {
        // Null or empty names give NONE. The checks test prefixes, so a name such as
        // "com.android.vending.x" also gives ANDROID_STORE, and any unmatched name gives
        // OTHER_STORE.
        if (Strings.isNullOrEmpty(installerPackageName)) {
            return AnalyticsMarketPlace.NONE;
        } else if (installerPackageName.startsWith("com.android.vending")) {
            return AnalyticsMarketPlace.ANDROID_STORE;
        } else if (installerPackageName.startsWith("com.amazon.venezia")) {
            return AnalyticsMarketPlace.AMAZON_STORE;
        } else if (installerPackageName.startsWith("com.sec.android.app.samsungapps")) {
            return AnalyticsMarketPlace.SAMSUNG_STORE;
        } else {
            return AnalyticsMarketPlace.OTHER_STORE;
        }
    }

    public static AnalyticsMarketPlace getAnalyticsMarketplace(Marketplace marketplace) {
       if (marketplace == Marketplace.GOOGLE) {
           return ANDROID_STORE;
       } else if (marketplace == Marketplace.AMAZON) {
           return AMAZON_STORE;
       } else if (marketplace == Marketplace.SAMSUNG) {
           return SAMSUNG_STORE;
       } else {
           return NONE;
       }
   }

    String _marketPlace;
}
