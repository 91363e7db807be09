package ua.raldaria.isadandroid.webview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.folioview.controller.NavigationController;
import ua.raldaria.isadandroid.utils.NetworkUtils;

/**
 * {@link Binding} for injecting constructors and fields using the
 * new dependency injection syntax, that is by marking a <em>single</em>
 * constructor with {@link Inject} and marking fields to be injected
 * with {@link Inject} as well.
 * <p>
 * The {@link InjectAdapter} class implements both synchronous
 * ({@link Provider}) and asynchronous ({@link MembersInjector}) loading
 * of the binding, but it is merged into a single class to ensure a 1:1
 * relationship between binding and adapter.
 */
public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient> implements Provider<DpsWebViewClient>, MembersInjector<DpsWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<NavigationController> _navigationController;

  public DpsWebViewClient$$InjectAdapter() {
    // Unlike the members-only adapters, this one has a provide key, so the graph can also hand out
    // new DpsWebViewClient instances through get().
    super("ua.raldaria.isadandroid.webview.DpsWebViewClient", "members/ua.raldaria.isadandroid.webview.DpsWebViewClient", false, DpsWebViewClient.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("ua.raldaria.isadandroid.utils.NetworkUtils", DpsWebViewClient.class);
    _navigationController = (Binding<NavigationController>) linker.requestBinding("ua.raldaria.isadandroid.folioview.controller.NavigationController", DpsWebViewClient.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_navigationController);
  }

  /**
   * Returns a fully-injected instance of DpsWebViewClient.
   * @return a fully-injected instance of DpsWebViewClient.
   */
  @Override
  public DpsWebViewClient get() {
    // The no-arg constructor already injects itself from the application graph. The injectMembers
    // call below then assigns the same two fields again, and the later values are the ones kept.
    DpsWebViewClient result = new DpsWebViewClient();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@link Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(DpsWebViewClient object) {
    // Both fields are package-private, which lets this adapter assign them directly.
    object._networkUtils = _networkUtils.get();
    object._navigationController = _navigationController.get();
  }

}
