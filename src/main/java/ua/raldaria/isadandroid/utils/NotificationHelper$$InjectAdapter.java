/*
 * Dagger singleton binding for NotificationHelper with no dependencies; get calls the no-argument
 * constructor, and the helper's own field initializer looks up the notification service.
 */
package ua.raldaria.isadandroid.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class NotificationHelper$$InjectAdapter extends Binding<NotificationHelper> implements Provider<NotificationHelper> {


    public NotificationHelper$$InjectAdapter() {
        super("ua.raldaria.isadandroid.utils.NotificationHelper", "members/ua.raldaria.isadandroid.utils.NotificationHelper", true, NotificationHelper.class);
    }
    @Override
    public NotificationHelper get() {
        return new NotificationHelper();
    }

}
