/*
 * Thin layer over the system notification service. getNewBuilder creates builders bound to the
 * application context. managerNotify and managerCancel post and remove notifications by integer id
 * through one manager, looked up when the helper is built. Posting again with an id already in use
 * updates that notification.
 */
package ua.raldaria.isadandroid.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;

/**
 * Wrapper class around Android Notification System.
 */
@Singleton
public class NotificationHelper {
    private NotificationManager _notificationManager =
            (NotificationManager) MainApplication.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

    @Inject
    public NotificationHelper() {
    }

    public Notification.Builder getNewBuilder() {
        return new Notification.Builder(MainApplication.getAppContext());
    }

    public void managerNotify(int id, Notification notification) {
        _notificationManager.notify(id, notification);
    }

    public void managerCancel(int id) {
        _notificationManager.cancel(id);
    }
}
