/*
 * Dagger binding that builds ConfigService through its two-argument constructor. attach must run
 * first to resolve the ConfigXmlParser and HttpUtils bindings. getDependencies then reports both
 * as construction-time dependencies. get asks each binding for an instance and passes them in
 * parser-first order.
 */
package ua.raldaria.isadandroid.configuration;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.utils.HttpUtils;

/**
 * A per-type dependency injection adapter.
 */
public final class ConfigService$$InjectAdapter extends Binding<ConfigService>
      implements Provider<ConfigService> {
    private Binding<ConfigXmlParser> configParser;
    private Binding<HttpUtils> httpUtils;

    public ConfigService$$InjectAdapter() {
      // Registers the provide key and the members key for ConfigService; the true flag marks the
      // binding as a singleton, matching the class annotation.
      super("ua.raldaria.isadandroid.configuration.ConfigService", "members/ua.raldaria.isadandroid.configuration.ConfigService", true, ua.raldaria.isadandroid.configuration.ConfigService.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      configParser = (Binding<ConfigXmlParser>) linker.requestBinding("ua.raldaria.isadandroid.configuration.ConfigXmlParser", ua.raldaria.isadandroid.configuration.ConfigService.class);
      httpUtils = (Binding<HttpUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.HttpUtils", ua.raldaria.isadandroid.configuration.ConfigService.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(configParser);
      getBindings.add(httpUtils);
    }

    @Override
    public ua.raldaria.isadandroid.configuration.ConfigService get() {
      // Both field bindings stay null until attach has run, so get cannot be called before
      // linking.
      return new ua.raldaria.isadandroid.configuration.ConfigService(configParser.get(), httpUtils.get());
    }

}
