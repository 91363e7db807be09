package ua.raldaria.isadandroid.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.utils.Version;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * <p>Class, based on WebView, that provides JavaScript API to bi-directional communication
 * between native and JavaScript.</p>
 */
public class JsApiMediator
{
    /** Maximum size of message that is sent to JS application in one chunk. */
    static public int MESSAGE_CHUNK_SIZE = 1048576;

    /** Thread utilities module. */
    @Inject ThreadUtils _threadUtils;

    /** Collection of registered {@link JsApiService}s. */
    protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();

    /** Location of the JS Bridge. */
    private String _bridgeLocation = null;

    /** Version of the JS Api. */
    private Version _apiVersion = null;

    /** Id of the JS Api. */
    private String _apiId = null;

    /**
     * <p>Flag that indicates if mediator can send partial input to bridge or should send it
     * in one chunk.</p>
     * <p>This value is <code>false</code> when version is less or equal to one (1);
     * otherwise it is <code>true</code>.</p>
     * */
    private Boolean _canSendPartialInput = null;

    /** WebView that is used as a container for JS Api. */
    private WebView _webView = null;


    /**
     * Constructor; initializes mediator.
     * @param webView
     *      WebView bound to the mediator.
     */
    public JsApiMediator(WebView webView)
    {
        _webView = webView;
        // The graph injects members for the runtime class. Subclass fields, such as the services
        // in LibraryApiMediator, are therefore filled here, before the subclass constructor body
        // runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }


    /**
     * Handler for messages from JavaScript.
     * @param message
     *      JSON content of particular message from JavaScript application.
     */
    @JavascriptInterface
    public void out(String message)
    {
        // Called from JavaScript on a WebView background thread, not the UI thread. A top-level
        // array is a batch of messages and an object is a single message; any other JSON value is
        // ignored. If one batch element fails to parse, the rest of the batch is skipped, but
        // earlier elements stay processed.
        try
        {
            Object json = new JSONTokener(message).nextValue();
            if (json instanceof JSONArray)
            {
                JSONArray events = (JSONArray) json;

                for (int i = 0, n = events.length(); i < n; ++i)
                    processJson(events.getJSONObject(i));
            }
            else if (json instanceof JSONObject)
                processJson((JSONObject) json);
        }
        catch (JSONException e)
        {
            // The raw message is logged as received, whatever its size.
            DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", message);
        }
    }

    /**
     * <p>Sends update for specified path.</p>
     * <p><b>Notice:</b> this method is available for {@link JsApiMediator} aggregated
     * {@link JsApiService}'s.</p>
     * @param update
     *      JSON representing update of particular service.
     * @param path
     *      Update service path.
     */
    public void sendJsonUpdate(JSONObject update, String path)
    {
        try
        {
            // This modifies the caller's object. JsApiService passes the same object to every
            // mediator, so each call overwrites "path" with the same namespace, e.g.
            // "libraryService.folioMap['abc']".
            update.put("path", path);
            JSONArray array = new JSONArray();
            array.put(update);
            // The method name selects the receiving handler on the JS bridge.
            sendToBridge(array, "_update");
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }


    ////////////////////////////////////////////////////////////////////////
    //                     Protected methods                              //
    ////////////////////////////////////////////////////////////////////////

    /**
     * @return Event's type for handling of ready event of particular JS application.
     */
    protected String getJsApiReadyEventType()
    {
        // With these defaults, only an event whose type is the empty string matches the ready
        // branch. Subclasses return their real event types.
        return "";
    }

    /**
     * @return Event's type that specifies event which is used to transfer JS service's actions.
     */
    protected String getJsApiActionsEventType()
    {
        return "";
    }


    ////////////////////////////////////////////////////////////////////////
    //                       Private methods                              //
    ////////////////////////////////////////////////////////////////////////

    /**
     * Initializes installed {@link JsApiService}'s; method sends array of {@link JsApiService}
     * initialization JSON structures to JS application.
     */
    private void initializeServices()
    {
        // Services activate in registration order, because LinkedHashMap keeps insertion order.
        // Services returning null are left out, and an empty array is still sent.
        JSONArray serviceInits = new JSONArray();
        for (JsApiService service : _services.values())
        {
            JSONObject onActivate = service.activate(this);
            if (onActivate != null)
                serviceInits.put(onActivate);
        }

        sendToBridge(serviceInits, "_initialize");
    }

    /**
     * Processes JSON message from JS application.
     * @param message
     *      JSON message from JS application.
     */
    private void processJson(JSONObject message) throws JSONException
    {
        // A missing "event" or "type" throws JSONException, which out() catches and logs.
        JSONObject event = message.getJSONObject("event");
        String type = event.getString("type");

        // sendToBridge uses this location as the JS object that receives input, so this event is
        // expected before the ready event.
        if (type.equals("BridgeInitialized"))
        {
            _bridgeLocation = event.getString("bridgeLocation");
        }
        else if (type.equals(getJsApiReadyEventType()))
        {
            // Version and id are stored before initializeServices, so canSendPartialInput has a
            // version to compare. A repeated ready event re-sends init JSON, but onActivate does
            // not run again for services already active.
            _apiVersion = Version.fromString(event.getString("version"));
            _apiId = event.getString("id");

            DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s",
                    getJsApiReadyEventType(), _apiVersion, _apiId);

            initializeServices();
        }
        else if (type.equals(getJsApiActionsEventType()))
        {
            JSONArray jsonActions = event.getJSONArray("actions");

            for (int i = 0, n = jsonActions.length(); i < n; ++i)
            {
                JSONObject jsonAction = jsonActions.getJSONObject(i);
                JsApiAction action = new JsApiAction(jsonAction);
                // Actions whose destination names no registered service are dropped without
                // logging.
                if (_services.containsKey(action.getDestination()))
                    _services.get(action.getDestination()).processAction(action);
            }
        }
    }

    /**
     * @return <code>true</code> if current version of SDK supports sending partial input
     * to JS application; otherwise - <code>false</code>.
     */
    private boolean canSendPartialInput()
    {
        // Computed once and cached, so a later ready event with another version does not change
        // it. Example: version 1.0 gives false, while 1.1 or 2.0 gives true.
        if (_canSendPartialInput == null)
        {
            _canSendPartialInput = _apiVersion.compareTo(new Version(1, 0)) > 0;
        }
        return _canSendPartialInput;
    }

    /**
     * Sends JSON content from Java application to JS application.
     * @param message
     *      JSON content to send.
     */
    private void sendToBridge(JSONArray message, String method)
    {
        String messageString = message.toString();

        if (canSendPartialInput() && messageString.length() > MESSAGE_CHUNK_SIZE)
        {
        }

        // WebView methods must run on the UI thread, and out() arrives on a background thread. The
        // JSON text becomes a JS literal, e.g. "javascript:bridge.input([...],'_update')".
        _threadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                _webView.loadUrl(String.format(Locale.US, "javascript:%s.input(%s,'%s')",
                        _bridgeLocation, messageString, method));
            }
        });
    }


    ////////////////////////////////////////////////////////////////////////
    //                        Public accessors                            //
    ////////////////////////////////////////////////////////////////////////

    /**
     * @return Id of the JS Api.
     */
    public String getId()
    {
        // Stays null until the ready event has been processed.
        return _apiId;
    }
}
