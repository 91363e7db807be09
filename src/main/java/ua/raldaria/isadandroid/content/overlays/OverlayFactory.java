/*
 * Turns an overlay model object into the view that displays it by testing the overlay's runtime
 * type in contentForOverlay and passing each view the injected services it needs. Image overlays
 * can be layered into a crossfade view made of a thumbnail background, the main content and, for
 * PDF assets, a viewport layer. Hyperlink overlays are rewritten as button overlays whose click
 * binding opens the link, and then go through the button path. Multi-state overlays receive this
 * factory so that createStateView can later be called for their states. The factory also supplies
 * a RemoteViews from the audio_notification layout and a fresh notification builder.
 */
package ua.raldaria.isadandroid.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.analytics.overlays.OverlayTracker;
import ua.raldaria.isadandroid.content.LoadPriority;
import ua.raldaria.isadandroid.content.MediaPlaybackManager;
import ua.raldaria.isadandroid.content.RendererFactory;
import ua.raldaria.isadandroid.content.overlays.binding.OverlayBindingActionService;
import ua.raldaria.isadandroid.content.overlays.web.WebOverlayView;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.foliomodel.Asset;
import ua.raldaria.isadandroid.foliomodel.AudioOverlay;
import ua.raldaria.isadandroid.foliomodel.ButtonOverlay;
import ua.raldaria.isadandroid.foliomodel.Dimension;
import ua.raldaria.isadandroid.foliomodel.HyperlinkOverlay;
import ua.raldaria.isadandroid.foliomodel.ImageOverlay;
import ua.raldaria.isadandroid.foliomodel.ImagePanOverlay;
import ua.raldaria.isadandroid.foliomodel.ImageSequenceOverlay;
import ua.raldaria.isadandroid.foliomodel.MultiStateOverlay;
import ua.raldaria.isadandroid.foliomodel.OnEventOverlayBinding;
import ua.raldaria.isadandroid.foliomodel.OpenLinkAction;
import ua.raldaria.isadandroid.foliomodel.Overlay;
import ua.raldaria.isadandroid.foliomodel.PdfAsset;
import ua.raldaria.isadandroid.foliomodel.RasterAsset;
import ua.raldaria.isadandroid.foliomodel.ScrollableFrameOverlay;
import ua.raldaria.isadandroid.foliomodel.VideoOverlay;
import ua.raldaria.isadandroid.foliomodel.WebviewOverlay;
import ua.raldaria.isadandroid.folioview.controller.FolioViewUtils;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.folioview.model.VideoOverlayViewModel;
import ua.raldaria.isadandroid.image.BitmapFactory;
import ua.raldaria.isadandroid.model.Article;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.pdf.PdfManager;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.ActivityLifecycleService;
import ua.raldaria.isadandroid.utils.BitmapUtils;
import ua.raldaria.isadandroid.utils.MediaUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * One shared instance is bound; its fields are filled by field injection after construction, so
 * they are null until then.
 */
@Singleton
public class OverlayFactory {

    // region Dependencies
    @Inject 				PdfManager							_pdfManager;
    /**
     * Fields are package-private so the generated adapter in the same package can assign them.
     */
    @Inject 				RendererFactory						_rendererFactory;
    @Inject 				BitmapFactory						_bitmapFactory;
    @Inject 				BitmapUtils							_bitmapUtils;
    @Inject 				MediaUtils							_mediaUtils;
    @Inject 				MediaPlaybackManager				_mediaManager;
    @Inject 			 	FolioViewUtils 						_folioViewUtils;
    @Inject					ThreadUtils							_threadUtils;
    @Inject					BackgroundExecutor					_executor;
    @Inject					FolioViewModel						_folioViewModel;
    @Inject					OverlayBindingActionService			_bindingService;
    @Inject					SignalFactory						_signalFactory;
    @Inject					ActivityLifecycleService			_activityLifecycleService;
    // endregion

