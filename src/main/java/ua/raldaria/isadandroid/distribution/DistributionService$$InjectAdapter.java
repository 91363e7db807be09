/*
 * Supplies DistributionService instances to Dagger in three steps. attach first resolves one
 * binding per dependency from the Linker. getDependencies then reports those bindings. get finally
 * builds the service through its constructor and fills its eight underscore-prefixed fields. The
 * binding fields are the only state, and they stay null until attach has run.
 */
package ua.raldaria.isadandroid.distribution;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.logging.LoggingService;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.HttpUtils;
import ua.raldaria.isadandroid.utils.SharedPreferencesFactory;
import ua.raldaria.isadandroid.utils.TimeUtils;

/**
 * Dagger binding that constructs a DistributionService from its SignalFactory and injects its fields.
 */
public final class DistributionService$$InjectAdapter extends Binding<DistributionService> implements Provider<DistributionService>, MembersInjector<DistributionService> {
  private Binding<SettingsService> settingsService;
  private Binding<BitmapFactory> bitmapFactory;
  private Binding<DeviceUtils> deviceUtils;
  private Binding<HttpUtils> httpUtils;
  private Binding<EntitlementService> entitlementService;
  private Binding<SignalFactory> signalFactory;
  private Binding<SharedPreferencesFactory> sharedPreferencesFactory;
  private Binding<TimeUtils> timeUtils;
  private Binding<LoggingService> loggingService;

  public DistributionService$$InjectAdapter() {
    // Passes the provide key (the class name) and the members-injection key (the class name
    // prefixed with "members/") that the Linker uses to match requests against this binding.
    super("ua.raldaria.isadandroid.distribution.DistributionService", "members/ua.raldaria.isadandroid.distribution.DistributionService", true, DistributionService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each dependency is requested by its fully qualified class-name key, with
    // DistributionService.class given as the requester, and the resulting binding is kept for
    // later get calls. Every field read by getDependencies, get and injectMembers is set here.
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", DistributionService.class);
    settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", DistributionService.class);
    bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("ua.raldaria.isadandroid.image.BitmapFactory", DistributionService.class);
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.DeviceUtils", DistributionService.class);
    httpUtils = (Binding<HttpUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.HttpUtils", DistributionService.class);
    entitlementService = (Binding<EntitlementService>) linker.requestBinding("ua.raldaria.isadandroid.entitlement.EntitlementService", DistributionService.class);
    sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("ua.raldaria.isadandroid.utils.SharedPreferencesFactory", DistributionService.class);
    timeUtils = (Binding<TimeUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.TimeUtils", DistributionService.class);
    loggingService = (Binding<LoggingService>) linker.requestBinding("ua.raldaria.isadandroid.logging.LoggingService", DistributionService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only signalFactory is reported as a get dependency because it is the constructor argument.
    // The other eight are reported as members-injection dependencies because injectMembers is the
    // only place that uses them.
    getBindings.add(signalFactory);
    injectMembersBindings.add(settingsService);
    injectMembersBindings.add(bitmapFactory);
    injectMembersBindings.add(deviceUtils);
    injectMembersBindings.add(httpUtils);
    injectMembersBindings.add(entitlementService);
    injectMembersBindings.add(sharedPreferencesFactory);
    injectMembersBindings.add(timeUtils);
    injectMembersBindings.add(loggingService);
  }

  @Override
  public DistributionService get() {
    // The constructor runs with only the SignalFactory, so the injected fields are still unset
    // while it runs. They are assigned afterwards by injectMembers, before the instance is
    // returned.
    DistributionService result = new DistributionService(signalFactory.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DistributionService object) {
    // Each assignment calls get on the binding stored by attach, so calling this method before
    // attach throws a NullPointerException.
    object._settingsService = settingsService.get();
    object._bitmapFactory = bitmapFactory.get();
    object._deviceUtils = deviceUtils.get();
    object._httpUtils = httpUtils.get();
    object._entitlementService = entitlementService.get();
    object._sharedPreferencesFactory = sharedPreferencesFactory.get();
    object._timeUtils = timeUtils.get();
    object._loggingService = loggingService.get();
  }
}
