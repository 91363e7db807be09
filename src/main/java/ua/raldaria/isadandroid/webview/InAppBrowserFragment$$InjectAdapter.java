package ua.raldaria.isadandroid.webview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.web.WebViewUtils;

public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment> implements Provider<InAppBrowserFragment>, MembersInjector<InAppBrowserFragment> {
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<WebViewClientFactory> _webViewClientFactory;

  public InAppBrowserFragment$$InjectAdapter() {
    // The provider key and members key are both registered; false means not a singleton, so each
    // get() returns a new fragment.
    super("ua.raldaria.isadandroid.webview.InAppBrowserFragment", "members/ua.raldaria.isadandroid.webview.InAppBrowserFragment", false, InAppBrowserFragment.class);
  }

  /**
   * Used internally by adapters.  Note that this method does <em>not</em> inject fields from
   * superclasses.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must match the injected field types exactly, or
    // linking fails.
    _webViewUtils = (Binding<WebViewUtils>)linker.requestBinding("ua.raldaria.isadandroid.web.WebViewUtils", InAppBrowserFragment.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("ua.raldaria.isadandroid.utils.ExternalIntentHandler", InAppBrowserFragment.class);
    _webViewClientFactory = (Binding<WebViewClientFactory>)linker.requestBinding("ua.raldaria.isadandroid.webview.WebViewClientFactory", InAppBrowserFragment.class);
  }

  /**
   * Used internally by adapters.  Note that this method does <em>not</em> inject fields from
   * superclasses.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as members-injection dependencies, since they are fields and not constructor
    // arguments.
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_webViewClientFactory);
  }

  /**
   * Used internally by adapters.  Note that this method does <em>not</em> inject fields from
   * superclasses.
   */
  @Override
  public InAppBrowserFragment get() {
    // The constructor already injects through the application graph, so the fields are set twice;
    // both times from the same bindings.
    InAppBrowserFragment result = new InAppBrowserFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally by adapters. Call this method to inject fields from sub-classes.
   */
  @Override
  public void injectMembers(InAppBrowserFragment object) {
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._webViewClientFactory = _webViewClientFactory.get();
  }
}
