package ua.raldaria.isadandroid.jsapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action sent by the JS application to a {@link JsApiService}:
 * <code>{"destination": "libraryService", "action": "call", "data": {...}}</code>.
 */
public class JsApiAction
{
    /** Name of the target service ({@link JsApiService#getName()}). */
    public final String destination;

    /** Action code: "add" or "call". */
    public final String action;

    /** Application-level content of the action; never null. */
    public final JSONObject data;

    /**
     * A missing "destination" or "action" throws. A missing or non-object "data" becomes an empty
     * object, so services read it without null checks.
     */
    public JsApiAction(JSONObject json) throws JSONException
    {
        destination = json.getString("destination");
        action = json.getString("action");
        JSONObject data = json.optJSONObject("data");
        this.data = data != null ? data : new JSONObject();
    }

    /**
     * @return Name of the service the action is sent to.
     */
    public String getDestination()
    {
        return destination;
    }
}
