package ua.raldaria.isadandroid.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.auth.AuthenticationProvider;

/**
 * A binding representing {@link AuthenticationApi}'s constructor parameters, fields, and methods.
 * Dagger uses this on your behalf to inject values from the object graph.
 *
 * @generated
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi>
        implements MembersInjector<AuthenticationApi>, Provider<AuthenticationApi> {
    private Binding<AuthenticationProvider> authenticationProvider;
    private Binding<JsApiService> supertype;

    public AuthenticationApi$$InjectAdapter() {
        super("ua.raldaria.isadandroid.jsapi.AuthenticationApi", "members/ua.raldaria.isadandroid.jsapi.AuthenticationApi", true, AuthenticationApi.class);
    }

    /**
     * Links AuthenticationApi's fields to values from the object graph.
     *
     * @generated
     */
    @Override
    public void attach(Linker linker) {
        authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("ua.raldaria.isadandroid.auth.AuthenticationProvider", AuthenticationApi.class);
        supertype = (Binding<JsApiService>)linker.requestBinding("members/ua.raldaria.isadandroid.jsapi.JsApiService", AuthenticationApi.class, false, true);
    }

    /**
     * Returns the dependencies to {@link AuthenticationApi}'s fields and methods.
     *
     * @generated
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(authenticationProvider);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns an instance of {@link AuthenticationApi}.
     *
     * @generated
     */
    @Override
    public AuthenticationApi get() {
        AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
        injectMembers(result);
        return result;
    }

    /**
     * Injects dependencies into fields and methods of {@link AuthenticationApi}.
     *
     * @generated
     */
    @Override
    public void injectMembers(AuthenticationApi object) {
        supertype.injectMembers(object);
    }
}
