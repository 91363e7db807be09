/*
 * Dagger binding for ConfigXmlParser, whose no-argument constructor needs no construction
 * dependencies. Its only dependency is the members-injection binding of BaseXmlParser, reported as
 * a members dependency. get creates the object and then runs that binding so anything the
 * superclass declares for injection is filled in.
 */
package ua.raldaria.isadandroid.configuration;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.utils.BaseXmlParser;

/**
 * A per-type dependency injection adapter.
 */
public final class ConfigXmlParser$$InjectAdapter extends Binding<ConfigXmlParser>
      implements MembersInjector<ConfigXmlParser>, Provider<ConfigXmlParser> {
    private Binding<BaseXmlParser> supertype;

    public ConfigXmlParser$$InjectAdapter() {
      super("ua.raldaria.isadandroid.configuration.ConfigXmlParser", "members/ua.raldaria.isadandroid.configuration.ConfigXmlParser", true, ua.raldaria.isadandroid.configuration.ConfigXmlParser.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Asks for BaseXmlParser by its members/ key rather than its provide key, because only
      // injection into an existing object is needed, not a new instance.
      supertype = (Binding<BaseXmlParser>) linker.requestBinding("members/ua.raldaria.isadandroid.utils.BaseXmlParser", ua.raldaria.isadandroid.configuration.ConfigXmlParser.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(supertype);
    }

    @Override
    public ua.raldaria.isadandroid.configuration.ConfigXmlParser get() {
      ua.raldaria.isadandroid.configuration.ConfigXmlParser result = new ua.raldaria.isadandroid.configuration.ConfigXmlParser();
      // Members are injected straight after construction, so a parser returned by get is complete.
      injectMembers(result);
      return result;
    }

    @Override
    public void injectMembers(ua.raldaria.isadandroid.configuration.ConfigXmlParser object) {
      supertype.injectMembers(object);
    }

}
