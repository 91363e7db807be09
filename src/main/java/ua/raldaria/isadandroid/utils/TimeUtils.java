package ua.raldaria.isadandroid.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Time helpers for the distribution client.
 */
@Singleton
public class TimeUtils {

    /**
     * Injectable so that all users share the single instance.
     */
    @Inject
    public TimeUtils() {
    }
}
