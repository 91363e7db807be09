package ua.raldaria.isadandroid.analytics;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import ua.raldaria.isadandroid.foliomodel.LayoutType;
import ua.raldaria.isadandroid.foliomodel.SupportedOrientations;
import ua.raldaria.isadandroid.foliomodel.parser.OverlayType;

/**
 * This is the Track Event class that is used for recording analytic information.
 * All event properties can be accessed through this class.
 */
public class TrackEvent
{

    // Track event variables - these should reflect all the properties available.
    // Track event type.
    public List<TrackEventType> eventTypes;

    // Track event service properties specific to app publisher.
    public String publicationId;
    public String segmentId;
    public String screenId;
    public String visitorId;
    public String viewerVersion;
    public String applicationVersion;
    public String osVersion;
    public AnalyticsOrientation orientation;
    public NetworkStatus networkStatus;
    public AnalyticsMarketPlace distributionChannel;
    public AnalyticsMarketPlace marketplace;
    public ViewerType viewerType;
    public String currencyCode;
    public String charSet;
    public String reportSuiteId;
    public String trackerServer;

    // Folio related track event properties.
    public String folioFulfillmentId;
    public String stackId;
    public String contentTitle;
    public String overlayName;
    public OverlayType overlayType;
    public SupportedOrientations folioSupportedOrientations;
    public String eventContext;
    public String folioName;
    public String adTitle;
    public String contentType;
    public String stackTitle;
    public PurchaseType purchaseType;
    public String sharingMode;
    public String videoName;
    public double videoLength;
    public double videoOffset;
    public double videoTimePlayed; // Default value is -1
    public String url;
    public UrlDestination urlDestination;
    public String broker;
    public boolean isChangingConfigurations;
    public Activity activity;
    public String activityClassName;
    public LayoutType folioLayoutType;
    public int units;
    public String subscriberId;
    public AnalyticsFolioDownloadErrorType errorType;
    public AnalyticsFolioDownloadPathingState downloadState;
    public String price;
    public String custom1;
    public String custom2;
    public String custom3;
    public String custom4;
    public String custom5;
    public String custom6;
    public String custom7;
    public String custom8;
    public String custom9;
    public String custom10;
    public String startupSource;
    public String pushNotificationId;
    public EngagementType engagementType;
    public String pushNotificationType;
    public String downloadSource;
    public String subscriberType;
    public String triggeringOverlayId;
    public OverlayType triggeringOverlayType;
    public String productId;

    /**
     * Creates an event of the given type.
     */
    public TrackEvent(TrackEventType eventType)
    {
        // The first type added here is the primary one; getName always reads index 0, so later
        // types must be appended after it.
        this.eventTypes = new LinkedList<TrackEventType>();
        this.eventTypes.add(eventType);
        // -1 marks that no play time has been recorded yet, because 0 is a valid duration.
        this.videoTimePlayed = -1;
        // Defaults to one unit per event.
        this.units = 1;
    }

    /**
     * Returns the name of the event.
     *
     * @return Name of event.
     */
    public String getName()
    {
        // Only the first event type names the event, even when more types have been appended.
        return this.eventTypes.get(0).toString();
    }

    /**
     * Returns the list of event types separated by comma. Also adds purchase event string when any of the event type is
     * purchase event.
     *
     * @return event types string.
     */
    public String getEventsString()
    {
        StringBuffer sbEvents = new StringBuffer();
        boolean isPurchaseEvent = false;

        for (TrackEventType trackEventType : this.eventTypes)
        {
            sbEvents.append(trackEventType.getKey()).append(",");
            // The flag stays true once any purchase start or complete type has been seen.
            isPurchaseEvent = (isPurchaseEvent || trackEventType == TrackEventType.FOLIO_PURCHASE_START || trackEventType == TrackEventType.FOLIO_PURCHASE_COMPLETE);
        }
        String events;
        if (!isPurchaseEvent)
        {
            // Drops the trailing comma; the list always holds at least the constructor's type, so
            // the length is never zero here. Keys with indexes 1 and 7 give "event1,event7," and
            // become "event1,event7".
            events = sbEvents.substring(0, sbEvents.length() - 1); // removes last comma stored
        }
        else
        {
            // The trailing comma is kept as the separator before "purchase": a single purchase
            // start gives "event6,purchase".
            sbEvents.append("purchase");
            events = sbEvents.toString();
        }
        return events;

    }

