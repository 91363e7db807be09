/*
 * Dagger singleton binding for PreferencesService. attach requests the SharedPreferencesFactory
 * binding by its type name, getDependencies lists it for the graph, and get passes its value to
 * the constructor. attach must run before get, because the dependency field is set only there.
 */
package ua.raldaria.isadandroid.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreferencesService$$InjectAdapter extends Binding<PreferencesService> implements Provider<PreferencesService> {
    private Binding<SharedPreferencesFactory> sharedPreferencesFactory;

    public PreferencesService$$InjectAdapter() {
        super("ua.raldaria.isadandroid.utils.PreferencesService", "members/ua.raldaria.isadandroid.utils.PreferencesService", true, PreferencesService.class);
    }
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("ua.raldaria.isadandroid.utils.SharedPreferencesFactory", PreferencesService.class);
    }
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(sharedPreferencesFactory);
    }
    @Override
    public PreferencesService get() {
        return new PreferencesService(sharedPreferencesFactory.get());
    }

}