    // region General
    public IOverlayView contentForOverlay(Context context, Article article, Overlay overlay, IOverlayDataStore dataStore, Orientation orientation) {
        // Type tests run in this order and the first match wins, so a subtype must come before its
        // supertype; a null overlay or an unmatched type leaves result null.
        IOverlayView result = null;
        if (overlay instanceof ImageOverlay) {
            result = contentForImageOverlay(context, article, (ImageOverlay) overlay, orientation);
        }
        else if (overlay instanceof HyperlinkOverlay) {
            result = contentForHyperlinkOverlay(context, article, (HyperlinkOverlay) overlay, dataStore, orientation);
        }
        else if (overlay instanceof MultiStateOverlay) {
            result = contentForContainerOverlay(context, article, (MultiStateOverlay)overlay, dataStore, orientation);
        }
        else if (overlay instanceof ButtonOverlay) {
            result = contentForButtonOverlay(context, article, (ButtonOverlay)overlay, dataStore, orientation);
        }
        else if (overlay instanceof WebviewOverlay) {
            // Web overlays are built from the model directly and get no binding service.
            result = new WebOverlayView(context, article, (WebviewOverlay)overlay, dataStore, _activityLifecycleService, _signalFactory);
        }
        else if (overlay instanceof VideoOverlay) {
            // Video views are not given the overlay itself; the view model registered in
            // _folioViewModel for this overlay and article is looked up and cast to
            // VideoOverlayViewModel.
            result = new VideoOverlayView(context, article, (VideoOverlayViewModel)_folioViewModel.getOverlay(overlay, article), orientation, _bindingService, _activityLifecycleService, _signalFactory);
        }
        else if (overlay instanceof ScrollableFrameOverlay) {
            result = new ScrollableFrameOverlayView(context, article, (ScrollableFrameOverlay)overlay, orientation, _signalFactory);
        }
        else if (overlay instanceof ImageSequenceOverlay) {
            result = new ImageSequenceOverlayView(article, (ImageSequenceOverlay)overlay, context, orientation, _bitmapUtils, _bindingService, _activityLifecycleService);
        }
        else if (overlay instanceof ImagePanOverlay) {
        	result = new ImagePanOverlayView(context, article, (ImagePanOverlay)overlay, orientation, _signalFactory);
        }
        else if(overlay instanceof AudioOverlay){
        	result = new AudioOverlayView(context, article, (AudioOverlay)overlay, orientation, _bindingService, _executor, _activityLifecycleService, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory);
        }
        return result;
    }

