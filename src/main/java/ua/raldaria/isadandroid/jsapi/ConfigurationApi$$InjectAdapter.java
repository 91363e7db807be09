package ua.raldaria.isadandroid.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;

/**
 * A binding representing {@link ConfigurationApi}'s constructor parameters, fields, and methods.
 * Dagger uses this on your behalf to inject values from the object graph.
 *
 * @generated
 */
public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi>
        implements MembersInjector<ConfigurationApi>, Provider<ConfigurationApi> {
    private Binding<DeviceUtils> deviceUtils;
    private Binding<ExternalIntentHandler> externalIntentHandler;
    private Binding<JsApiService> supertype;

    public ConfigurationApi$$InjectAdapter() {
        super("ua.raldaria.isadandroid.jsapi.ConfigurationApi", "members/ua.raldaria.isadandroid.jsapi.ConfigurationApi", false, ConfigurationApi.class);
    }

    /**
     * Links ConfigurationApi's fields to values from the object graph.
     *
     * @generated
     */
    @Override
    public void attach(Linker linker) {
        deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.DeviceUtils", ConfigurationApi.class);
        externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("ua.raldaria.isadandroid.utils.ExternalIntentHandler", ConfigurationApi.class);
        supertype = (Binding<JsApiService>)linker.requestBinding("members/ua.raldaria.isadandroid.jsapi.JsApiService", ConfigurationApi.class, false, true);
    }

    /**
     * Returns the dependencies to {@link ConfigurationApi}'s fields and methods.
     *
     * @generated
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(deviceUtils);
        getBindings.add(externalIntentHandler);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns an instance of {@link ConfigurationApi}.
     *
     * @generated
     */
    @Override
    public ConfigurationApi get() {
        ConfigurationApi result = new ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
        injectMembers(result);
        return result;
    }

    /**
     * Injects dependencies into fields and methods of {@link ConfigurationApi}.
     *
     * @generated
     */
    @Override
    public void injectMembers(ConfigurationApi object) {
        supertype.injectMembers(object);
    }
}
