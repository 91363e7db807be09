package ua.raldaria.isadandroid.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory> implements Provider<WebViewClientFactory> {

  public WebViewClientFactory$$InjectAdapter() {
    // true marks the binding as a singleton, so get() is called once per graph.
    super("ua.raldaria.isadandroid.webview.WebViewClientFactory", "members/ua.raldaria.isadandroid.webview.WebViewClientFactory", true, WebViewClientFactory.class);
  }

  /**
   * Used internally by adapters.  Note that this method does <em>not</em> inject fields from
   * superclasses.
   */
  @Override
  public WebViewClientFactory get() {
    return new WebViewClientFactory();
  }
}
