/*
 * Fills the injected fields of an ArticleContentViewController that already exists; it cannot
 * build one, because no provide key is given. attach must resolve all seven bindings before
 * injectMembers reads them, and getDependencies reports those bindings to the graph.
 */
package ua.raldaria.isadandroid.folioview.controller;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.analytics.AnalyticsFolioController;
import ua.raldaria.isadandroid.content.ContentFactory;
import ua.raldaria.isadandroid.content.MemoryManager;
import ua.raldaria.isadandroid.content.overlays.OverlayFactory;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;
import ua.raldaria.isadandroid.utils.factories.ViewFactory;

public final class ArticleContentViewController$$InjectAdapter extends Binding<ArticleContentViewController> implements MembersInjector<ArticleContentViewController> {
  private Binding<ViewFactory> _viewFactory;
  private Binding<ContentFactory> _contentFactory;
  private Binding<OverlayFactory> _overlayFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<AnalyticsFolioController> _analyticsFolioController;
  private Binding<MemoryManager> _memoryManager;
  private Binding<ThreadUtils> _threadUtils;

  public ArticleContentViewController$$InjectAdapter() {
    // The null first key means the graph offers no provider for ArticleContentViewController, only
    // members injection. Its constructor must therefore be called elsewhere, and the instance then
    // passed in for injection.
    super(null, "members/ua.raldaria.isadandroid.folioview.controller.ArticleContentViewController", false, ArticleContentViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup uses the dependency's fully qualified class name as its key and names
    // ArticleContentViewController as the requester.
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("ua.raldaria.isadandroid.utils.factories.ViewFactory", ArticleContentViewController.class);
    _contentFactory = (Binding<ContentFactory>) linker.requestBinding("ua.raldaria.isadandroid.content.ContentFactory", ArticleContentViewController.class);
    _overlayFactory = (Binding<OverlayFactory>) linker.requestBinding("ua.raldaria.isadandroid.content.overlays.OverlayFactory", ArticleContentViewController.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", ArticleContentViewController.class);
    _analyticsFolioController = (Binding<AnalyticsFolioController>) linker.requestBinding("ua.raldaria.isadandroid.analytics.AnalyticsFolioController", ArticleContentViewController.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("ua.raldaria.isadandroid.content.MemoryManager", ArticleContentViewController.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.ThreadUtils", ArticleContentViewController.class);
  }

  /**
   * All seven bindings are member dependencies. getBindings stays empty because this adapter never
   * constructs the object.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_contentFactory);
    injectMembersBindings.add(_overlayFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_analyticsFolioController);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * Sets the seven fields from their bindings in declared order. No superclass binding is
   * requested, so any injected fields declared in a superclass are not set here.
   */
  @Override
  public void injectMembers(ArticleContentViewController object) {
    object._viewFactory = _viewFactory.get();
    object._contentFactory = _contentFactory.get();
    object._overlayFactory = _overlayFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._analyticsFolioController = _analyticsFolioController.get();
    object._memoryManager = _memoryManager.get();
    object._threadUtils = _threadUtils.get();
  }
}
