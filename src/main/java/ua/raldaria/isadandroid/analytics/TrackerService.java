/*
 * Builds each track event from the settings, the device state and the current reading position,
 * and passes it to the default tracker through dispatch. Callers set the folio with setFolio, then
 * the article with setArticleInformation, then report pages and overlays. createFolioEvent copies
 * whatever position fields are set at that moment. Three overlay monitors, built with a handler
 * that calls dispatch, keep the started overlays by type. A lifecycle callback feeds activity
 * starts and stops to the tracker and records whether the folio activity is changing
 * configurations.
 */
package ua.raldaria.isadandroid.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;

import com.google.common.base.Strings;

import javax.inject.Inject;
import javax.inject.Singleton;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.analytics.overlays.monitors.AudioOverlayMonitor;
import ua.raldaria.isadandroid.analytics.overlays.monitors.OverlayStopMonitor;
import ua.raldaria.isadandroid.analytics.overlays.monitors.VideoOverlayMonitor;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.foliomodel.LayoutType;
import ua.raldaria.isadandroid.foliomodel.SupportedOrientations;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;
import ua.raldaria.isadandroid.folioview.FolioActivity;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.NetworkType;
import ua.raldaria.isadandroid.utils.NetworkUtils;
import ua.raldaria.isadandroid.utils.PreferencesService;

/**
 * Records what the reader does as track events and hands them to the default tracker. The events
 * carry the application's properties and, inside a folio, the folio, article and page being read
 * (set by AnalyticsFolioController). Overlay starts are kept until the overlay stops, or until
 * another folio is read, and are then sent again as the overlay's stop.
 */
@Singleton
public class TrackerService
{
    @Inject SettingsService _settingsService;
    @Inject SignalFactory _signalFactory;
    /**
     * Every event leaves through this tracker, whether it is built here or released later by a
     * monitor.
     */
    @Inject OmnitureTracker _defaultTracker;
    @Inject DeviceUtils _deviceUtils;
    @Inject NetworkUtils _networkUtils;
    @Inject PreferencesService _preferenceService;

    /**
     * Keeps the started overlays that are neither video nor audio; getOverlayMonitor picks among
     * the three monitors by overlay type.
     */
    private final OverlayStopMonitor _overlayStopMonitor;
    private final VideoOverlayMonitor _videoOverlayMonitor;
    private final AudioOverlayMonitor _audioOverlayMonitor;

    // The folio, article and page being read.
    private String _folioId = null;
    private String _issueId = null;
    private PurchaseType _purchaseType = null;
    private String _subscriberId = null;
    private String _subscriberType = null;
    private SupportedOrientations _folioSupportedOrientations = null;
    private String _stackTitle = null;
    private boolean _isAdvertisement = false;
    /**
     * -1 means no article or page is known yet. In that case createFolioEvent leaves stackId or
     * screenId unset, so the parameter is not sent at all.
     */
    private int _stackIndex = -1;
    private int _screenIndex = -1;
    private LayoutType _layoutType = null;

    /**
     * Written only when a FolioActivity pauses, stops or is destroyed; other activities leave it
     * unchanged.
     */
    private boolean _isFolioActivityChangingConfigurations = false;

