package ua.raldaria.isadandroid.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.utils.SharedPreferencesFactory;

/**
 * This code is for Dagger dependency injection framework.
 * The purpose is to inject the Shared Preferences Factory singleton.
 *
 */
public final class AnalyticsAppStartCloseMonitor$$InjectAdapter extends Binding<AnalyticsAppStartCloseMonitor> implements Provider<AnalyticsAppStartCloseMonitor>, MembersInjector<AnalyticsAppStartCloseMonitor> {
        /**
         * This holds the linked binding for the injected field and is set only in attach().
         */
        private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;


        public AnalyticsAppStartCloseMonitor$$InjectAdapter() {
            // The true argument marks this binding as a singleton, which matches the @Singleton on
            // the monitor.
            super("ua.raldaria.isadandroid.analytics.AnalyticsAppStartCloseMonitor", "members/ua.raldaria.isadandroid.analytics.AnalyticsAppStartCloseMonitor", true, AnalyticsAppStartCloseMonitor.class);
        }

        /**
         * Requests the bindings of the injected members from the linker.
         *
         * @param linker the linker used to look up the bindings.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void attach(Linker linker) {
            // Request the SharedPreferencesFactory binding.
            _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("ua.raldaria.isadandroid.utils.SharedPreferencesFactory", AnalyticsAppStartCloseMonitor.class);
        }

        /**
         * Declare other bindings that this binding depends on.
         *
         * @param getBindings              is the collection of dependencies injectable
         *                                 types that should be linked.
         * @param injectMembersBindings is the collection of dependencies from
         *                                 injected members.
         */
        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Add the shared preferences factory singleton as a dependency to this injection site.
            injectMembersBindings.add(_sharedPreferencesFactory);
        }

        /**
         * Injects any member fields on the given object.
         *
         * @param object to populated with fields.
         */
        @Override
        public void injectMembers(AnalyticsAppStartCloseMonitor object) {
            // Set the shared preferences factory from the binding.
            object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
        }

        /**
         * Creates a new instance of the injected class. The returned instance
         * should be fully-injected and ready for use.
         */
        @Override
        public AnalyticsAppStartCloseMonitor get() {
            // Return the instance of AnalyticsAppStartCloseMonitor with the SharedPreferencesFactory injected.
            AnalyticsAppStartCloseMonitor result = new AnalyticsAppStartCloseMonitor();
            // Use Dagger to inject the members into the object.
            injectMembers(result);
            // This returns a new instance on each call; any single-instance behaviour depends on
            // the singleton flag passed to super.
            return result;
        }
}
