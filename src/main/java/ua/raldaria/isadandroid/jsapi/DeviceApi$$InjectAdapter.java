package ua.raldaria.isadandroid.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.NetworkUtils;

/**
 * A binding representing {@link DeviceApi}'s constructor parameters, fields, and methods.
 * Dagger uses this on your behalf to inject values from the object graph.
 *
 * @generated
 */
public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi>
        implements MembersInjector<DeviceApi>, Provider<DeviceApi> {
    private Binding<DeviceUtils> deviceUtils;
    private Binding<NetworkUtils> networkUtils;
    private Binding<PurchasingServiceFactory> purchasingServiceFactory;
    private Binding<JsApiService> supertype;

    public DeviceApi$$InjectAdapter() {
        super("ua.raldaria.isadandroid.jsapi.DeviceApi", "members/ua.raldaria.isadandroid.jsapi.DeviceApi", true, DeviceApi.class);
    }

    /**
     * Links DeviceApi's fields to values from the object graph.
     *
     * @generated
     */
    @Override
    public void attach(Linker linker) {
        deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.DeviceUtils", DeviceApi.class);
        networkUtils = (Binding<NetworkUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.NetworkUtils", DeviceApi.class);
        purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory", DeviceApi.class);
        supertype = (Binding<JsApiService>)linker.requestBinding("members/ua.raldaria.isadandroid.jsapi.JsApiService", DeviceApi.class, false, true);
    }

    /**
     * Returns the dependencies to {@link DeviceApi}'s fields and methods.
     *
     * @generated
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(deviceUtils);
        getBindings.add(networkUtils);
        getBindings.add(purchasingServiceFactory);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns an instance of {@link DeviceApi}.
     *
     * @generated
     */
    @Override
    public DeviceApi get() {
        DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
        injectMembers(result);
        return result;
    }

    /**
     * Injects dependencies into fields and methods of {@link DeviceApi}.
     *
     * @generated
     */
    @Override
    public void injectMembers(DeviceApi object) {
        supertype.injectMembers(object);
    }
}
