package ua.raldaria.isadandroid;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.analytics.TrackerServiceUtils;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.utils.PreferencesService;

/**
 * A binding for {@link HtmlLibraryFragment} objects.
 *
 * Note: This class was generated using the Dagger Compiler.
 */
public final class HtmlLibraryFragment$$InjectAdapter extends Binding<HtmlLibraryFragment> implements MembersInjector<HtmlLibraryFragment>, Provider<HtmlLibraryFragment> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<TrackerServiceUtils> _trackerServiceUtils;

  public HtmlLibraryFragment$$InjectAdapter() {
    // The provide key and the members key both name HtmlLibraryFragment; false marks it as not a
    // singleton.
    super("ua.raldaria.isadandroid.HtmlLibraryFragment", "members/ua.raldaria.isadandroid.HtmlLibraryFragment", false, HtmlLibraryFragment.class);
  }

  /**
   * Used by the graph to initialize a binding and its bindings. Implementations should call
   * {@code Linker.requestBinding} for each dependency.
   */
  @Override
  public void attach(Linker linker) {
    // Each dependency is looked up by its fully qualified class name, so renaming or moving one of
    // these classes breaks the key.
    _preferencesService = (Binding<PreferencesService>)linker.requestBinding("ua.raldaria.isadandroid.utils.PreferencesService", HtmlLibraryFragment.class);
    _settingsService = (Binding<SettingsService>)linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", HtmlLibraryFragment.class);
    _trackerServiceUtils = (Binding<TrackerServiceUtils>)linker.requestBinding("ua.raldaria.isadandroid.analytics.TrackerServiceUtils", HtmlLibraryFragment.class);
  }

  /**
   * Used by the graph to gather all of the dependencies for this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings go into the members set because they are injected into fields, not
    // constructor parameters.
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_trackerServiceUtils);
  }

  @Override
  public HtmlLibraryFragment get() {
    // The constructor already injects from the application graph; the injectMembers call below
    // then sets the same fields again.
    HtmlLibraryFragment result = new HtmlLibraryFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HtmlLibraryFragment object) {
    // Field names here must match the package-visible fields in HtmlLibraryFragment.
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._trackerServiceUtils = _trackerServiceUtils.get();
  }
}
