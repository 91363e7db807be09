package ua.raldaria.isadandroid.jsapi;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.collection.SignalingMap;

/**
 * JS API library service implementation.
 */
@Singleton
public class LibraryApi
    extends FolioApiService
{
    /** Handler to process change of collection of available folios. */
    private Signal.Handler<List<Folio>> _folioRemovedHandler = null;

    /** Handler to process change of collection of available folios. */
    private Signal.Handler<List<Folio>> _folioAddedHandler = null;

    /** Library model instance. */
    private LibraryModel _libraryModel = null;


    /**
     * Constructor; allows to create {@link LibraryApi} instances with Dagger.
     * @param libraryModel
     *      Library model to inject into {@link LibraryApi} instance.
     */
    @Inject
    LibraryApi(LibraryModel libraryModel)
    {
        _libraryModel = libraryModel;
    }

    /**
     * @return Name of JS service in JS application namespace.
     */
    @Override
    public String getName()
    {
        return "libraryService";
    }

    /**
     * Callback method invoked when service is activated - mediator adds the service to
     * the target JS application namespace (adds service's handlers and triggers service update).
     * @return JSON node that will be added to target JS application namespace.
     */
    @Override
    public JSONObject onActivate()
    {
        // init creates the handler objects. It must run before they are added to signals below, or
        // null handlers would be registered.
        init();

        // Adding handlers of signals to get notified of folios added or removed from the library.
        SignalingMap<String, Folio> folioMap = _libraryModel.getFolios();
        // If the model has no folio map yet, no signals are attached and the init JSON carries an
        // empty folio list.
        if (folioMap != null)
        {
            folioMap.getAddSignal().add(_folioAddedHandler);
            folioMap.getRemoveSignal().add(_folioRemovedHandler);

            // Adding signal handlers to existing folios.
            for (Folio folio : folioMap.values())
                addFolioSignals(folio);
        }

        // Built after the handlers are attached and returned as the activation payload.
        return super.onActivate();
    }


    ////////////////////////////////////////////////////////////////////////
    //                 Implementation of JsApiService's methods           //
    ////////////////////////////////////////////////////////////////////////

    /**
     * @return JSON representation of all folios in library.
     */
    @Override
    protected JSONObject getInitJson()
    {
        JSONObject updateJson;

        try
        {
            updateJson = new JSONObject();
            // Example shape: {"path":"libraryService","update":{"folioMap":[folio, ...]}}. An
            // empty library still sends an empty array.
            updateJson.put("path", getName());


            JSONObject folioMapJson = new JSONObject();

            JSONArray folioArrayJson = new JSONArray();
            SignalingMap<String, Folio> folios = _libraryModel.getFolios();
            Map<String, Folio> folioMap = folios != null ? folios.clone() : null;
            if (folioMap != null)
            {
                // Initialize all folios in library.
                for (Folio folio : folioMap.values())
                    folioArrayJson.put(getFolioJson(folio));
            }

            folioMapJson.put("folioMap", folioArrayJson);

            updateJson.put("update", folioMapJson);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // On null, initializeServices leaves this service out of the "_initialize" batch.
            updateJson = null;
        }

        return updateJson;
    }


    ////////////////////////////////////////////////////////////////////////
    //           Implementation of FolioApiService's methods              //
    ////////////////////////////////////////////////////////////////////////

    /**
     * @see FolioApiService#init()
     */
    @Override
    protected void init()
    {
        super.init();

        // These handlers exist only after init, which onActivate calls before registering them.
        _folioAddedHandler = new Signal.Handler<List<Folio>>()
        {
            @Override
            public void onDispatch(List<Folio> message)
            {
                onFolioAdded(message);
            }
        };

        _folioRemovedHandler = new Signal.Handler<List<Folio>>()
        {
            @Override
            public void onDispatch(List<Folio> message)
            {
                onFolioRemoved(message);
            }
        };
    }

    /**
     * @see FolioApiService#sendFolioUpdate(JSONObject, Folio)
     */
    @Override
    protected void sendFolioUpdate(JSONObject update, Folio folio)
        throws JSONException
    {
        // Example: folio id "abc" is sent under path "libraryService.folioMap['abc']" with payload
        // {"update":{...}}.
        JSONObject updateJson = new JSONObject();
        updateJson.put("update", update);

        sendUpdate(updateJson, "folioMap['" + folio.getId() + "']");
    }

    /**
     * Sends update on collection of folios available in the library.
     * @param update
     *      JSON content that is used to update folio map.
     */
    private void sendFolioMapUpdate(JSONObject update)
        throws JSONException
    {
        // The payload carries either an "add" list of folio JSON or a "remove" list of ids.
        sendUpdate(update, "folioMap");
    }


    ////////////////////////////////////////////////////////////////////////
    //                     Event handlers                                 //
    ////////////////////////////////////////////////////////////////////////

    /**
     * Handler for signal that is dispatched when folio is added to the library.
     */
    private void onFolioAdded(List<Folio> folios)
    {
        try
        {
            JSONObject updateJson = new JSONObject();

            JSONArray addJsonArray = new JSONArray();
            // If any folio fails to serialize, no update is sent for the batch, but signals
            // attached to earlier folios stay attached.
            for (Folio folio : folios)
            {
                // Adding change handler to every added folio.
                addFolioSignals(folio);

                // Adding representation of change to a folio map.
                addJsonArray.put(getFolioJson(folio));
            }
            // Sent as {"add":[folio, ...]} under "libraryService.folioMap".
            updateJson.put("add", addJsonArray);

            sendFolioMapUpdate(updateJson);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * Handler for signal that is dispatched when folio is removed from the library.
     */
    private void onFolioRemoved(List<Folio> folios)
    {
        try
        {
            JSONObject updateJson = new JSONObject();

            JSONArray removeJsonArray = new JSONArray();
            for (Folio folio : folios)
            {
                // Removing handler that has been attached to change signal of removed folio.
                removeFolioSignals(folio);

                // Adding representation of change to a folio map.
                removeJsonArray.put(folio.getId());
            }
            // Removed folios are sent as ids only, e.g. {"remove":["abc","def"]}.
            updateJson.put("remove", removeJsonArray);

            sendFolioMapUpdate(updateJson);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }
}