    @Inject
    public TrackerService(PreferencesService preferenceService, SignalFactory signalFactory)
    {
        // These two fields are filled from the constructor's arguments; the other injected fields
        // are filled by field injection after the constructor returns.
        _preferenceService = preferenceService;
        _signalFactory = signalFactory;

        // The monitors get this handler, so the events they release go through dispatch just like
        // the events built here.
        Signal.Handler<TrackEvent> dispatcher = new Signal.Handler<TrackEvent>()
        {
            @Override
            public void onDispatch(TrackEvent event)
            {
                dispatch(event);
            }
        };
        _overlayStopMonitor = new OverlayStopMonitor(dispatcher);
        _videoOverlayMonitor = new VideoOverlayMonitor(dispatcher);
        _audioOverlayMonitor = new AudioOverlayMonitor(dispatcher);

        // Registered on the application, so callbacks arrive for each activity from this point on;
        // activity starts that happened before this constructor ran are not reported.
        MainApplication.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    /**
     * Whether the folio activity last went away only to come back after a configuration change
     * (rotation, ...).
     */
    public boolean isFolioActivityRecreatedDueToChangingConfiguration()
    {
        return _isFolioActivityChangingConfigurations;
    }

    public void setFolio(String folioId, String issueId, PurchaseType purchaseType, String subscriberId, String subscriberType,
            SupportedOrientations supportedOrientations)
    {
        // This must run before the fields change, because createFolioEvent reads them; that way
        // the stop events carry the folio being left and not the new one.
        stopMonitoredOverlays();
        _folioId = folioId;
        _issueId = issueId;
        _purchaseType = purchaseType;
        _subscriberId = subscriberId;
        _subscriberType = subscriberType;
        _folioSupportedOrientations = supportedOrientations;
        // The article and page belonged to the old folio and are cleared. Until
        // setArticleInformation and trackFolioContentView run, folio events carry no stack, screen
        // or ad title.
        _stackTitle = null;
        _isAdvertisement = false;
        _stackIndex = -1;
        _screenIndex = -1;
        _layoutType = null;
    }

    public void setArticleInformation(String title, boolean isAdvertisement, int stackIndex, LayoutType layoutType)
    {
        _stackTitle = title;
        _isAdvertisement = isAdvertisement;
        _stackIndex = stackIndex;
        // A new article starts with no page; the next trackFolioContentView sets one.
        _screenIndex = -1;
        _layoutType = layoutType;
    }

    public void trackFolioContentView(int screenIndex)
    {
        // The page is stored first, so this event and the later folio events carry it. In an
        // advertisement stack the view is sent as an ad view.
        _screenIndex = screenIndex;
        dispatch(createFolioEvent(_isAdvertisement ? TrackEventType.FOLIO_AD_VIEW : TrackEventType.FOLIO_CONTENT_VIEW));
    }

    public void trackFolioEndOfArticleReached()
    {
        dispatch(createFolioEvent(TrackEventType.FOLIO_ARTICLE_END_REACHED));
    }

    /**
     * An overlay has come into view: a content view of the page that names the overlay.
     */
    public void trackFolioOverlayView(String overlayName, OverlayType overlayType, int stackIndex, int screenIndex)
    {
        // The stack and screen come from the arguments, not from the current reading position.
        dispatch(createOverlayEvent(TrackEventType.FOLIO_CONTENT_VIEW, overlayName, overlayType, stackIndex, screenIndex));
    }

    /**
     * Sends the overlay's start, unless it is already started, and keeps it for the stop.
     */
    public void trackFolioOverlayStarted(String overlayName, OverlayType overlayType, int stackIndex, int screenIndex,
            EngagementType engagementType, String triggeringOverlayName, OverlayType triggeringOverlayType)
    {
        // The start records how it began and, when another overlay triggered it, that overlay's
        // name and type.
        TrackEvent event = createOverlayEvent(TrackEventType.FOLIO_OVERLAY_START, overlayName, overlayType, stackIndex, screenIndex);
        event.engagementType = engagementType;
        event.triggeringOverlayId = triggeringOverlayName;
        event.triggeringOverlayType = triggeringOverlayType;

        OverlayStopMonitor monitor = getOverlayMonitor(overlayType);
        // A start for an overlay this monitor already holds is not sent again. The monitor still
        // receives the new event in both cases.
        if (!monitor.isOverlayMonitored(overlayName))
        {
            dispatch(event);
        }
        monitor.monitorOverlayStarted(event);
    }

    public void trackFolioOverlayStartedAtCurrentPosition(String overlayName, OverlayType overlayType)
    {
        // Takes the stack and screen from the current reading position and counts the start as
        // user initiated, with no triggering overlay.
        trackFolioOverlayStarted(overlayName, overlayType, _stackIndex, _screenIndex, EngagementType.USER_INITIATED, null, null);
    }

    public void trackFolioOverlayStopped(String overlayName, OverlayType overlayType)
    {
        // The stop is not dispatched here. It goes to the monitor for its overlay type, which was
        // built with the dispatch handler.
        TrackEvent event = createFolioEvent(TrackEventType.FOLIO_OVERLAY_STOP);
        event.overlayName = overlayName;
        event.overlayType = overlayType;
        getOverlayMonitor(overlayType).monitorOverlayStopped(event);
    }

    public void trackFolioVideoOverlayStarted(String overlayName, int stackIndex, int screenIndex, int position, int duration)
    {
        TrackEvent event = createVideoEvent(TrackEventType.FOLIO_VIDEO_START, overlayName, stackIndex, screenIndex, position);
        // Duration and position arrive in milliseconds and go out in seconds; a duration of 90500
        // becomes 90.5.
        event.videoLength = duration / 1000.0;
        // The event passes through the video monitor first, and the event the monitor returns is
        // the one dispatched.
        dispatch(_videoOverlayMonitor.updateEventFromStart(event));
    }

    public void trackFolioVideoOverlayStopped(String overlayName, int stackIndex, int screenIndex, int position)
    {
        TrackEvent event = createVideoEvent(TrackEventType.FOLIO_VIDEO_STOP, overlayName, stackIndex, screenIndex, position);
        dispatch(_videoOverlayMonitor.updateEventFromStart(event));
    }

    public void trackFolioVideoOverlayPaused(String overlayName, int stackIndex, int screenIndex, int position)
    {
        // The kept start supplies the stack, the screen and the other fields of the pause.
        trackVideoMilestone(overlayName, TrackEventType.FOLIO_VIDEO_PAUSE, position);
    }

    public void trackFolioVideoOverlayResumed(String overlayName, int stackIndex, int screenIndex, int position)
    {
        trackVideoMilestone(overlayName, TrackEventType.FOLIO_VIDEO_RESUME, position);
    }

    /**
     * A tap on a link: inside a folio when an overlay names it, otherwise in the application.
     */
    public void trackURLClicks(String url, UrlDestination urlDestination, String source, OverlayType overlayType)
    {
        // A null type or APPLICATION makes this an application link, sent without any folio
        // fields; in both cases the source is sent as the overlay name.
        boolean isFolioLink = overlayType != null && overlayType != OverlayType.APPLICATION;
        TrackEvent event = isFolioLink ? createFolioEvent(TrackEventType.FOLIO_URL_CLICK) : createEvent(TrackEventType.APP_URL_CLICK);
        event.url = url;
        event.urlDestination = urlDestination;
        event.overlayName = source;
        event.overlayType = overlayType;
        dispatch(event);
    }

    public void trackFolioPurchase(TrackEventType eventType, PurchaseType purchaseType, String productId, String folioId,
            String issueId, String price, String priceAmountMicros, String priceCurrencyCode)
    {
        dispatch(createPurchaseEvent(eventType, purchaseType, productId, folioId, issueId, price, priceAmountMicros, priceCurrencyCode));
    }

    public void trackFolioPurchaseExtra(TrackEventType eventType, PurchaseType purchaseType, String productId, String folioId,
            String issueId, String price, String priceAmountMicros, String priceCurrencyCode, String screenId, String stackId,
            String stackTitle, String custom1, String custom2, String custom3, String custom4, String custom5, String custom6,
            String custom7, String custom8, String custom9, String custom10)
    {
        TrackEvent event = createPurchaseEvent(eventType, purchaseType, productId, folioId, issueId, price, priceAmountMicros,
                priceCurrencyCode);
        // The caller's page, stack and custom values replace whatever the purchase event held in
        // those fields.
        setPageAndCustomVariables(event, screenId, stackId, stackTitle, custom1, custom2, custom3, custom4, custom5, custom6,
                custom7, custom8, custom9, custom10);
        dispatch(event);
    }

    /**
     * One of the custom events (CUSTOM_EVENT1 to CUSTOM_EVENT10) that the publisher's pages send.
     */
    public void trackCustom(TrackEventType eventType, String productId, String issueId, String price, String screenId,
            String stackId, String stackTitle, String custom1, String custom2, String custom3, String custom4, String custom5,
            String custom6, String custom7, String custom8, String custom9, String custom10)
    {
        TrackEvent event = createEvent(eventType);
        event.productId = productId;
        // The issue id goes into folioName, as it does in the folio, purchase and download events.
        event.folioName = issueId;
        event.price = price;
        setPageAndCustomVariables(event, screenId, stackId, stackTitle, custom1, custom2, custom3, custom4, custom5, custom6,
                custom7, custom8, custom9, custom10);
        dispatch(event);
    }

    public void trackFolioDownloadStart(Folio folio)
    {
        dispatch(createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_START, folio, AnalyticsFolioDownloadPathingState.USER_STARTED));
    }

