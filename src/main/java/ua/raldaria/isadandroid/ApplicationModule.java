/*
 * Tells Dagger 1 which classes the application graph may inject and which classes have their
 * static fields injected. It also says how to produce the application, its context, the
 * connectivity service, the graph itself and the image loader. Most providers hand out the stored
 * application or something obtained from it. The last two bind interfaces to concrete classes by
 * returning the instance Dagger builds for their parameter. The one object the module holds is set
 * at construction and never replaced.
 */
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

import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.library.operation.DownloadManager;
import ua.raldaria.isadandroid.library.operation.FolioDownloadManager;

/**
 * The application's dependency graph: provides what no @Inject constructor gives. Its adapter,
 * ApplicationModule$$ModuleAdapter, repeats the lists and provider methods below and must be kept
 * in step with them.
 */
@Module(
        injects = {
                ua.raldaria.isadandroid.persistence.UpgradeHelper.class,
                ua.raldaria.isadandroid.configuration.SettingsService.class,
                ua.raldaria.isadandroid.utils.DeviceUtils.class,
                ua.raldaria.isadandroid.image.BitmapPool.class,
                ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor.class,
                ua.raldaria.isadandroid.utils.concurrent.ThreadUtils.class,
                ua.raldaria.isadandroid.utils.HttpUtils.class,
                ua.raldaria.isadandroid.model.Folio.class,
                ua.raldaria.isadandroid.model.Article.class,
                ua.raldaria.isadandroid.model.Section.class,
                ua.raldaria.isadandroid.model.OtherFolioPart.class,
                ua.raldaria.isadandroid.model.Subscription.class,
                ua.raldaria.isadandroid.library.operation.LibraryUpdate.class,
                ua.raldaria.isadandroid.library.operation.GetFolioInfo.class,
                ua.raldaria.isadandroid.library.operation.SignIn.class,
                ua.raldaria.isadandroid.library.operation.SignOut.class,
                ua.raldaria.isadandroid.library.operation.Subscribe.class,
                ua.raldaria.isadandroid.library.operation.FolioDownload.class,
                ua.raldaria.isadandroid.library.operation.FolioUpdate.class,
                ua.raldaria.isadandroid.library.operation.FolioPurchase.class,
                ua.raldaria.isadandroid.library.operation.RegisterReceipt.class,
                ua.raldaria.isadandroid.library.operation.FolioArchive.class,
                ua.raldaria.isadandroid.library.operation.LoadPreview.class,
                ua.raldaria.isadandroid.library.operation.ViewFolio.class,
                ua.raldaria.isadandroid.library.operation.SectionDownload.class,
                ua.raldaria.isadandroid.library.operation.SectionUpdate.class,
                ua.raldaria.isadandroid.library.operation.PartDownload.class,
                ua.raldaria.isadandroid.library.operation.FolioParse.class,
                ua.raldaria.isadandroid.library.operation.ArticleParse.class,
                ua.raldaria.isadandroid.HtmlLibraryFragment.class,
                ua.raldaria.isadandroid.LibraryActivity.class,
                ua.raldaria.isadandroid.NativeLibraryFragment.class,
                ua.raldaria.isadandroid.analytics.overlays.OverlayStartTracker.class,
                ua.raldaria.isadandroid.analytics.overlays.OverlayTracker.class,
                ua.raldaria.isadandroid.analytics.overlays.VideoOverlayTracker.class,
                ua.raldaria.isadandroid.auth.AuthenticationFragment.class,
                ua.raldaria.isadandroid.content.HtmlAssetView.class,
                ua.raldaria.isadandroid.content.MediaPlaybackManager.class,
                ua.raldaria.isadandroid.content.MemoryManager.class,
                ua.raldaria.isadandroid.content.overlays.AudioOverlayView.class,
                ua.raldaria.isadandroid.content.overlays.BackgroundAudioService.class,
                ua.raldaria.isadandroid.content.overlays.ButtonOverlayView.class,
                ua.raldaria.isadandroid.content.overlays.ImagePanOverlayView.class,
                ua.raldaria.isadandroid.content.overlays.ImageSequenceOverlayView.class,
                ua.raldaria.isadandroid.content.overlays.MultiStateOverlayView.class,
                ua.raldaria.isadandroid.content.overlays.ScrollableFrameOverlayView.class,
                ua.raldaria.isadandroid.content.overlays.VideoOverlayView.class,
                ua.raldaria.isadandroid.content.overlays.binding.OverlayActionTasks.OpenLinkActionTask.class,
                ua.raldaria.isadandroid.content.overlays.binding.OverlayActionTasks.ParallelActionTask.class,
                ua.raldaria.isadandroid.content.overlays.web.WebOverlayView.class,
                ua.raldaria.isadandroid.folioview.FolioActivity.class,
                ua.raldaria.isadandroid.folioview.controller.ArticleContentViewController.class,
                ua.raldaria.isadandroid.folioview.controller.ArticleViewController.class,
                ua.raldaria.isadandroid.folioview.controller.FolioViewController.class,
                ua.raldaria.isadandroid.folioview.model.VideoOverlayViewModel.class,
                ua.raldaria.isadandroid.folioview.toc.TocListAdapter.class,
                ua.raldaria.isadandroid.folioview.toc.TocListItemView.class,
                ua.raldaria.isadandroid.folioview.toc.TocListView.class,
                ua.raldaria.isadandroid.folioview.view.ScrollView2D.class,
                ua.raldaria.isadandroid.image.BitmapFactory.class,
                ua.raldaria.isadandroid.jsapi.JsApiMediator.class,
                ua.raldaria.isadandroid.jsapi.LibraryApiMediator.class,
                ua.raldaria.isadandroid.jsapi.ReadingApiMediator.class,
                ua.raldaria.isadandroid.library.CoverGridView.class,
                ua.raldaria.isadandroid.library.CoverView.class,
                ua.raldaria.isadandroid.library.EntitlementBannerView.class,
                ua.raldaria.isadandroid.library.HtmlLibraryView.class,
                ua.raldaria.isadandroid.library.model.LibraryViewModel.class,
                ua.raldaria.isadandroid.library.settings.StorageSelectorFragment.class,
                ua.raldaria.isadandroid.utils.ExternalIntentHandler.class,
                ua.raldaria.isadandroid.utils.StorageLocation.class,
                ua.raldaria.isadandroid.webview.DpsWebViewClient.class,
                ua.raldaria.isadandroid.webview.DpsWebViewGestureListener.class,
                ua.raldaria.isadandroid.webview.DpsWebViewJavascriptInterface.class,
                ua.raldaria.isadandroid.webview.InAppBrowserFragment.class,
                ua.raldaria.isadandroid.webview.JavascriptEventToViewerGesture.class,
                ua.raldaria.isadandroid.folioview.gesture.FolioViewGestureListener.class,
        },
        staticInjections = {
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
        })
