/*
 * Builds and field-injects the singleton AlertUtils. attach resolves the preferences, network and
 * thread bindings. get creates the object with its empty constructor and then fills the three
 * fields through injectMembers. These bindings are listed as dependencies because they fill fields
 * rather than constructor arguments.
 */
package ua.raldaria.isadandroid.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * A binding for {@code AlertUtils}
 */
public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils> implements MembersInjector<AlertUtils>, Provider<AlertUtils> {
  private Binding<ua.raldaria.isadandroid.utils.PreferencesService> _preferencesService;
  private Binding<ua.raldaria.isadandroid.utils.NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;

  public AlertUtils$$InjectAdapter() {
    // The true flag makes this binding a singleton.
    super("ua.raldaria.isadandroid.utils.AlertUtils", "members/ua.raldaria.isadandroid.utils.AlertUtils", true, ua.raldaria.isadandroid.utils.AlertUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    _preferencesService = (Binding<ua.raldaria.isadandroid.utils.PreferencesService>)linker.requestBinding("ua.raldaria.isadandroid.utils.PreferencesService", ua.raldaria.isadandroid.utils.AlertUtils.class);
    _networkUtils = (Binding<ua.raldaria.isadandroid.utils.NetworkUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.NetworkUtils", ua.raldaria.isadandroid.utils.AlertUtils.class);
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.ThreadUtils", ua.raldaria.isadandroid.utils.AlertUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> dependencies) {
    // These go into dependencies because injectMembers assigns them to fields after construction,
    // not as constructor arguments.
    dependencies.add(_preferencesService);
    dependencies.add(_networkUtils);
    dependencies.add(_threadUtils);
  }

  @Override public AlertUtils get() {
    ua.raldaria.isadandroid.utils.AlertUtils result = new ua.raldaria.isadandroid.utils.AlertUtils();
    // The fields are assigned only after the constructor returns, so AlertUtils cannot use them
    // inside its constructor.
    injectMembers(result);
    return result;
  }

  /**
   * Can also inject an instance created elsewhere. It writes package-private fields directly, so
   * this adapter must stay in the same package as AlertUtils.
   */
  @Override public void injectMembers(ua.raldaria.isadandroid.utils.AlertUtils object) {
    object._preferencesService = _preferencesService.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
  }

}
