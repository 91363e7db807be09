/*
 * Wires TrackerService into Dagger's object graph. attach looks up every binding it needs from the
 * linker, and getDependencies reports those bindings split into constructor and member sets. get
 * then builds an instance from two constructor arguments and fills six fields through
 * injectMembers. attach must run before get or injectMembers, because each binding field stays
 * null until then.
 */
package ua.raldaria.isadandroid.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.NetworkUtils;
import ua.raldaria.isadandroid.utils.PreferencesService;

/**
 * Dagger binding when constructor injection is used to inject the constructor and then setter/field injection for
 * dependent properties.
 */
public final class TrackerService$$InjectAdapter extends Binding<TrackerService> implements
        MembersInjector<TrackerService>, Provider<TrackerService>
{
    // Actual arguments to inject
    private Binding<OmnitureTracker> defaultTracker;
    /**
     * These bindings serve only as constructor arguments. They are kept apart from the field
     * bindings below so that getDependencies can report them in the get set.
     */
    private Binding<PreferencesService> constructorPreferenceService;
    private Binding<SignalFactory> constructorSignalFactory;

    /**
     * These are the bindings for the six fields assigned in injectMembers. signalFactory and
     * preferenceService repeat the keys of the two constructor bindings, so each of those types is
     * requested twice.
     */
    private Binding<SettingsService> settingsService;
    private Binding<SignalFactory> signalFactory;
    private Binding<PreferencesService> preferenceService;
    private Binding<DeviceUtils> deviceUtils;
    private Binding<NetworkUtils> networkUtils;

    /**
     * Constructor
     */
    public TrackerService$$InjectAdapter()
    {
        // get answers for the first key and injectMembers for the members/ key. true is the
        // singleton flag, and TrackerService.class is passed as what requires this binding.
        super("ua.raldaria.isadandroid.analytics.TrackerService", "members/ua.raldaria.isadandroid.analytics.TrackerService",
                true, TrackerService.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker)
    {
        // Setup the link to the binding required for constructor injection.
        this.constructorPreferenceService = (Binding<PreferencesService>) linker.requestBinding(
                "ua.raldaria.isadandroid.utils.PreferencesService", TrackerService.class);
        this.constructorSignalFactory = (Binding<SignalFactory>) linker.requestBinding(
                "ua.raldaria.isadandroid.signal.SignalFactory", TrackerService.class);

        // Setup the link to the binding required for setter/field injection.
        this.settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService",
                TrackerService.class);
        // This repeats the constructor's SignalFactory key, so the field and the constructor
        // parameter both draw from a binding for that key.
        this.signalFactory = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", TrackerService.class);
        this.defaultTracker = (Binding<OmnitureTracker>) linker.requestBinding("ua.raldaria.isadandroid.analytics.OmnitureTracker",
                TrackerService.class);
        this.deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.DeviceUtils", TrackerService.class);
        this.networkUtils = (Binding<NetworkUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.NetworkUtils", TrackerService.class);
        // This repeats the constructor's PreferencesService key for the _preferenceService field.
        this.preferenceService = (Binding<PreferencesService>) linker.requestBinding("ua.raldaria.isadandroid.utils.PreferencesService",
                TrackerService.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Add the dependencies required by constructor injection.
        getBindings.add(this.constructorPreferenceService);
        // Only these two go in getBindings, because they alone are needed to call the constructor
        // in get.
        getBindings.add(this.constructorSignalFactory);

        // Add the dependencies required by the setter/field injection.
        injectMembersBindings.add(this.settingsService);
        // Each binding read in injectMembers is listed here, matching its six assignments one for
        // one.
        injectMembersBindings.add(this.signalFactory);
        injectMembersBindings.add(this.defaultTracker);
        injectMembersBindings.add(this.deviceUtils);
        injectMembersBindings.add(this.networkUtils);
        injectMembersBindings.add(this.preferenceService);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TrackerService get()
    {
        // Create the instance of TrackerService using constructor injection arguments.
        TrackerService result = new TrackerService(this.constructorPreferenceService.get(),
                this.constructorSignalFactory.get());
        // Inject member's dependencies.
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(TrackerService object)
    {
        // These fields are written after the constructor has returned, so the TrackerService
        // constructor body cannot use any of these six values. Because they are assigned directly
        // from this class, the fields must stay accessible within the package.
        object._settingsService = this.settingsService.get();
        object._signalFactory = this.signalFactory.get();
        object._defaultTracker = this.defaultTracker.get();
        object._deviceUtils = this.deviceUtils.get();
        object._networkUtils = this.networkUtils.get();
        object._preferenceService = this.preferenceService.get();
    }

}
