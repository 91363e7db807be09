package ua.raldaria.isadandroid.webview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.analytics.TrackerService;
import ua.raldaria.isadandroid.folioview.gesture.OnGestureListener;

/**
 * {@link Binding} for injecting internal (package-protected) members in classes
 * using the old, deprecated injection syntax, that is by directly injecting
 * {@link Inject} annotated fields without a constructor marked {@link Inject}.
 */
public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener> implements MembersInjector<DpsWebViewGestureListener> {
  private Binding<OnGestureListener.SimpleOnGestureListener> supertype;
  private Binding<TrackerService> _trackerService;

  public DpsWebViewGestureListener$$InjectAdapter() {
    super(null, "members/ua.raldaria.isadandroid.webview.DpsWebViewGestureListener", false, DpsWebViewGestureListener.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("ua.raldaria.isadandroid.analytics.TrackerService", DpsWebViewGestureListener.class);
    // The "members/" key pulls in the superclass's own injected fields. The false argument lets
    // the superclass have no injections, and the true argument treats it as a library binding.
    supertype = (Binding<OnGestureListener.SimpleOnGestureListener>) linker.requestBinding("members/ua.raldaria.isadandroid.folioview.gesture.OnGestureListener$SimpleOnGestureListener", DpsWebViewGestureListener.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(_trackerService);
      // The supertype binding is listed as a members dependency so that cycle checks also cover
      // the superclass.
      injectMembersBindings.add(supertype);
  }

  /**
   * Copies the _trackerService to the injectee and injects the supertype's members.
   */
  @Override
  public void injectMembers(DpsWebViewGestureListener object) {
    object._trackerService = _trackerService.get();
    // Own field first, then the superclass's fields on the same object.
    supertype.injectMembers(object);

  }

}
