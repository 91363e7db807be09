package ua.raldaria.isadandroid;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.ObjectGraph;
import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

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
  };
  private static final Class<?>[] STATIC_INJECTIONS = {
      com.adobe.reader.ARApp.class,
      ua.raldaria.isadandroid.signal.collection.SignalingArrayList.class,
      ua.raldaria.isadandroid.signal.collection.SignalingHashMap.class,
  };
  private static final Class<?>[] INCLUDES = { };

  public ApplicationModule$$ModuleAdapter() {
    // Not overriding, no includes, complete, not a library.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public void getBindings(BindingsGroup bindings, ApplicationModule module) {
    bindings.contributeProvidesBinding("ua.raldaria.isadandroid.MainApplication", new ProvideMainApplicationProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.net.ConnectivityManager", new ProvideConnectivityManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvideObjectGraphProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.nostra13.universalimageloader.core.ImageLoader", new ProvideImageLoaderProvidesAdapter(module));
  }

  public static final class ProvideMainApplicationProvidesAdapter extends ProvidesBinding<MainApplication>
      implements Provider<MainApplication> {
    private final ApplicationModule module;

    public ProvideMainApplicationProvidesAdapter(ApplicationModule module) {
      super("ua.raldaria.isadandroid.MainApplication", NOT_SINGLETON, "ua.raldaria.isadandroid.ApplicationModule", "provideMainApplication");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public MainApplication get() {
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
      return module.provideImageLoader();
    }
  }
}
