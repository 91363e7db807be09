/*
 * Supplies TrackerServiceUtils to Dagger through constructor injection alone. attach fetches the
 * AlertUtils and PreferencesService bindings, getDependencies lists them, and get passes their
 * values to the constructor.
 */
package ua.raldaria.isadandroid.analytics;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.utils.AlertUtils;
import ua.raldaria.isadandroid.utils.PreferencesService;

/**
 * Dagger binding when constructor injection is used to inject the constructor.
 */
public final class TrackerServiceUtils$$InjectAdapter extends Binding<TrackerServiceUtils> implements Provider<TrackerServiceUtils>
{
    /**
     * Private members.
     */
    private Binding<AlertUtils> alertUtils;
    private Binding<PreferencesService> preferenceService;

    /**
     * Constructor
     */
    public TrackerServiceUtils$$InjectAdapter()
    {
        // true is the singleton flag. The members/ key is still passed, although this class
        // implements no MembersInjector.
        super("ua.raldaria.isadandroid.analytics.TrackerServiceUtils", "members/ua.raldaria.isadandroid.analytics.TrackerServiceUtils",
                true, TrackerServiceUtils.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker)
    {
        this.alertUtils = (Binding<AlertUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.AlertUtils", TrackerServiceUtils.class);
        this.preferenceService = (Binding<PreferencesService>) linker.requestBinding(
                "ua.raldaria.isadandroid.utils.PreferencesService", TrackerServiceUtils.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Both bindings go in the get set, and nothing goes in injectMembersBindings, because the
        // class has no injected fields.
        getBindings.add(this.alertUtils);
        getBindings.add(this.preferenceService);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TrackerServiceUtils get()
    {
        // Each call builds a new instance from the current values of both bindings. attach must
        // have run first, or these fields are still null.
        return new TrackerServiceUtils(this.alertUtils.get(), this.preferenceService.get());
    }
}
