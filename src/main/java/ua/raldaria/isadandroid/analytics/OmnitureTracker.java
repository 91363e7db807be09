/*
 * Turns each track event into one HTTP GET request sent on a background thread. track sends
 * activity start and stop events to the app start/close monitor, and the events the monitor
 * derives come back through _sender to send; every other event goes straight to send. send checks
 * the preference and the tracker server, builds the query parameters on the calling thread, and
 * then hands the connect, the failure logging and the disconnect to the executor. Nothing is
 * retried, and a failure reaches no caller.
 */
package ua.raldaria.isadandroid.analytics;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ua.raldaria.isadandroid.R;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.HttpUtils;
import ua.raldaria.isadandroid.utils.PreferencesService;
import ua.raldaria.isadandroid.utils.UriUtils;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * The default tracker. It sends each track event as a plain HTTP GET to "/track" under the event's
 * tracker server (the analytics endpoint of the settings), one query parameter per set property,
 * and nothing at all unless the user has enabled usage tracking. From the activities' starts and
 * stops it derives the application's start, install and close events.
 */
@Singleton
public class OmnitureTracker
{
    @Inject PreferencesService _preferencesService;
    @Inject HttpUtils _httpUtils;
    @Inject BackgroundExecutor _backgroundExecutor;
    /**
     * Receives only activity start and stop events; whatever it derives from them leaves through
     * _sender.
     */
    @Inject AnalyticsAppStartCloseMonitor _appStartCloseMonitor;

    /**
     * Leads the monitor's events to send, so they skip the activity routing in track but still
     * meet the preference and tracker server checks.
     */
    private final Signal.Handler<TrackEvent> _sender = new Signal.Handler<TrackEvent>()
    {
        @Override
        public void onDispatch(TrackEvent event)
        {
            send(event);
        }
    };

    @Inject
    public OmnitureTracker()
    {
    }

    public void track(TrackEvent event)
    {
        // Only the first event type decides the route, so the list must hold at least one entry or
        // get throws.
        TrackEventType eventType = event.eventTypes.get(0);
        if (eventType == TrackEventType.ACTIVITY_START)
        {
            // The handler is passed again before each monitor call, and it always leads back to
            // send.
            _appStartCloseMonitor.initWithHandler(_sender);
            _appStartCloseMonitor.monitorActivityStarted(event);
        }
        else if (eventType == TrackEventType.ACTIVITY_STOP)
        {
            _appStartCloseMonitor.initWithHandler(_sender);
            _appStartCloseMonitor.monitorActivityStopped(event);
        }
        else
        {
            send(event);
        }
    }

