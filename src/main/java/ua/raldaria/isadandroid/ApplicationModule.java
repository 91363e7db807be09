package ua.raldaria.isadandroid;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

import com.adobe.reader.ARApp;

import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.image.BitmapPool;
import ua.raldaria.isadandroid.persistence.UpgradeHelper;
import ua.raldaria.isadandroid.signal.collection.SignalingArrayList;
import ua.raldaria.isadandroid.signal.collection.SignalingHashMap;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.HttpUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * The application's dependency graph: provides what no @Inject constructor gives. Its adapter,
 * ApplicationModule$$ModuleAdapter, repeats the lists and provider methods below and must be kept
 * in step with them.
 */
@Module(
        injects = {
                UpgradeHelper.class,
                SettingsService.class,
                DeviceUtils.class,
                BitmapPool.class,
                BackgroundExecutor.class,
                ThreadUtils.class,
                HttpUtils.class,
        },
        staticInjections = {
                ARApp.class,
                SignalingArrayList.class,
                SignalingHashMap.class,
        })
public class ApplicationModule {
    private final MainApplication _application;

    public ApplicationModule(MainApplication application) {
        _application = application;
    }

    @Provides
    MainApplication provideMainApplication() {
        return _application;
    }

    @Provides
    Application provideApplication() {
        return _application;
    }

    @Provides
    Context provideContext() {
        return _application;
    }

    @Provides
    ConnectivityManager provideConnectivityManager() {
        return (ConnectivityManager) _application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The graph this module is part of, for factories that inject what they create.
     */
    @Provides
    ObjectGraph provideObjectGraph() {
        return _application.getApplicationGraph();
    }

    /**
     * The shared image loader, set up on first use to keep what it loads on disk (LoadPreview
     * reads the loaded file from the disk cache).
     */
    @Provides
    @Singleton
    ImageLoader provideImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(_application)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).build())
                    .build());
        }
        return imageLoader;
    }

    // TODO(operations): once entitlement.EntitlementService and library.operation.FolioDownloadManager
    // compile, provide the interfaces from them (and add both adapters to the $$ModuleAdapter):
    //   @Provides AuthenticationProvider provideAuthenticationProvider(EntitlementService service) { return service; }
    //   @Provides DownloadManager provideDownloadManager(FolioDownloadManager manager) { return manager; }
}