    public void trackFolioDownloadComplete(Folio folio)
    {
        dispatch(createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_COMPLETE, folio, AnalyticsFolioDownloadPathingState.COMPLETED));
    }

    public void trackFolioDownloadFail(Folio folio, AnalyticsFolioDownloadErrorType errorType)
    {
        TrackEvent event = createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_FAIL, folio, AnalyticsFolioDownloadPathingState.FAILED);
        event.errorType = errorType;
        dispatch(event);
    }

    public void trackFolioDownloadCancel(Folio folio)
    {
        dispatch(createDownloadEvent(TrackEventType.FOLIO_DOWNLOAD_CANCEL, folio, AnalyticsFolioDownloadPathingState.CANCELLED));
    }

    private void dispatch(TrackEvent event)
    {
        // Every event ends up here: those from the track methods, from the lifecycle callbacks and
        // from the monitors' handler.
        _defaultTracker.track(event);
    }

    private OverlayStopMonitor getOverlayMonitor(OverlayType overlayType)
    {
        // Video and audio each have their own monitor; any other type, null included, uses the
        // general monitor.
        if (overlayType == OverlayType.VIDEO)
        {
            return _videoOverlayMonitor;
        }
        return overlayType == OverlayType.AUDIO ? _audioOverlayMonitor : _overlayStopMonitor;
    }

    /**
     * Sends the stop of every overlay still started; they belong to the folio being left.
     */
    private void stopMonitoredOverlays()
    {
        // One stop event, built from the current folio state, is handed to all three monitors.
        TrackEvent originStopEvent = createFolioEvent(TrackEventType.FOLIO_OVERLAY_STOP);
        _overlayStopMonitor.dispatchOverlayStoppedEvents(originStopEvent);
        _videoOverlayMonitor.dispatchOverlayStoppedEvents(originStopEvent);
        _audioOverlayMonitor.dispatchOverlayStoppedEvents(originStopEvent);
    }

    /**
     * A pause or resume goes out as the video's kept start event under the new type.
     */
    private void trackVideoMilestone(String overlayName, TrackEventType eventType, int position)
    {
        // When the monitor returns null, nothing is sent.
        TrackEvent event = _videoOverlayMonitor.getMilestoneVideoEvent(overlayName, eventType);
        if (event != null)
        {
            // The offset is sent in seconds; a position of 12345 ms gives 12.345.
            event.videoOffset = position / 1000.0;
            dispatch(event);
        }
    }

    /**
     * An event with the application's properties.
     */
    private TrackEvent createEvent(TrackEventType eventType)
    {
        Context context = MainApplication.getAppContext();
        TrackEvent event = new TrackEvent(eventType);
        // The publication id and the tracker server come from the settings; an empty tracker
        // server makes the default tracker drop the event.
        event.publicationId = _settingsService.getString("AccountId");
        event.visitorId = _deviceUtils.getDeviceId();
        event.viewerVersion = _deviceUtils.getClientVersion();
        event.applicationVersion = _deviceUtils.getMarketingVersion();
        event.osVersion = Build.VERSION.RELEASE;
        // This is the device orientation. Folio events replace it with a value adjusted to the
        // folio's supported orientations.
        event.orientation = getOrientation();
        event.networkStatus = getNetworkStatus();
        event.marketplace = AnalyticsMarketPlace.getAnalyticsMarketplace(_settingsService.getMarketplace());
        // The distribution channel is worked out from the package that installed the application.
        event.distributionChannel = AnalyticsMarketPlace.getDistributionChannel(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        event.charSet = "UTF-8";
        event.trackerServer = _settingsService.getString("Endpoints/AnalyticsService");
        return event;
    }

    /**
     * An event with the application's properties and the folio, article and page being read.
     */
    private TrackEvent createFolioEvent(TrackEventType eventType)
    {
        TrackEvent event = createEvent(eventType);
        event.folioFulfillmentId = _folioId;
        event.folioName = _issueId;
        event.purchaseType = _purchaseType;
        event.subscriberId = _subscriberId;
        event.subscriberType = _subscriberType;
        event.folioSupportedOrientations = _folioSupportedOrientations;
        // Uses the device orientation that createEvent has just set, so createEvent must run
        // first.
        event.orientation = AnalyticsEventHelper.getOrientationForFolio(_folioSupportedOrientations, event.orientation);
        // Stack 3 is sent as the text 3; the unset value -1 gives null, so the parameter is left
        // out.
        event.stackId = _stackIndex >= 0 ? String.valueOf(_stackIndex) : null;
        event.stackTitle = _stackTitle;
        // The ad title is the stack title, but only inside an advertisement stack.
        event.adTitle = _isAdvertisement ? _stackTitle : null;
        event.folioLayoutType = _layoutType;
        event.screenId = _screenIndex >= 0 ? String.valueOf(_screenIndex) : null;
        return event;
    }

    private TrackEvent createOverlayEvent(TrackEventType eventType, String overlayName, OverlayType overlayType, int stackIndex,
            int screenIndex)
    {
        TrackEvent event = createFolioEvent(eventType);
        event.overlayName = overlayName;
        event.overlayType = overlayType;
        // The given indices replace those of the current reading position.
        event.stackId = String.valueOf(stackIndex);
        event.screenId = String.valueOf(screenIndex);
        return event;
    }

    private TrackEvent createVideoEvent(TrackEventType eventType, String overlayName, int stackIndex, int screenIndex, int position)
    {
        TrackEvent event = createOverlayEvent(eventType, overlayName, OverlayType.VIDEO, stackIndex, screenIndex);
        event.videoName = overlayName;
        // The offset is sent in seconds; a position of 4500 ms gives 4.5.
        event.videoOffset = position / 1000.0;
        return event;
    }

    /**
     * The price goes out as a plain number with its currency: from the micros when the store
     * gave them, otherwise read from the price as the store formats it.
     */
    private TrackEvent createPurchaseEvent(TrackEventType eventType, PurchaseType purchaseType, String productId, String folioId,
            String issueId, String price, String priceAmountMicros, String priceCurrencyCode)
    {
        TrackEvent event = createEvent(eventType);
        event.purchaseType = purchaseType;
        event.productId = productId;
        event.folioFulfillmentId = folioId;
        event.folioName = issueId;
        // Micros take precedence over the formatted price. With neither, price and currency stay
        // unset and are not sent.
        if (!Strings.isNullOrEmpty(priceAmountMicros))
        {
            event.price = AnalyticsEventHelper.getPriceFromPriceAmountMicros(priceAmountMicros);
            // With micros, the currency code is the one the store gave; for a formatted price it
            // is read from the price text.
            event.currencyCode = priceCurrencyCode;
        }
        else if (!Strings.isNullOrEmpty(price))
        {
            event.price = AnalyticsEventHelper.getPriceFromFormattedPrice(price);
            event.currencyCode = AnalyticsEventHelper.getCurrencyCodeFromFormattedPrice(price);
        }
        return event;
    }

    private TrackEvent createDownloadEvent(TrackEventType eventType, Folio folio, AnalyticsFolioDownloadPathingState downloadState)
    {
        TrackEvent event = createEvent(eventType);
        // All folio fields come from the given folio, not from the folio being read, so a download
        // is tracked the same way outside a folio.
        event.folioFulfillmentId = folio.getId();
        event.folioName = folio.getIssueId();
        event.productId = folio.getProductId();
        // The entitlement type is worked out from the folio.
        event.purchaseType = PurchaseType.calculateDownloadEntitlementType(folio);
        event.subscriberId = folio.getSubscriberId();
        event.subscriberType = folio.getSubscriberType();
        event.downloadState = downloadState;
        return event;
    }

    private static void setPageAndCustomVariables(TrackEvent event, String screenId, String stackId, String stackTitle,
            String custom1, String custom2, String custom3, String custom4, String custom5, String custom6, String custom7,
            String custom8, String custom9, String custom10)
    {
        // Each value is written exactly as given, so a null clears anything the event held in that
        // field.
        event.screenId = screenId;
        event.stackId = stackId;
        event.stackTitle = stackTitle;
        event.custom1 = custom1;
        event.custom2 = custom2;
        event.custom3 = custom3;
        event.custom4 = custom4;
        event.custom5 = custom5;
        event.custom6 = custom6;
        event.custom7 = custom7;
        event.custom8 = custom8;
        event.custom9 = custom9;
        event.custom10 = custom10;
    }

    /**
     * Flipped when the display is turned by 180 or 270 degrees from its natural orientation.
     */
    private AnalyticsOrientation getOrientation()
    {
        WindowManager windowManager = (WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Rotations 0 and 90 count as not flipped. For example, landscape at 90 is LANDSCAPE and
        // landscape at 270 is LANDSCAPE_FLIPPED.
        boolean isFlipped = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        // Any orientation other than LANDSCAPE is reported as a portrait value.
        if (_deviceUtils.getCurrentOrientation() == Orientation.LANDSCAPE)
        {
            return isFlipped ? AnalyticsOrientation.LANDSCAPE_FLIPPED : AnalyticsOrientation.LANDSCAPE;
        }
        return isFlipped ? AnalyticsOrientation.PORTRAIT_FLIPPED : AnalyticsOrientation.PORTRAIT;
    }

    private NetworkStatus getNetworkStatus()
    {
        // Offline takes precedence; the network type is looked up only when the device is online.
        if (!_networkUtils.isOnline())
        {
            return NetworkStatus.OFFLINE;
        }
        NetworkType networkType = NetworkType.getNetworkType(_networkUtils.getNetworkInfo());
        if (networkType == NetworkType.WIFI)
        {
            return NetworkStatus.WIFI;
        }
        // A device that is online on a network that is neither WiFi nor mobile reports ONLINE.
        return networkType == NetworkType.MOBILE ? NetworkStatus.MOBILE : NetworkStatus.ONLINE;
    }

    /**
     * Hands the starts and stops of the activities to the tracker, which counts application
     * starts and closes from them, and notes whether the folio activity goes away for a
     * configuration change.
     */
    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityStarted(Activity activity)
        {
            // The event goes through dispatch, and the default tracker sends it to the app
            // start/close monitor instead of sending it out.
            dispatch(createActivityEvent(TrackEventType.ACTIVITY_START, activity));
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            // The flag is noted before the stop is dispatched, so anything that reacts to the stop
            // already sees the current value.
            noteFolioActivityState(activity);
            dispatch(createActivityEvent(TrackEventType.ACTIVITY_STOP, activity));
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            // Noting the flag on pause as well means it can be read before the stop arrives.
            noteFolioActivityState(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            noteFolioActivityState(activity);
        }

        /**
         * Creation, resume and state saving are not tracked.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
        }

        private TrackEvent createActivityEvent(TrackEventType eventType, Activity activity)
        {
            TrackEvent event = createEvent(eventType);
            // The activity, its class name and whether it is changing configurations go with the
            // event, for the app start/close monitor.
            event.activity = activity;
            event.activityClassName = activity.getClass().getName();
            event.isChangingConfigurations = activity.isChangingConfigurations();
            return event;
        }

        private void noteFolioActivityState(Activity activity)
        {
            if (activity instanceof FolioActivity)
            {
                // A FolioActivity that goes away for a rotation sets the flag to true; the next
                // pause, stop or destroy of a FolioActivity overwrites it.
                _isFolioActivityChangingConfigurations = activity.isChangingConfigurations();
            }
        }
    }
}
