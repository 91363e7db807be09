package ua.raldaria.isadandroid.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.folioview.model.FolioViewModel;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.signal.ChangeSignalMessage;
import ua.raldaria.isadandroid.signal.Signal;

/**
 * Reading API service implementation.
 */
@Singleton
public class ReadingApi
    extends FolioApiService
{
    /** Handler to process change of current folio. */
    private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;

    /** Folio view model instance. */
    private FolioViewModel _folioViewModel;


    /**
     * Constructor.
     * @param folioViewModel
     *      Folio view model instance injected into {@link ReadingApi} instance.
     */
    @Inject
    public ReadingApi(FolioViewModel folioViewModel)
    {
        super();
        _folioViewModel = folioViewModel;
    }

    /**
     * @return Name of JS service in JS application namespace.
     */
    @Override
    public String getName()
    {
        return "readingService";
    }

    /**
     * @return JSON representation or service that can be sent to JS application.
     */
    @Override
    protected JSONObject getInitJson()
    {
        JSONObject json;

        try
        {
            // On JSONException this returns null, so activate yields null and initializeServices
            // leaves this service out.
            json = getFolioUpdateJson(getCurrentFolio());
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }

        return json;
    }

    /**
     * Callback method invoked when service is activated - mediator adds the service to
     * the target JS application namespace (adds service's handlers and triggers service update).
     * @return JSON node that will be added to target JS application namespace.
     */
    @Override
    public JSONObject onActivate()
    {
        // init must come first so the handler added below is non-null. After this, folio swaps are
        // tracked by onCurrentFolioChanged.
        init();

        // Adding handlers of signals to get notified of current folio change.
        addFolioSignals(getCurrentFolio());
        _folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);

        return super.onActivate();
    }

    /**
     * Method that updates state of service on JS side.
     * @param update
     *      JSON representation of update.
     * @param folio
     *      Folio that is associated with given update.
     */
    @Override
    protected void sendFolioUpdate(JSONObject update, Folio folio)
        throws JSONException
    {
        JSONObject updateJson = new JSONObject();
        updateJson.put("update", update);

        // The path is always "readingService.currentFolio", whichever folio changed.
        sendUpdate(updateJson, "currentFolio");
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

        _currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>()
        {
            @Override
            public void onDispatch(ChangeSignalMessage<Folio> message)
            {
                onCurrentFolioChanged(message.getOldValue(), message.getNewValue());
            }
        };
    }


    ////////////////////////////////////////////////////////////////////////
    //                        Private methods                             //
    ////////////////////////////////////////////////////////////////////////

    /**
     * Method returns reference to folio that is currently open in reading view.
     */
    private Folio getCurrentFolio()
    {
        return _folioViewModel.getCurrentFolio();
    }

    /**
     * Method is called when current folio is changed in reading view.
     * @param oldFolio
     *      Folio that is currently open in reading view.
     * @param newFolio
     *      Folio that is to be opened in reading view.
     */
    private void onCurrentFolioChanged(Folio oldFolio, Folio newFolio)
    {
        // Removing change handler of old folio instance.
        removeFolioSignals(oldFolio);

        // Adding change handler to a new folio instance.
        if (newFolio != null)
        {
            // New folio signals are attached, then the full folio is sent under "readingService".
            // A null new folio only detaches signals; no update is sent.
            addFolioSignals(newFolio);

            try
            {
                sendUpdate(getFolioUpdateJson(newFolio));
            }
            catch (JSONException e)
            {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }
    }

    /**
     * Creates update JSON structure for specified folio.
     * @param folio
     *      Folio which representation is to be created.
     * @return JSON structure for specified folio.
     * @throws JSONException
     *      When folio JSON representation can't be generated.
     */
    private JSONObject getFolioUpdateJson(Folio folio)
            throws JSONException
    {
        JSONObject updateJson = new JSONObject();
        // Example shape: {"path":"readingService","update":{"currentFolio":{...}}}. When sent
        // through sendUpdate, sendJsonUpdate overwrites "path" with the same value.
        updateJson.put("path", getName());

        JSONObject folioJson = new JSONObject();
        folioJson.put("currentFolio", getFolioJson(folio));
        updateJson.put("update", folioJson);

        return updateJson;
    }
}
