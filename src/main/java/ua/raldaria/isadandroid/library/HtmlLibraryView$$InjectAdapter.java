/*
 * Dagger members-injection binding for HtmlLibraryView, which fills two fields. attach requests
 * the WebViewUtils and ExternalIntentHandler bindings from the linker, getDependencies reports
 * both as members dependencies, and injectMembers copies their values into the view. With a null
 * provider key and NOT_SINGLETON it cannot construct the view; it only fills in the instance that
 * the view's own constructor passes to the graph.
 */
package ua.raldaria.isadandroid.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.utils.ExternalIntentHandler;
import ua.raldaria.isadandroid.web.WebViewUtils;

/**
 * A binding for {@code ua.raldaria.isadandroid.library.HtmlLibraryView}'s members.
 */
public final class HtmlLibraryView$$InjectAdapter extends Binding<HtmlLibraryView>
    implements MembersInjector<HtmlLibraryView> {
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;

  public HtmlLibraryView$$InjectAdapter() {
    super(null, "members/ua.raldaria.isadandroid.library.HtmlLibraryView", NOT_SINGLETON, HtmlLibraryView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.web.WebViewUtils", HtmlLibraryView.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("ua.raldaria.isadandroid.utils.ExternalIntentHandler", HtmlLibraryView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_externalIntentHandler);
  }

  @Override
  public void injectMembers(HtmlLibraryView object) {
    // Both bindings must have been attached before this runs; otherwise these get calls have
    // nothing to read from.
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
  }
}
