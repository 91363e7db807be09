/*
 * Registers ApplicationModule's provider methods with Dagger 1's object graph at run time. The
 * constructor hands over which classes the graph may inject and whose static fields it fills.
 * getBindings then adds one binding per provider method, each keyed by the provided type's name.
 * Each nested binding keeps the module instance and calls the matching module method in get. The
 * two bindings whose methods take a parameter look up that parameter's binding in attach and
 * report it in getDependencies, so the linker has to attach them before get can run.
 */
package ua.raldaria.isadandroid;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.library.operation.DownloadManager;
import ua.raldaria.isadandroid.library.operation.FolioDownloadManager;

/**
 * The module adapter of ApplicationModule, as Dagger's code generation writes it: the injects and
 * staticInjections lists, and one binding per @Provides method.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  // Classes handed to ObjectGraph.get or inject are named by their members keys.
  private static final String[] INJECTS = {
      "members/ua.raldaria.isadandroid.persistence.UpgradeHelper",
      "members/ua.raldaria.isadandroid.configuration.SettingsService",
      "members/ua.raldaria.isadandroid.utils.DeviceUtils",
      "members/ua.raldaria.isadandroid.image.BitmapPool",
      "members/ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor",
      "members/ua.raldaria.isadandroid.utils.concurrent.ThreadUtils",
      "members/ua.raldaria.isadandroid.utils.HttpUtils",
      "members/ua.raldaria.isadandroid.model.Folio",
      "members/ua.raldaria.isadandroid.model.Article",
      "members/ua.raldaria.isadandroid.model.Section",
      "members/ua.raldaria.isadandroid.model.OtherFolioPart",
      "members/ua.raldaria.isadandroid.model.Subscription",
      "members/ua.raldaria.isadandroid.library.operation.LibraryUpdate",
      "members/ua.raldaria.isadandroid.library.operation.GetFolioInfo",
      "members/ua.raldaria.isadandroid.library.operation.SignIn",
      "members/ua.raldaria.isadandroid.library.operation.SignOut",
      "members/ua.raldaria.isadandroid.library.operation.Subscribe",
      "members/ua.raldaria.isadandroid.library.operation.FolioDownload",
      "members/ua.raldaria.isadandroid.library.operation.FolioUpdate",
      "members/ua.raldaria.isadandroid.library.operation.FolioPurchase",
      "members/ua.raldaria.isadandroid.library.operation.RegisterReceipt",
      "members/ua.raldaria.isadandroid.library.operation.FolioArchive",
      "members/ua.raldaria.isadandroid.library.operation.LoadPreview",
      "members/ua.raldaria.isadandroid.library.operation.ViewFolio",
      "members/ua.raldaria.isadandroid.library.operation.SectionDownload",
      "members/ua.raldaria.isadandroid.library.operation.SectionUpdate",
      "members/ua.raldaria.isadandroid.library.operation.PartDownload",
      "members/ua.raldaria.isadandroid.library.operation.FolioParse",
      "members/ua.raldaria.isadandroid.library.operation.ArticleParse",
      "members/ua.raldaria.isadandroid.HtmlLibraryFragment",
      "members/ua.raldaria.isadandroid.LibraryActivity",
      "members/ua.raldaria.isadandroid.NativeLibraryFragment",
      "members/ua.raldaria.isadandroid.analytics.overlays.OverlayStartTracker",
      "members/ua.raldaria.isadandroid.analytics.overlays.OverlayTracker",
      "members/ua.raldaria.isadandroid.analytics.overlays.VideoOverlayTracker",
      "members/ua.raldaria.isadandroid.auth.AuthenticationFragment",
      "members/ua.raldaria.isadandroid.content.HtmlAssetView",
      "members/ua.raldaria.isadandroid.content.MediaPlaybackManager",
      "members/ua.raldaria.isadandroid.content.MemoryManager",
      "members/ua.raldaria.isadandroid.content.overlays.AudioOverlayView",
      "members/ua.raldaria.isadandroid.content.overlays.BackgroundAudioService",
      "members/ua.raldaria.isadandroid.content.overlays.ButtonOverlayView",
      "members/ua.raldaria.isadandroid.content.overlays.ImagePanOverlayView",
      "members/ua.raldaria.isadandroid.content.overlays.ImageSequenceOverlayView",
      "members/ua.raldaria.isadandroid.content.overlays.MultiStateOverlayView",
      "members/ua.raldaria.isadandroid.content.overlays.ScrollableFrameOverlayView",
      "members/ua.raldaria.isadandroid.content.overlays.VideoOverlayView",
      "members/ua.raldaria.isadandroid.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask",
      "members/ua.raldaria.isadandroid.content.overlays.binding.OverlayActionTasks$ParallelActionTask",
      "members/ua.raldaria.isadandroid.content.overlays.web.WebOverlayView",
      "members/ua.raldaria.isadandroid.folioview.FolioActivity",
      "members/ua.raldaria.isadandroid.folioview.controller.ArticleContentViewController",
      "members/ua.raldaria.isadandroid.folioview.controller.ArticleViewController",
      "members/ua.raldaria.isadandroid.folioview.controller.FolioViewController",
      "members/ua.raldaria.isadandroid.folioview.model.VideoOverlayViewModel",
      "members/ua.raldaria.isadandroid.folioview.toc.TocListAdapter",
      "members/ua.raldaria.isadandroid.folioview.toc.TocListItemView",
      "members/ua.raldaria.isadandroid.folioview.toc.TocListView",
      "members/ua.raldaria.isadandroid.folioview.view.ScrollView2D",
      "members/ua.raldaria.isadandroid.image.BitmapFactory",
      "members/ua.raldaria.isadandroid.jsapi.JsApiMediator",
      "members/ua.raldaria.isadandroid.jsapi.LibraryApiMediator",
      "members/ua.raldaria.isadandroid.jsapi.ReadingApiMediator",
      "members/ua.raldaria.isadandroid.library.CoverGridView",
      "members/ua.raldaria.isadandroid.library.CoverView",
      "members/ua.raldaria.isadandroid.library.EntitlementBannerView",
      "members/ua.raldaria.isadandroid.library.HtmlLibraryView",
      "members/ua.raldaria.isadandroid.library.model.LibraryViewModel",
      "members/ua.raldaria.isadandroid.library.settings.StorageSelectorFragment",
      "members/ua.raldaria.isadandroid.utils.ExternalIntentHandler",
      "members/ua.raldaria.isadandroid.utils.StorageLocation",
      "members/ua.raldaria.isadandroid.webview.DpsWebViewClient",
      "members/ua.raldaria.isadandroid.webview.DpsWebViewGestureListener",
      "members/ua.raldaria.isadandroid.webview.DpsWebViewJavascriptInterface",
      "members/ua.raldaria.isadandroid.webview.InAppBrowserFragment",
      "members/ua.raldaria.isadandroid.webview.JavascriptEventToViewerGesture",
      "members/ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureListener",
  };
  private static final Class<?>[] STATIC_INJECTIONS = {
      com.adobe.reader.ARApp.class,
      ua.raldaria.isadandroid.signal.collection.SignalingArrayList.class,
      ua.raldaria.isadandroid.signal.collection.SignalingHashMap.class,
      ua.raldaria.isadandroid.model.Folio.class,
      ua.raldaria.isadandroid.library.operation.BaseFolioDownload.class,
      ua.raldaria.isadandroid.library.operation.BaseSectionDownload.class,
      ua.raldaria.isadandroid.library.operation.FolioArchive.class,
      ua.raldaria.isadandroid.folioview.controller.FolioViewUtils.class,
      ua.raldaria.isadandroid.image.BitmapFactory.class,
      ua.raldaria.isadandroid.pdf.MuPdfLibrary.class,
  };
  /**
   * Empty, so no other module's bindings come into the graph through this one.
   */
  private static final Class<?>[] INCLUDES = { };

  public ApplicationModule$$ModuleAdapter() {
    // Not overriding, no includes, complete, not a library.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  /**
   * Called with the module instance when the graph is built. Each key string is the provided
   * type's fully qualified name and has to match what injection sites ask for, so renaming a type
   * without changing its string leaves those requests unresolved.
   */
  @Override
  public void getBindings(BindingsGroup bindings, ApplicationModule module) {
    // MainApplication, Application and Context are three keys whose module methods all return the
    // same application object.
    bindings.contributeProvidesBinding("ua.raldaria.isadandroid.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.net.ConnectivityManager", new ProvideConnectivityManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvideObjectGraphProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.nostra13.universalimageloader.core.ImageLoader", new ProvideImageLoaderProvidesAdapter(module));
    bindings.contributeProvidesBinding("ua.raldaria.isadandroid.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
    bindings.contributeProvidesBinding("ua.raldaria.isadandroid.library.operation.DownloadManager", new ProvideDownloadManagerProvidesAdapter(module));
  }

  /**
   * Binding for provideMainApplication. NOT_SINGLETON means Dagger calls get each time one is
   * needed, though the module always returns its one stored application.
   */
  public static final class ProvideMainApplicationProvidesAdapter extends ProvidesBinding<MainApplication>
      implements Provider<MainApplication> {
    private final ApplicationModule module;

    public ProvideMainApplicationProvidesAdapter(ApplicationModule module) {
      // Arguments are the provided key, the scope, and then the module class and method name that
      // identify this binding in Dagger's descriptions of it.
      super("ua.raldaria.isadandroid.MainApplication", NOT_SINGLETON, "ua.raldaria.isadandroid.ApplicationModule", "provideMainApplication");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public MainApplication get() {
      // Delegates straight to the module, so whatever provideMainApplication returns is exactly
      // what injection sites receive.
      return module.provideMainApplication();
    }
  }

  public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<Application>
      implements Provider<Application> {
    private final ApplicationModule module;

    public ProvideApplicationProvidesAdapter(ApplicationModule module) {
      super("android.app.Application", NOT_SINGLETON, "ua.raldaria.isadandroid.ApplicationModule", "provideApplication");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Application get() {
      return module.provideApplication();
    }
  }

  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final ApplicationModule module;

    public ProvideContextProvidesAdapter(ApplicationModule module) {
      super("android.content.Context", NOT_SINGLETON, "ua.raldaria.isadandroid.ApplicationModule", "provideContext");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Context get() {
      return module.provideContext();
    }
  }

  public static final class ProvideConnectivityManagerProvidesAdapter extends ProvidesBinding<ConnectivityManager>
      implements Provider<ConnectivityManager> {
    private final ApplicationModule module;

    public ProvideConnectivityManagerProvidesAdapter(ApplicationModule module) {
      super("android.net.ConnectivityManager", NOT_SINGLETON, "ua.raldaria.isadandroid.ApplicationModule", "provideConnectivityManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ConnectivityManager get() {
      // Not a singleton, so each injection asks the module again, and the module asks the
      // application for the service each time.
      return module.provideConnectivityManager();
    }
  }

  public static final class ProvideObjectGraphProvidesAdapter extends ProvidesBinding<ObjectGraph>
      implements Provider<ObjectGraph> {
    private final ApplicationModule module;

    public ProvideObjectGraphProvidesAdapter(ApplicationModule module) {
      super("dagger.ObjectGraph", NOT_SINGLETON, "ua.raldaria.isadandroid.ApplicationModule", "provideObjectGraph");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ObjectGraph get() {
      // The graph is read from the application whenever get runs, not captured when the binding is
      // created.
      return module.provideObjectGraph();
    }
  }

  public static final class ProvideImageLoaderProvidesAdapter extends ProvidesBinding<ImageLoader>
      implements Provider<ImageLoader> {
    private final ApplicationModule module;

    public ProvideImageLoaderProvidesAdapter(ApplicationModule module) {
      // IS_SINGLETON matches @Singleton on the provider method.
      super("com.nostra13.universalimageloader.core.ImageLoader", IS_SINGLETON, "ua.raldaria.isadandroid.ApplicationModule", "provideImageLoader");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ImageLoader get() {
      // Because the binding is a singleton, Dagger calls this at most once per graph and reuses
      // the result; the module method itself also returns the process-wide loader.
      return module.provideImageLoader();
    }
  }

  public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider>
      implements Provider<AuthenticationProvider> {
    private final ApplicationModule module;
    /**
     * Set by attach and null until then, so get can only work after linking.
     */
    private Binding<EntitlementService> entitlementService;

    public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module) {
      super("ua.raldaria.isadandroid.auth.AuthenticationProvider", NOT_SINGLETON, "ua.raldaria.isadandroid.ApplicationModule", "provideAuthenticationProvider");
      this.module = module;
      setLibrary(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Asks the linker for the EntitlementService binding by its key. ApplicationModule is named
      // as the requester so that an unresolved key is reported against it, and this class's loader
      // is passed for loading that type's binding.
      entitlementService = (Binding<EntitlementService>) linker.requestBinding("ua.raldaria.isadandroid.entitlement.EntitlementService", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reported as a get-time dependency so graph validation can check that it exists. The
      // members-injection set gets nothing because this binding injects no fields.
      getBindings.add(entitlementService);
    }

    @Override
    public AuthenticationProvider get() {
      // Resolves EntitlementService on every call because this binding is not a singleton; whether
      // that yields a new object each time depends on EntitlementService's own binding.
      return module.provideAuthenticationProvider(entitlementService.get());
    }
  }

  public static final class ProvideDownloadManagerProvidesAdapter extends ProvidesBinding<DownloadManager>
      implements Provider<DownloadManager> {
    private final ApplicationModule module;
    private Binding<FolioDownloadManager> folioDownloadManager;

    public ProvideDownloadManagerProvidesAdapter(ApplicationModule module) {
      super("ua.raldaria.isadandroid.library.operation.DownloadManager", NOT_SINGLETON, "ua.raldaria.isadandroid.ApplicationModule", "provideDownloadManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Same pattern as the authentication binding: FolioDownloadManager is looked up by key
      // during linking and stored for get.
      folioDownloadManager = (Binding<FolioDownloadManager>) linker.requestBinding("ua.raldaria.isadandroid.library.operation.FolioDownloadManager", ApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(folioDownloadManager);
    }

    @Override
    public DownloadManager get() {
      // The FolioDownloadManager is returned as the DownloadManager; whether both keys share one
      // instance depends on FolioDownloadManager's own scope.
      return module.provideDownloadManager(folioDownloadManager.get());
    }
  }
}
