/*
 * Dagger members-injection binding for FolioViewController that fills eleven fields of an
 * already-built instance. attach resolves one binding per dependency key through the Linker.
 * getDependencies reports those bindings to the graph, and injectMembers copies each binding's
 * get() result into the matching field. attach must run before the other two methods, because
 * until then every binding field is null and both methods would fail on it.
 */
package ua.raldaria.isadandroid.folioview.controller;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.analytics.AnalyticsFolioController;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.content.MemoryManager;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;
import ua.raldaria.isadandroid.utils.factories.ViewFactory;

/**
 * A binding for members of classes.
 */
public final class FolioViewController$$InjectAdapter extends Binding<FolioViewController> implements MembersInjector<FolioViewController> {
  /**
   * Each field holds the resolved binding for one dependency of FolioViewController; all stay null
   * until attach runs.
   */
  private Binding<ViewFactory> _viewFactory;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<NavigationController> _navController;
  private Binding<AnalyticsFolioController> _analyticsFolioController;
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<MemoryManager> _memoryManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<MediaPlaybackManager> _mediaManager;

  public FolioViewController$$InjectAdapter() {
    // The null provide key means this binding can only inject members into an existing
    // FolioViewController and never constructs one. The false flag marks it as not a singleton.
    super(null, "members/ua.raldaria.isadandroid.folioview.controller.FolioViewController", false, FolioViewController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified class name of the dependency. FolioViewController.class is
    // passed as the class that requires the binding. The cast is unchecked, so a key bound to the
    // wrong type would only fail later, when get() results are assigned.
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("ua.raldaria.isadandroid.utils.factories.ViewFactory", FolioViewController.class);
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.ViewControllerFactory", FolioViewController.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", FolioViewController.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("ua.raldaria.isadandroid.configuration.SettingsService", FolioViewController.class);
    _navController = (Binding<NavigationController>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.NavigationController", FolioViewController.class);
    _analyticsFolioController = (Binding<AnalyticsFolioController>) linker.requestBinding("ua.raldaria.isadandroid.analytics.AnalyticsFolioController", FolioViewController.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("ua.raldaria.isadandroid.utils.ActivityLifecycleService", FolioViewController.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("ua.raldaria.isadandroid.content.MemoryManager", FolioViewController.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.ThreadUtils", FolioViewController.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("ua.raldaria.isadandroid.folioview.model.FolioViewModel", FolioViewController.class);
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("ua.raldaria.isadandroid.content.MediaPlaybackManager", FolioViewController.class);
  }

  /**
   * Used internally to retrieve types for progressive JIT
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eleven bindings go into injectMembersBindings and none into getBindings, because they
    // are field injections rather than constructor arguments.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_navController);
    injectMembersBindings.add(_analyticsFolioController);
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_mediaManager);
  }

  /**
   * Injects the members of the specified instance.
   */
  @Override
  public void injectMembers(FolioViewController object) {
    // Each get() may create a new object or return a shared one, depending on how that dependency
    // is bound. The assignments follow declaration order, and none reads another field, so their
    // order does not matter here. The fields are written directly, so they cannot be private in
    // FolioViewController.
    object._viewFactory = _viewFactory.get();
    object._controllerFactory = _controllerFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._settingsService = _settingsService.get();
    object._navController = _navController.get();
    object._analyticsFolioController = _analyticsFolioController.get();
    object._activityLifecycleService = _activityLifecycleService.get();
    object._memoryManager = _memoryManager.get();
    object._threadUtils = _threadUtils.get();
    object._folioViewModel = _folioViewModel.get();
    object._mediaManager = _mediaManager.get();
  }

}
