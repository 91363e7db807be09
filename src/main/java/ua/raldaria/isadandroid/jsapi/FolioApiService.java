package ua.raldaria.isadandroid.jsapi;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.operation.Operation;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.PropertyChange;
import ua.raldaria.isadandroid.signal.Signal;

/**
 * Base of the JS services that publish folios: builds the JSON of a folio and sends an update
 * whenever a watched folio changes.
 */
public abstract class FolioApiService
    extends JsApiService
{
    /** Change handlers of the watched folios, one per folio. */
    private Map<Folio, Signal.Handler<List<PropertyChange<Folio>>>> _folioHandlers = null;


    /**
     * Prepares the service's handlers; called by derived classes when they are activated.
     */
    protected void init()
    {
        // Must run before addFolioSignals or removeFolioSignals; until then the map is null.
        _folioHandlers = new ConcurrentHashMap<Folio, Signal.Handler<List<PropertyChange<Folio>>>>();
    }

    /**
     * Starts sending updates of the folio to the JS application; a null folio is ignored.
     */
    protected void addFolioSignals(final Folio folio)
    {
        // A folio that is already watched keeps its single handler, so its updates are never sent
        // twice.
        if (folio != null && !_folioHandlers.containsKey(folio))
        {
            Signal.Handler<List<PropertyChange<Folio>>> handler = new Signal.Handler<List<PropertyChange<Folio>>>()
            {
                @Override
                public void onDispatch(List<PropertyChange<Folio>> changes)
                {
                    try
                    {
                        // Every change, whatever property it touches, resends the whole folio
                        // JSON.
                        sendFolioUpdate(getFolioJson(folio), folio);
                    }
                    catch (JSONException e)
                    {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }
                }
            };
            // The map keeps the very handler instance so removeFolioSignals can detach it from the
            // signal.
            _folioHandlers.put(folio, handler);
            folio.getChangedSignal().add(handler);
        }
    }

    /**
     * Stops sending updates of the folio; a null or unwatched folio is ignored.
     */
    protected void removeFolioSignals(Folio folio)
    {
        // A null handler means the folio was not watched, so nothing is detached.
        Signal.Handler<List<PropertyChange<Folio>>> handler = folio != null ? _folioHandlers.remove(folio) : null;
        if (handler != null)
            folio.getChangedSignal().remove(handler);
    }

    /**
     * @return JSON representation of the folio, or {@code null} for a null folio.
     */
    protected JSONObject getFolioJson(Folio folio)
        throws JSONException
    {
        if (folio == null)
            return null;

        JSONObject json = new JSONObject();
        json.put("id", folio.getId());
        json.put("productId", folio.getProductId());
        json.put("title", folio.getMagazineTitle());
        json.put("folioNumber", folio.getFolioNumber());
        Date date = folio.getDate();
        // Sent as milliseconds since the epoch; left out entirely when the folio has no date.
        if (date != null)
            json.put("publicationDate", date.getTime());
        json.put("price", folio.getPrice());
        json.put("isFree", folio.isFree());
        json.put("isViewable", folio.isViewable());
        json.put("isInstalled", folio.isInstalled());
        json.put("isDownloading", folio.isDownloading());
        json.put("entitlementType", folio.getEntitlementType());
        // The id keys the same operation in transactionService's "transactionMap", so JS can match
        // the two. It is left out while no state-changing operation runs.
        Operation<?> operation = folio.getCurrentStateChangingOperation();
        if (operation != null)
            json.put("currentTransactionId", operation.getId());
        return json;
    }

    /**
     * Sends the update of the folio to the JS application.
     * @param update
     *      JSON representation of the folio.
     * @param folio
     *      Folio the update belongs to.
     */
    protected abstract void sendFolioUpdate(JSONObject update, Folio folio)
        throws JSONException;
}