    private void send(TrackEvent event)
    {
        // Usage tracking must be enabled (it counts as off when never set), and the event must
        // name a tracker server. If either is missing the event is dropped at once, with no log
        // and nothing queued.
        if (!_preferencesService.getBoolean(R.string.pref_enable_usage_tracking, false) || Strings.isNullOrEmpty(event.trackerServer))
        {
            return;
        }

        final String url = UriUtils.combinePathParts(event.trackerServer, "/track");
        // Read now: kept overlay events are changed and sent again later.
        final List<NameValuePair> parameters = getParameters(event);
        // The network work runs on the background executor, so track returns without waiting and
        // callers never see a send failure.
        _backgroundExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                HttpURLConnection connection = null;
                try
                {
                    // createConnection builds the request from the URL and the parameters; a null
                    // result is skipped without any log.
                    connection = _httpUtils.createConnection(url, parameters);
                    if (connection != null)
                    {
                        connection.connect();
                        // A status outside the successful range is only logged with the code and
                        // the URL, and the event is not sent again.
                        if (!HttpUtils.isHttpSuccessful(connection.getResponseCode()))
                        {
                            DpsLog.w(DpsLogCategory.ANALYTICS, "Track event answered %d: %s", connection.getResponseCode(), connection.getURL());
                        }
                    }
                }
                catch (IOException e)
                {
                    // An I/O error is logged and swallowed, and that event is lost.
                    DpsLog.e(DpsLogCategory.ANALYTICS, e, "Unable to send the track event");
                }
                finally
                {
                    if (connection != null)
                    {
                        // Disconnect runs after success and failure alike and releases the
                        // connection; it is skipped only when none was created.
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Builds the query in a fixed order. add drops null and empty values, so each request carries
     * only the properties set on that event.
     */
    private static List<NameValuePair> getParameters(TrackEvent event)
    {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        add(parameters, "name", event.getName());
        add(parameters, "events", event.getEventsString());
        add(parameters, "pageName", AnalyticsEventHelper.getOmniturePageName(event));
        add(parameters, "eventContext", AnalyticsEventHelper.getEventContext(event));
        add(parameters, "products", AnalyticsEventHelper.getProductsString(event));
        // The time of sending in whole seconds, not the time the event was created. Integer
        // division truncates, so 1234999 ms becomes 1234.
        add(parameters, "timestamp", System.currentTimeMillis() / 1000);
        add(parameters, "publicationId", event.publicationId);
        add(parameters, "visitorId", event.visitorId);
        add(parameters, "viewerVersion", event.viewerVersion);
        add(parameters, "applicationVersion", event.applicationVersion);
        add(parameters, "osVersion", event.osVersion);
        // Enum values go out as their toString text, for example orientation as Portrait Flipped
        // and network status as WiFi.
        add(parameters, "orientation", event.orientation);
        add(parameters, "networkStatus", event.networkStatus);
        add(parameters, "marketplace", event.marketplace);
        add(parameters, "distributionChannel", event.distributionChannel);
        add(parameters, "charSet", event.charSet);
        add(parameters, "folioFulfillmentId", event.folioFulfillmentId);
        add(parameters, "folioName", event.folioName);
        add(parameters, "productId", event.productId);
        add(parameters, "purchaseType", event.purchaseType);
        add(parameters, "price", event.price);
        add(parameters, "currencyCode", event.currencyCode);
        add(parameters, "subscriberId", event.subscriberId);
        add(parameters, "subscriberType", event.subscriberType);
        add(parameters, "stackId", event.stackId);
        add(parameters, "stackTitle", event.stackTitle);
        add(parameters, "adTitle", event.adTitle);
        add(parameters, "screenId", event.screenId);
        add(parameters, "layoutType", event.folioLayoutType);
        add(parameters, "overlayName", event.overlayName);
        add(parameters, "overlayType", event.overlayType);
        add(parameters, "engagementType", event.engagementType);
        add(parameters, "triggeringOverlayId", event.triggeringOverlayId);
        add(parameters, "triggeringOverlayType", event.triggeringOverlayType);
        add(parameters, "videoName", event.videoName);
        // Length and offset are sent only when the event names a video; other events leave them
        // out whatever those fields hold.
        if (event.videoName != null)
        {
            add(parameters, "videoLength", event.videoLength);
            add(parameters, "videoOffset", event.videoOffset);
        }
        add(parameters, "url", event.url);
        add(parameters, "urlDestination", event.urlDestination);
        add(parameters, "downloadState", event.downloadState);
        add(parameters, "errorType", event.errorType);
        add(parameters, "custom1", event.custom1);
        add(parameters, "custom2", event.custom2);
        add(parameters, "custom3", event.custom3);
        add(parameters, "custom4", event.custom4);
        add(parameters, "custom5", event.custom5);
        add(parameters, "custom6", event.custom6);
        add(parameters, "custom7", event.custom7);
        add(parameters, "custom8", event.custom8);
        add(parameters, "custom9", event.custom9);
        add(parameters, "custom10", event.custom10);
        return parameters;
    }

    /**
     * Adds the value as text; null or empty values are left out.
     */
    private static void add(List<NameValuePair> parameters, String name, Object value)
    {
        // Text made only of spaces is not empty and is still sent.
        if (value != null && !value.toString().isEmpty())
        {
            parameters.add(new BasicNameValuePair(name, value.toString()));
        }
    }
}
