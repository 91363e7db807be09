/*
 * Dagger members-injection binding for EntitlementBannerView. attach resolves the WebViewUtils
 * binding through the linker, getDependencies reports it as a members dependency, and
 * injectMembers copies its value into the view's field. With a null provider key and NOT_SINGLETON
 * it cannot create a view; it only fills in one that was already constructed.
 */
package ua.raldaria.isadandroid.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import ua.raldaria.isadandroid.web.WebViewUtils;

/**
 * A binding for {@code ua.raldaria.isadandroid.library.EntitlementBannerView}'s members.
 */
public final class EntitlementBannerView$$InjectAdapter extends Binding<EntitlementBannerView>
    implements MembersInjector<EntitlementBannerView> {
  private Binding<WebViewUtils> _webViewUtils;

  public EntitlementBannerView$$InjectAdapter() {
    super(null, "members/ua.raldaria.isadandroid.library.EntitlementBannerView", NOT_SINGLETON, EntitlementBannerView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("ua.raldaria.isadandroid.web.WebViewUtils", EntitlementBannerView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_webViewUtils);
  }

  @Override
  public void injectMembers(EntitlementBannerView object) {
    // attach must have run before this; until then _webViewUtils is still null.
    object._webViewUtils = _webViewUtils.get();
  }
}
