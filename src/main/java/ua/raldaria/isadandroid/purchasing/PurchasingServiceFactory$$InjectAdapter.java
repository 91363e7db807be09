/*
 * Dagger binding for the singleton PurchasingServiceFactory. attach looks up the SettingsService
 * and LoggingService bindings through the linker, and getDependencies reports them to the graph.
 * get builds a factory with its no-argument constructor and then fills both injected fields.
 * attach must run before get or injectMembers, because until then both binding fields are null.
 */
package ua.raldaria.isadandroid.purchasing;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.logging.LoggingService;

/**
 * This class is used by dagger to inject the dependencies
 *
 */
public final class PurchasingServiceFactory$$InjectAdapter extends Binding<PurchasingServiceFactory>
    implements MembersInjector<PurchasingServiceFactory>, Provider<PurchasingServiceFactory> {

    private Binding<SettingsService> _settingsService;
    private Binding<LoggingService>  _loggingService;

    public PurchasingServiceFactory$$InjectAdapter() {
        // Passes the provide key, the members-injection key, true to mark the binding a singleton,
        // and the class that requires it.
        super("ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory",
             "members/ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory",
                true, PurchasingServiceFactory.class);
    }

    @Override
    public void attach(Linker linker) {
        _settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService",
                PurchasingServiceFactory.class);
        _loggingService  = (Binding<LoggingService>) linker.requestBinding("ua.raldaria.isadandroid.logging.LoggingService",
                PurchasingServiceFactory.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go in the members-injection set, not the get set, because the factory receives them
        // through fields after construction and not through constructor arguments.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_loggingService);
    }

    @Override
    public PurchasingServiceFactory get() {
        PurchasingServiceFactory instance = new PurchasingServiceFactory();
        injectMembers(instance);
        return instance;
    }

    @Override
    public void injectMembers(PurchasingServiceFactory instance) {
        instance._settingsService = _settingsService.get();
        instance._loggingService  = _loggingService.get();
    }
}
