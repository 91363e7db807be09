/*
 * Tells JavaScript the application id and versions at start-up, and answers canOpenURL queries by
 * asking ExternalIntentHandler whether a URI can be handled. Each answer goes back through
 * sendUpdate together with the callbackId the script supplied.
 */
package ua.raldaria.isadandroid.jsapi;

import android.net.Uri;

import com.google.common.base.Strings;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.ExternalIntentHandler;

public class ConfigurationApi extends JsApiService {

    @Override
    public String getName() {
        return "configurationService";
    }

    private DeviceUtils _deviceUtils = null;
    private ExternalIntentHandler _externalIntentHandler = null;

    @Inject
    public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler) {
        _deviceUtils = deviceUtils;
        _externalIntentHandler = externalIntentHandler;
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            JSONObject update = new JSONObject();
            json.put("path", getName());
            update.put("applicationID", _deviceUtils.getApplicationId());
            update.put("applicationVersion", _deviceUtils.getMarketingVersion());
            // The viewer version comes from MainApplication, unlike the two values above, which
            // come from DeviceUtils.
            update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
            json.put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // On failure, null is returned instead of a partial object.
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");
            if (method.equals("canOpenURL")) {
                // getString throws when url or callbackId is missing, which ends in the warning
                // below. Values that are present but empty pass getString but fail the
                // isNullOrEmpty check, so no reply is sent.
                String url = action.data.getString("url");
                String callbackId = action.data.getString("callbackId");

                if (!Strings.isNullOrEmpty(url) && !Strings.isNullOrEmpty(callbackId)) {
                    JSONObject response = new JSONObject();
                    JSONObject updateObject = new JSONObject();
                    updateObject.put("callbackId", callbackId);
                    // Produces, for example, {"update":{"callbackId":"7","urlCanBeOpened":false}},
                    // with no path key.
                    updateObject.put("urlCanBeOpened", canUrlBeOpened(url));
                    response.put("update", updateObject);
                    sendUpdate(response);
                }
            }
            else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Any exception from parsing the URI or from canHandleUri yields false.
     */
    private boolean canUrlBeOpened(String url) {
        boolean canBeOpened = false;
        try {
            Uri uri = Uri.parse(url);
            canBeOpened = _externalIntentHandler.canHandleUri(uri);
        } catch (Exception e) {
            // canBeOpened == false in case of error
        }
        return canBeOpened;
    }

}
