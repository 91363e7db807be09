/*
 * Dagger binding that constructs LocalSettingsReader from an Android Context. attach resolves the
 * Context binding, getDependencies lists it as a construction dependency, and get passes its
 * instance to the constructor.
 */
package ua.raldaria.isadandroid.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-type dependency injection adapter.
 */
public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader>
      implements Provider<LocalSettingsReader> {
    private Binding<Context> context;

    public LocalSettingsReader$$InjectAdapter() {
      super("ua.raldaria.isadandroid.configuration.LocalSettingsReader", "members/ua.raldaria.isadandroid.configuration.LocalSettingsReader", true, ua.raldaria.isadandroid.configuration.LocalSettingsReader.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // The Context binding has to be provided by the surrounding object graph; the reader class
      // is recorded as the type that requires it.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", ua.raldaria.isadandroid.configuration.LocalSettingsReader.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override
    public ua.raldaria.isadandroid.configuration.LocalSettingsReader get() {
      return new ua.raldaria.isadandroid.configuration.LocalSettingsReader(context.get());
    }

}