public class ApplicationModule {
    // The single application behind the MainApplication, Application and Context bindings; final,
    // so every binding built from this module sees the same one.
    private final MainApplication _application;

    // The application is not checked for null here; with null, the context providers would return
    // null and the connectivity and graph providers would throw.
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
        // Same object under three keys, so a class that injects Context receives the application
        // itself, not an activity context.
        return _application;
    }

    @Provides
    ConnectivityManager provideConnectivityManager() {
        // getSystemService returns Object, hence the cast to the connectivity service's type.
        return (ConnectivityManager) _application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The graph this module is part of, for factories that inject what they create.
     */
    @Provides
    ObjectGraph provideObjectGraph() {
        // Read from the application each time it is requested rather than stored in this module.
        return _application.getApplicationGraph();
    }

    /**
     * The shared image loader, set up on first use to keep what it loads on disk (LoadPreview
     * reads the loaded file from the disk cache).
     */
    @Provides
    @Singleton
    ImageLoader provideImageLoader() {
        // Universal Image Loader keeps one loader per process; getInstance returns it whether or
        // not it has been configured yet.
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Configures only the first time, so a configuration set earlier elsewhere is kept and
        // later calls do not reinitialize the loader.
        if (!imageLoader.isInited()) {
            // Built from the application context. The default display options turn disk caching on
            // for every load that passes no options of its own; every other setting keeps the
            // library default.
            imageLoader.init(new ImageLoaderConfiguration.Builder(_application)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).build())
                    .build());
        }
        return imageLoader;
    }

    /**
     * The entitlement client signs in against the entitlement server.
     */
    @Provides
    AuthenticationProvider provideAuthenticationProvider(EntitlementService service) {
        // No wrapping is needed: EntitlementService is itself an AuthenticationProvider, and its
        // instance comes from its own binding in the graph.
        return service;
    }

    @Provides
    DownloadManager provideDownloadManager(FolioDownloadManager manager) {
        // Binds the DownloadManager interface to FolioDownloadManager in the same way, so classes
        // that depend on DownloadManager get the folio download manager without naming it.
        return manager;
    }
}