    /**
     * Returns a bare ImageOverlayView when there is only one layer, a CrossfadeOverlayView when
     * there are extra layers, or null when the orientation has no asset.
     */
    private IOverlayView contentForImageOverlay(Context context, Article article, ImageOverlay overlay, Orientation orientation) {
        IOverlayView result;
        Asset asset;
        Asset alternateAsset;
        // Any orientation other than PORTRAIT uses the landscape asset and thumbnail.
        if (orientation == Orientation.PORTRAIT) {
            asset = overlay.portraitAsset;
            alternateAsset = overlay.portraitPdfThumbnail;
        }
        else {
            asset = overlay.landscapeAsset;
            alternateAsset = overlay.landscapePdfThumbnail;
        }

        if (asset != null) {
            boolean isPdf = asset instanceof PdfAsset;
            ImageOverlayView backgroundView = null;
            // The background layer exists only when a thumbnail is present. For a PDF it renders
            // the thumbnail; otherwise its renderer draws the main asset, while the view is still
            // given the thumbnail asset.
            if (alternateAsset != null) {
                backgroundView = new ImageOverlayView(context, article, overlay, alternateAsset, orientation,
                        (isPdf) ? _rendererFactory.rendererForAsset(article, alternateAsset) :
                                _rendererFactory.rendererForAsset(article, asset), LoadPriority.ContentType.OVERLAY_BACKGROUND, _signalFactory, !isPdf);
            }
            ImageOverlayView contentView;
            ImageOverlayView viewportView = null;
            // PDF content and viewport layers use rendererForPdfAsset with the same third argument
            // and differ only in the last flag: false for content, true for viewport.
            contentView = new ImageOverlayView(context, article, overlay, asset, orientation,
                    (isPdf) ? _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, false) : _rendererFactory.rendererForAsset(article, asset),
                    LoadPriority.ContentType.OVERLAY, _signalFactory, !isPdf);
            if (isPdf) {
                viewportView = new ImageOverlayView(context, article, overlay, asset, orientation,
                        _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, true),
                        LoadPriority.ContentType.OVERLAY_VIEWPORT, _signalFactory, !isPdf);
            }
            // Worked cases: a raster asset without a thumbnail returns contentView alone; a raster
            // asset with a thumbnail gives a crossfade of background and content with a null
            // viewport; a PDF asset always gives a crossfade because its viewport view is
            // non-null.
            if (viewportView != null || backgroundView != null) {
                result = new CrossfadeOverlayView(context, LoadPriority.ContentType.OVERLAY, backgroundView, contentView, viewportView, _signalFactory, article, overlay, -1);
            }
            else {
                result = contentView;
            }
            // The description goes on the returned outer view, so when there is a crossfade it
            // lands on the wrapper rather than on contentView.
            if (overlay.contentDescriptionForAutomation != null) {
                result.getView().setContentDescription(overlay.contentDescriptionForAutomation);
            }
        }
        else {
            // Logs a warning and returns null, so contentForOverlay yields no view for this
            // overlay.
            DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", orientation);
            result = null;
        }
        return result;
    }

    /**
     * Returns null when the current orientation has no bounds; otherwise builds a ButtonOverlay
     * that carries the hyperlink's id, bounds and description.
     */
    private ButtonOverlayView contentForHyperlinkOverlay(Context context, Article article, HyperlinkOverlay overlay, IOverlayDataStore dataStore, Orientation orientation) {
        Rect bounds;
        if (orientation == Orientation.PORTRAIT)
            bounds = overlay.portraitBounds;
        else
            bounds = overlay.landscapeBounds;
        ButtonOverlayView result;
        if (bounds == null)
            result = null;
        else {
            // Both orientations' bounds are copied, even though only the current orientation's
            // bounds were checked for null.
            ButtonOverlay buttonOverlay = new ButtonOverlay(overlay.id);
            buttonOverlay.portraitBounds = overlay.portraitBounds;
            buttonOverlay.landscapeBounds = overlay.landscapeBounds;
            buttonOverlay.contentDescriptionForAutomation = overlay.contentDescriptionForAutomation;

            // A single CLICK binding gives the synthetic button its link behaviour, carrying the
            // URI and the confirmation and in-app flags.
            OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
            binding.action = new OpenLinkAction(overlay.uri, overlay.requestNavigationConfirmation,
                    overlay.openInApplication);
            buttonOverlay.bindings.add(binding);
            // The same raster is used for both orientations and sized from the current
            // orientation's bounds; for example, 200×50 portrait bounds give Dimension(200, 50) to
            // both the portrait and the landscape asset.
            if (overlay.upStateAssetUri != null)
                buttonOverlay.portraitNormalAsset = buttonOverlay.landscapeNormalAsset = new RasterAsset(overlay.upStateAssetUri, new Dimension(bounds.width(), bounds.height()));
            if (overlay.downStateAssetUri != null)
                buttonOverlay.portraitDownAsset = buttonOverlay.landscapeDownAsset = new RasterAsset(overlay.downStateAssetUri, new Dimension(bounds.width(), bounds.height()));

            result = contentForButtonOverlay(context, article, buttonOverlay, dataStore, orientation);
            // Turns off the button view's own tracking for this synthetic button.
            result.getTracker().setOwnTrackingEnabled(false);
        }
        return result;
    }

    private ButtonOverlayView contentForButtonOverlay(Context context, Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Orientation orientation) {
        return new ButtonOverlayView(article, overlay, dataStore, context, orientation, _bindingService, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
    }

    private MultiStateOverlayView contentForContainerOverlay(Context context, Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Orientation orientation) {
        // Passes this factory so the multi-state view can call createStateView, and creates a new
        // PlaySlideshowTaskFactory for each view.
        return new MultiStateOverlayView(article, overlay, dataStore, context, orientation, this, _activityLifecycleService, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils, _bindingService);
    }

    /**
     * Package-private entry point that builds one state's view, passing along this factory and the
     * caller's OverlayTracker.
     */
    StateView createStateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation, OverlayTracker overlayTracker) {
        return new StateView(context, article, state, dataStore, orientation, this, _folioViewUtils, _threadUtils, overlayTracker, _signalFactory);
    }

	/**
	 * Uses the application context's package name rather than a caller-supplied Context.
	 */
	RemoteViews getViewForAudioNotification(){
		// layout resource for the audio notification
		return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.audio_notification);
	}

	NotificationCompat.Builder getBuilderForAudioNotification(Context context){
		// Returns a new builder on every call, so callers never share builder state.
		return new NotificationCompat.Builder(context);
	}
    // endregion

}
