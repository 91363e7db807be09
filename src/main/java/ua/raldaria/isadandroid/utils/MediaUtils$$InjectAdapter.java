/*
 * Dagger binding for MediaUtils with no dependencies to link: get builds one through the
 * no-argument constructor, and the true flag passed to super marks the binding as singleton.
 */
package ua.raldaria.isadandroid.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class MediaUtils$$InjectAdapter extends Binding<MediaUtils> implements Provider<MediaUtils> {


    public MediaUtils$$InjectAdapter() {
        super("ua.raldaria.isadandroid.utils.MediaUtils", "members/ua.raldaria.isadandroid.utils.MediaUtils", true, MediaUtils.class);
    }
    @Override
    public MediaUtils get() {
        return new MediaUtils();
    }

}