    /**
     * Duplicates the track event copying the required properties.
     *
     * @param event
     *            - The event to be copied
     * @param type
     *            - The new event type.
     * @return The copied TrackEvent.
     */
    public static TrackEvent duplicateEventWithBasicProperties(TrackEvent event, TrackEventType type)
    {
        // Starts a fresh event, so videoTimePlayed is -1 and units is 1 rather than copied values.
        TrackEvent copiedEvent = new TrackEvent(type);
        // Only app-level and session properties are copied; screenId and all folio-related fields
        // stay unset.
        copiedEvent.publicationId = event.publicationId;
        copiedEvent.segmentId = event.segmentId;
        copiedEvent.visitorId = event.visitorId;
        copiedEvent.viewerVersion = event.viewerVersion;
        copiedEvent.applicationVersion = event.applicationVersion;
        copiedEvent.osVersion = event.osVersion;
        copiedEvent.orientation = event.orientation;
        copiedEvent.networkStatus = event.networkStatus;
        copiedEvent.distributionChannel = event.distributionChannel;
        copiedEvent.marketplace = event.marketplace;
        copiedEvent.viewerType = event.viewerType;
        copiedEvent.currencyCode = event.currencyCode;
        copiedEvent.charSet = event.charSet;
        copiedEvent.reportSuiteId = event.reportSuiteId;
        copiedEvent.trackerServer = event.trackerServer;

        return copiedEvent;
    }

    /**
     * Duplicates the track event copying all track event properties.
     *
     * @param event
     *            - The event to be copied
     * @param type
     *            - The new event type.
     * @return The copied TrackEvent.
     */
    public static TrackEvent duplicateEventWithAllProperties(TrackEvent event, TrackEventType type)
    {
        TrackEvent copiedEvent = duplicateEventWithBasicProperties(event, type);
        // screenId is copied here rather than in the basic copy. videoTimePlayed, units, activity,
        // activityClassName, isChangingConfigurations, folioLayoutType,
        // folioSupportedOrientations, triggeringOverlay fields and productId are not copied and
        // keep constructor defaults or null.
        copiedEvent.folioFulfillmentId = event.folioFulfillmentId;
        copiedEvent.stackId = event.stackId;
        copiedEvent.screenId = event.screenId;
        copiedEvent.contentTitle = event.contentTitle;
        copiedEvent.overlayName = event.overlayName;
        copiedEvent.overlayType = event.overlayType;
        copiedEvent.eventContext = event.eventContext;
        copiedEvent.folioName = event.folioName;
        copiedEvent.adTitle = event.adTitle;
        copiedEvent.contentType = event.contentType;
        copiedEvent.stackTitle = event.stackTitle;
        copiedEvent.purchaseType = event.purchaseType;
        copiedEvent.subscriberId = event.subscriberId;
        copiedEvent.subscriberType = event.subscriberType;
        copiedEvent.errorType = event.errorType;
        copiedEvent.downloadState = event.downloadState;
        copiedEvent.sharingMode = event.sharingMode;

        copiedEvent.videoName = event.videoName;
        copiedEvent.url = event.url;
        copiedEvent.urlDestination = event.urlDestination;
        copiedEvent.videoLength = event.videoLength;
        copiedEvent.videoOffset = event.videoOffset;
        copiedEvent.broker = event.broker;
        copiedEvent.price = event.price;

        copiedEvent.custom1 = event.custom1;
        copiedEvent.custom2 = event.custom2;
        copiedEvent.custom3 = event.custom3;
        copiedEvent.custom4 = event.custom4;
        copiedEvent.custom5 = event.custom5;
        copiedEvent.custom6 = event.custom6;
        copiedEvent.custom7 = event.custom7;
        copiedEvent.custom8 = event.custom8;
        copiedEvent.custom9 = event.custom9;
        copiedEvent.custom10 = event.custom10;
        copiedEvent.startupSource = event.startupSource;
        copiedEvent.pushNotificationId = event.pushNotificationId;
        copiedEvent.engagementType = event.engagementType;
        copiedEvent.pushNotificationType = event.pushNotificationType;
        copiedEvent.downloadSource = event.downloadSource;
        return copiedEvent;
    }
}
