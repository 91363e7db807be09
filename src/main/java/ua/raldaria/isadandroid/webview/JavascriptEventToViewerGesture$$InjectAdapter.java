package ua.raldaria.isadandroid.webview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureDetector;

/**
 * Members-only binding: the class is created with a constructor argument, so Dagger only fills its
 * field.
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture> implements MembersInjector<JavascriptEventToViewerGesture> {
  private Binding<FolioViewGestureDetector> _centralGestureDetector;

  public JavascriptEventToViewerGesture$$InjectAdapter() {
    // Null provider key because no injectable constructor exists; only the members key is
    // registered.
    super(null, "members/ua.raldaria.isadandroid.webview.JavascriptEventToViewerGesture", false, JavascriptEventToViewerGesture.class);
  }

  /**
   * Used internally by adapters.  Note that this method does <em>not</em> inject fields from
   * superclasses.
   */
  @Override
  public void attach(Linker linker) {
    _centralGestureDetector = (Binding<FolioViewGestureDetector>)linker.requestBinding("ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureDetector", JavascriptEventToViewerGesture.class);
  }

  /**
   * Used internally by adapters.  Note that this method does <em>not</em> inject fields from
   * superclasses.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_centralGestureDetector);
  }

  /**
   * Used internally by adapters. Call this method to inject fields from sub-classes.
   */
  @Override
  public void injectMembers(JavascriptEventToViewerGesture object) {
    object._centralGestureDetector = _centralGestureDetector.get();
  }
}
