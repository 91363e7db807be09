/*
 * Bridges analytics requests from JavaScript to the native TrackerService. call reads a method
 * name and an event object from the action data, and turns trackPurchaseStart,
 * trackPurchaseComplete and trackCustomEvent into TrackerService calls. For the custom case,
 * getCustomEventType maps the event name to a TrackEventType. getInitJson supplies only a path
 * equal to getName. A missing required key ends the call with a logged warning, while missing
 * variables are forwarded as empty strings.
 */
package ua.raldaria.isadandroid.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.analytics.PurchaseType;
import ua.raldaria.isadandroid.analytics.TrackEventType;
import ua.raldaria.isadandroid.analytics.TrackerService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

@Singleton
public class AnalyticsApi extends JsApiService {
    /**
     * Set once by the injected constructor; every tracking call in call goes through it.
     */
    TrackerService _trackerService = null;

    @Inject
    AnalyticsApi(TrackerService trackerService) {
        _trackerService = trackerService;
    }

    @Override
    public String getName() {
        // Also used as the "path" value in getInitJson.
        return "analyticsService";
    }

    @Override
    protected JSONObject getInitJson() {
        // If the put throws, the method returns null rather than a partly built object.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("path", getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // getString and getJSONObject throw JSONException when a key is missing or has the
            // wrong type, so method, event and event.variables are all required. Any one absent
            // jumps to the catch below. For example, {"method":"trackPurchaseStart","event":{}}
            // has no variables, so nothing is tracked and a warning is logged.
            String method = action.data.getString("method");
            JSONObject eventInfo = action.data.getJSONObject("event");
            JSONObject variables = eventInfo.getJSONObject("variables");

            // optString returns "" for an absent key, so every variable is optional. Start and
            // complete share one argument layout, except that the start event passes "" where the
            // complete event passes purchasePrice.
            if (method.equals("trackPurchaseStart")) {
                _trackerService.trackFolioPurchaseExtra(
                    TrackEventType.FOLIO_PURCHASE_START,
                    PurchaseType.fromString(variables.optString("entitlementCategory")),
                    variables.optString("productId"),
                    "",
                    variables.optString("folioManifestId"),
                    "",
                    null,
                    null,
                    variables.optString("screenId"),
                    variables.optString("stackId"),
                    variables.optString("stackTitle"),
                    variables.optString("customVariable1"),
                    variables.optString("customVariable2"),
                    variables.optString("customVariable3"),
                    variables.optString("customVariable4"),
                    variables.optString("customVariable5"),
                    variables.optString("customVariable6"),
                    variables.optString("customVariable7"),
                    variables.optString("customVariable8"),
                    variables.optString("customVariable9"),
                    variables.optString("customVariable10")
                );
            }
            else if (method.equals("trackPurchaseComplete")) {
                // Same argument order as the start branch, with purchasePrice in the sixth
                // position.
                _trackerService.trackFolioPurchaseExtra(
                    TrackEventType.FOLIO_PURCHASE_COMPLETE,
                    PurchaseType.fromString(variables.optString("entitlementCategory")),
                    variables.optString("productId"),
                    "",
                    variables.optString("folioManifestId"),
                    variables.optString("purchasePrice"),
                    null,
                    null,
                    variables.optString("screenId"),
                    variables.optString("stackId"),
                    variables.optString("stackTitle"),
                    variables.optString("customVariable1"),
                    variables.optString("customVariable2"),
                    variables.optString("customVariable3"),
                    variables.optString("customVariable4"),
                    variables.optString("customVariable5"),
                    variables.optString("customVariable6"),
                    variables.optString("customVariable7"),
                    variables.optString("customVariable8"),
                    variables.optString("customVariable9"),
                    variables.optString("customVariable10")
                );
            }
            else if (method.equals("trackCustomEvent")) {
                // analyticsEvent is read from the event object, not from variables. An
                // unrecognised name yields null, so the event is dropped without any log.
                TrackEventType eventType = getCustomEventType(eventInfo.optString("analyticsEvent"));
                if (eventType != null) {
                    // Unlike the purchase branches, trackCustom takes no purchase type, and it
                    // forwards purchasePrice as given.
                    _trackerService.trackCustom(
                        eventType,
                        variables.optString("productId"),
                        variables.optString("folioManifestId"),
                        variables.optString("purchasePrice"),
                        variables.optString("screenId"),
                        variables.optString("stackId"),
                        variables.optString("stackTitle"),
                        variables.optString("customVariable1"),
                        variables.optString("customVariable2"),
                        variables.optString("customVariable3"),
                        variables.optString("customVariable4"),
                        variables.optString("customVariable5"),
                        variables.optString("customVariable6"),
                        variables.optString("customVariable7"),
                        variables.optString("customVariable8"),
                        variables.optString("customVariable9"),
                        variables.optString("customVariable10")
                    );
                }
            }
            else {
                // An unknown method name is only logged; no exception reaches the caller.
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e) {
            // Reached when method, event or variables is missing, as described above.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Matches the exact, case-sensitive strings "customEvent1" through "customEvent10" to
     * CUSTOM_EVENT1 through CUSTOM_EVENT10. Null or any other string returns null. For example,
     * "customEvent3" gives CUSTOM_EVENT3, while "CustomEvent3" gives null.
     */
    private TrackEventType getCustomEventType(String eventName) {
        TrackEventType eventType = null;
        if (eventName != null) {
            if (eventName.equals("customEvent1")) {
                eventType = TrackEventType.CUSTOM_EVENT1;
            }
            else if (eventName.equals("customEvent2")) {
                eventType = TrackEventType.CUSTOM_EVENT2;
            }
            else if (eventName.equals("customEvent3")) {
                eventType = TrackEventType.CUSTOM_EVENT3;
            }
            else if (eventName.equals("customEvent4")) {
                eventType = TrackEventType.CUSTOM_EVENT4;
            }
            else if (eventName.equals("customEvent5")) {
                eventType = TrackEventType.CUSTOM_EVENT5;
            }
            else if (eventName.equals("customEvent6")) {
                eventType = TrackEventType.CUSTOM_EVENT6;
            }
            else if (eventName.equals("customEvent7")) {
                eventType = TrackEventType.CUSTOM_EVENT7;
            }
            else if (eventName.equals("customEvent8")) {
                eventType = TrackEventType.CUSTOM_EVENT8;
            }
            else if (eventName.equals("customEvent9")) {
                eventType = TrackEventType.CUSTOM_EVENT9;
            }
             else if (eventName.equals("customEvent10")) {
                eventType = TrackEventType.CUSTOM_EVENT10;
            }
        }
        return eventType;
    }
}
