package ua.raldaria.isadandroid.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.analytics.TrackerService;

/**
 * A binding representing {@link AnalyticsApi}'s constructor parameters, fields, and methods.
 * Dagger uses this on your behalf to inject values from the object graph.
 *
 * @generated
 */
public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi>
        implements MembersInjector<AnalyticsApi>, Provider<AnalyticsApi> {
    private Binding<TrackerService> trackerService;
    private Binding<JsApiService> supertype;

    public AnalyticsApi$$InjectAdapter() {
        super("ua.raldaria.isadandroid.jsapi.AnalyticsApi", "members/ua.raldaria.isadandroid.jsapi.AnalyticsApi", true, AnalyticsApi.class);
    }

    /**
     * Links AnalyticsApi's fields to values from the object graph.
     *
     * @generated
     */
    @Override
    public void attach(Linker linker) {
        trackerService = (Binding<TrackerService>) linker.requestBinding("ua.raldaria.isadandroid.analytics.TrackerService", AnalyticsApi.class);
        supertype = (Binding<JsApiService>)linker.requestBinding("members/ua.raldaria.isadandroid.jsapi.JsApiService", AnalyticsApi.class, false, true);
    }

    /**
     * Returns the dependencies to {@link AnalyticsApi}'s fields and methods.
     *
     * @generated
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(trackerService);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns an instance of {@link AnalyticsApi}.
     *
     * @generated
     */
    @Override
    public AnalyticsApi get() {
        AnalyticsApi result = new AnalyticsApi(trackerService.get());
        injectMembers(result);
        return result;
    }

    /**
     * Injects dependencies into fields and methods of {@link AnalyticsApi}.
     *
     * @generated
     */
    @Override
    public void injectMembers(AnalyticsApi object) {
        supertype.injectMembers(object);
    }
}
