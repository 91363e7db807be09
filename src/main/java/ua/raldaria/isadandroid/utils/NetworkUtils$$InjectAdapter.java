/*
 * Dagger binding for NetworkUtils. attach looks up bindings for its three constructor
 * dependencies, getDependencies reports them to the graph, and get builds a NetworkUtils from
 * their current values. attach must run before get, because until then the three binding fields
 * are null.
 */
package ua.raldaria.isadandroid.utils;

import android.app.Application;
import android.net.ConnectivityManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.signal.SignalFactory;

public final class NetworkUtils$$InjectAdapter extends Binding<NetworkUtils> implements Provider<NetworkUtils> {
    private Binding<SignalFactory> signalFactory;
    private Binding<ConnectivityManager> connectivityManager;
    private Binding<Application> app;

    public NetworkUtils$$InjectAdapter() {
        super("ua.raldaria.isadandroid.utils.NetworkUtils", "members/ua.raldaria.isadandroid.utils.NetworkUtils", true, NetworkUtils.class);
    }
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified type name, and NetworkUtils.class is passed
        // as the requester.
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", NetworkUtils.class);
        connectivityManager = (Binding<ConnectivityManager>) linker.requestBinding("android.net.ConnectivityManager", NetworkUtils.class);
        app = (Binding<Application>) linker.requestBinding("android.app.Application", NetworkUtils.class);
    }
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(signalFactory);
        getBindings.add(connectivityManager);
        getBindings.add(app);
    }
    /**
     * The arguments follow the constructor's order: signal factory, connectivity manager,
     * application.
     */
    @Override
    public NetworkUtils get() {
        return new NetworkUtils(signalFactory.get(), connectivityManager.get(), app.get());
    }

}
