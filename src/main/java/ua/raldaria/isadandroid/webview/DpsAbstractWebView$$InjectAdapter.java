/*
 * Dagger members-injection binding that fills six package-private fields of a DpsAbstractWebView
 * that was built elsewhere. The linker first calls attach, which resolves one binding per
 * dependency by its fully qualified type key. getDependencies then reports those six bindings for
 * graph checks, and injectMembers copies each binding's current value into the matching field.
 * Because the binding fields are only assigned in attach, injectMembers depends on attach having
 * run first.
 */
package ua.raldaria.isadandroid.webview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureDetector;
import ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureListener;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.NetworkUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.web.WebViewUtils;

/**
 * {@link Binding} for injecting internal (package-protected) members in classes
 * using the old, deprecated injection syntax, that is by directly injecting
 * {@link Inject} annotated fields without a constructor marked {@link Inject}.
 */
public final class DpsAbstractWebView$$InjectAdapter extends Binding<DpsAbstractWebView> implements MembersInjector<DpsAbstractWebView> {
  /**
   * Each binding field is null until attach runs and is then shared by every later injectMembers
   * call on this adapter.
   */
  private Binding<SignalFactory> _signalFactory;
  private Binding<FolioViewGestureDetector> _centralGestureDetector;
  private Binding<FolioViewGestureListener> _centralGestureListener;
  private Binding<BackgroundExecutor> _backgroundExecutor;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<WebViewUtils> _webViewUtils;

  public DpsAbstractWebView$$InjectAdapter() {
    // The null provide key means the graph can only inject members into an existing instance and
    // cannot construct one; false marks it as not a singleton.
    super(null, "members/ua.raldaria.isadandroid.webview.DpsAbstractWebView", false, DpsAbstractWebView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Every request passes DpsAbstractWebView.class as the requester, so a failed lookup in the
    // linker is reported against this class.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("ua.raldaria.isadandroid.signal.SignalFactory", DpsAbstractWebView.class);
    _centralGestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureDetector", DpsAbstractWebView.class);
    _centralGestureListener = (Binding<FolioViewGestureListener>) linker.requestBinding("ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureListener", DpsAbstractWebView.class);
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor", DpsAbstractWebView.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.NetworkUtils", DpsAbstractWebView.class);
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.web.WebViewUtils", DpsAbstractWebView.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six bindings are added to the members-injection set and none to getBindings, since this
    // adapter never builds the object itself.
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_centralGestureDetector);
    injectMembersBindings.add(_centralGestureListener);
    injectMembersBindings.add(_backgroundExecutor);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_webViewUtils);
  }

  /**
   * Copies the injected members to the injectee.
   */
  @Override
  public void injectMembers(DpsAbstractWebView object) {
    // Each get() is called once per injection, so a non-singleton dependency gives every web view
    // its own new instance.
    object._signalFactory = _signalFactory.get();
    object._centralGestureDetector = _centralGestureDetector.get();
    object._centralGestureListener = _centralGestureListener.get();
    object._backgroundExecutor = _backgroundExecutor.get();
    object._networkUtils = _networkUtils.get();
    object._webViewUtils = _webViewUtils.get();
  }

}
