package ua.raldaria.isadandroid.jsapi;

import com.google.common.base.Strings;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

/**
 * <p>Abstract class used to create JS services.</p>
 * <p>This class provides basic functionality needed to send service updates to JS application side.
 * </p>
 */
public abstract class JsApiService
{
    /** Flag; <code>true</code> when service is active and has at least one target mediator. */
    protected boolean _active = false;

    /** Collection of target mediators associated with given service. */
    protected Set<JsApiMediator> _mediators = new CopyOnWriteArraySet<JsApiMediator>();


    /**
     * Callback method that can be overridden in derived classes to handle the case
     * when {@link JsApiService} is activated by {@link JsApiMediator}.
     * @return JSON node to send to JS application.
     */
    public JSONObject onActivate()
    {
        // By default the first-activation payload is the same as the payload later mediators get.
        // Overrides attach their listeners first and then return this.
        return getInitJson();
    }

    /**
     * <p>Method that activates the service in target {@link JsApiMediator}'s namespace.</p>
     * <p>This is internal method that should not be used directly by derived classes,
     * it should only be used by {@link JsApiMediator}'s registered in {@link JsApiService}.</p>
     * @param mediator
     *      Target instance of {@link JsApiMediator} to activate in.
     * @return JSON node that will be sent to target JS application of activation is successful;
     * otherwise - {@code null}.
     */
    public JSONObject activate(JsApiMediator mediator)
    {
        // Adding an already registered mediator has no effect. CopyOnWriteArraySet lets sendUpdate
        // iterate while mediators are being added.
        _mediators.add(mediator);

        JSONObject json;
        // onActivate runs only for the first mediator of this instance, so listeners are
        // registered once. Later mediators receive getInitJson only.
        if (!_active)
        {
            _active = true;
            json = onActivate();
        }
        else
            json = getInitJson();

        return json;
    }

    /**
     * <p>Callback that is called when service action is received from JavaScript code.</p>
     * <p>Action is application-level container for app-specific data.</p>
     * @param action
     *      Action to process.
     */
    public void processAction(JsApiAction action)
    {
        // Only "add" and "call" are dispatched, compared case-sensitively. Any other code is
        // logged and dropped.
        if (action.action.equals("add"))
        {
            add(action);
        }
        else if (action.action.equals("call"))
        {
            call(action);
        }
        else
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
    }

    /**
     * Callback that is used to process "add" action that is sent from JS code.
     * @param action
     *      Action to process.
     */
    protected void add(JsApiAction action)
    {
    }

    /**
     * Callback that is called when service action with action code "call" is received
     * from JavaScript code.
     * @param action
     *      Action to process.
     */
    protected void call(JsApiAction action)
    {
    }

    /**
     * Method that updates state of service on JS side.
     * @param update
     *      JSON representation of update.
     */
    protected void sendUpdate(JSONObject update)
    {
        sendUpdate(update, null);
    }

    /**
     * Method that updates state of service on JS side.
     * @param update
     *      JSON representation of update.
     * @param path
     *      JSON path to service sub-object from service root (in JS service namespace).
     */
    protected void sendUpdate(JSONObject update, String path)
    {
        // Updates sent before the first activation are discarded, not queued.
        if (_active)
        {
            String namespace = getName();
            // Example: name "libraryService" with path "folioMap" gives "libraryService.folioMap".
            // A null or empty path leaves the bare name.
            if (!Strings.isNullOrEmpty(path))
                namespace += "." + path;

            // Every mediator receives the same update object.
            for (JsApiMediator mediator : _mediators)
                mediator.sendJsonUpdate(update, namespace);
        }
    }


    ////////////////////////////////////////////////////////////////////////
    //            Abstract methods that must be implemented               //
    ////////////////////////////////////////////////////////////////////////

    /**
     * @return Name of JS service in JS application namespace.
     */
    public abstract String getName();

    /**
     * @return JSON representation or service that can be sent to JS application.
     */
    protected abstract JSONObject getInitJson();
}
