/*
 * Fills the six injected fields of an ArticleViewController, whose constructor calls the
 * application graph's inject on itself; that call lands in injectMembers here. The fields must be
 * set before the constructor continues, because its next step calls createArticleView on the
 * injected ViewFactory. initContentViews may also reach the injected NavigationController and
 * FolioViewUtils.
 */
package ua.raldaria.isadandroid.folioview.controller;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.content.MemoryManager;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;
import ua.raldaria.isadandroid.utils.factories.ViewFactory;

public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController> implements MembersInjector<ArticleViewController> {
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<ViewFactory> _viewFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MemoryManager> _memoryManager;
  private Binding<NavigationController> _navController;

  public ArticleViewController$$InjectAdapter() {
    // Null provide key: the graph only injects members into an ArticleViewController created by
    // its own constructor, and never creates one itself.
    super(null, "members/ua.raldaria.isadandroid.folioview.controller.ArticleViewController", false, ArticleViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.ViewControllerFactory", ArticleViewController.class);
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("ua.raldaria.isadandroid.utils.factories.ViewFactory", ArticleViewController.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", ArticleViewController.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.ThreadUtils", ArticleViewController.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("ua.raldaria.isadandroid.content.MemoryManager", ArticleViewController.class);
    _navController = (Binding<NavigationController>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.NavigationController", ArticleViewController.class);
  }

  /**
   * All six bindings go into injectMembersBindings, because nothing is needed to construct the
   * object.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_navController);
  }

  /**
   * Assigns the bindings' values in declared order. Each read assumes attach has already run;
   * otherwise the binding fields are null and the constructor's inject call fails before any view
   * is made.
   */
  @Override
  public void injectMembers(ArticleViewController object) {
    object._controllerFactory = _controllerFactory.get();
    object._viewFactory = _viewFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._threadUtils = _threadUtils.get();
    object._memoryManager = _memoryManager.get();
    object._navController = _navController.get();
  }
}
