/*
 * Lets a Dagger 1 object graph supply LoggingService. attach must run first; it asks the linker
 * for the settings, device, HTTP and executor bindings. getDependencies reports those four as
 * members-injection dependencies. get builds the service and then injectMembers copies one
 * instance from each binding into its package-private fields.
 */
package ua.raldaria.isadandroid.logging;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.HttpUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

public final class LoggingService$$InjectAdapter
        extends Binding<LoggingService>
        implements MembersInjector<LoggingService>, Provider<LoggingService> {
    private Binding<SettingsService> _settingsService;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<HttpUtils> _httpUtils;
    private Binding<BackgroundExecutor> _backgroundExecutor;

    public LoggingService$$InjectAdapter() {
        // Passing true makes this a singleton binding, so the graph hands out one shared
        // LoggingService.
        super("ua.raldaria.isadandroid.logging.LoggingService", "members/ua.raldaria.isadandroid.logging.LoggingService", true, LoggingService.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Keys are fully qualified class names. LoggingService.class is recorded as the type that
        // requires them.
        _settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", LoggingService.class);
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.DeviceUtils", LoggingService.class);
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.HttpUtils", LoggingService.class);
        _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", LoggingService.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only members-injection dependencies are reported, since the @Inject constructor takes no
        // arguments.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_backgroundExecutor);
    }

    @Override
    public LoggingService get() {
        // Fields are filled right after construction, so a LoggingService from the graph has its
        // collaborators before first use.
        LoggingService result = new LoggingService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LoggingService object) {
        // Calls get() on the bindings resolved in attach. They are null if attach has not run.
        object._settingsService = _settingsService.get();
        object._deviceUtils = _deviceUtils.get();
        object._httpUtils = _httpUtils.get();
        object._backgroundExecutor = _backgroundExecutor.get();
    }

}
