/*
 * Fills the three package-private dependency fields of ImagePanOverlayView. attach resolves a
 * binding for each field's type through the Linker, getDependencies reports those bindings as
 * member-injection dependencies, and injectMembers copies each binding's current value into the
 * matching field, so attach has to run before the other two.
 */
package ua.raldaria.isadandroid.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.content.RendererFactory;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.utils.factories.ViewFactory;

/**
 * A binding representing ImagePanOverlayView's members.
 */
public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView>
  implements MembersInjector<ImagePanOverlayView>
{
  /**
   * Null until attach runs; each holds the resolved binding for one injected field of the view.
   */
  private Binding<ViewFactory> _viewFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<RendererFactory> _rendererFactory;

  public ImagePanOverlayView$$InjectAdapter()
  {
    // A null provide key together with a "members/" key makes this a binding for field injection
    // only, never for construction, and it is not a singleton.
    super(null,
          "members/ua.raldaria.isadandroid.content.overlays.ImagePanOverlayView",
          NOT_SINGLETON,
          ImagePanOverlayView.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker)
  {
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding(
        "ua.raldaria.isadandroid.utils.factories.ViewFactory", ImagePanOverlayView.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding(
        "ua.raldaria.isadandroid.folioview.controller.FolioViewUtils", ImagePanOverlayView.class);
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding(
        "ua.raldaria.isadandroid.content.RendererFactory", ImagePanOverlayView.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // Only the members set is filled; getBindings is left untouched because nothing is injected
    // through a constructor.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_rendererFactory);
  }

  @Override public void injectMembers(ImagePanOverlayView object)
  {
    // Throws NullPointerException if attach has not run, since every binding field starts null.
    object._viewFactory = _viewFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._rendererFactory = _rendererFactory.get();
  }

}
