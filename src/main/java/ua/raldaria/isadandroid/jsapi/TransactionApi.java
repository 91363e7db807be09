/*
 * Bridges the library's operations to the JS application, which sees each running operation as an
 * entry of a transaction map. add turns a request into an operation through the operation factory,
 * or into a direct library-model call for update, sign-out and subscribe, and starts it on the
 * background executor; call cancels, pauses or resumes an operation found by id. onActivate
 * subscribes to the operation manager's additions and to the current operations, after which three
 * handlers keep the JS map in step: new operations go out as an "add" list, state and progress
 * changes resend one entry, and removal sends a "remove" list.
 */
package ua.raldaria.isadandroid.jsapi;

import android.app.Activity;

import com.google.common.base.Strings;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.ViewerException;
import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.model.LibraryModel;
import ua.raldaria.isadandroid.library.operation.DownloadProgress;
import ua.raldaria.isadandroid.library.operation.LoadPreview;
import ua.raldaria.isadandroid.library.operation.Operation;
import ua.raldaria.isadandroid.library.operation.OperationFactory;
import ua.raldaria.isadandroid.library.operation.OperationManager;
import ua.raldaria.isadandroid.model.Folio;
import ua.raldaria.isadandroid.model.Orientation;
import ua.raldaria.isadandroid.purchasing.PurchasingActivity;
import ua.raldaria.isadandroid.purchasing.PurchasingService;
import ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.concurrent.BackgroundExecutor;

/**
 * Exposed to JavaScript as "transactionService"; starts library operations (transactions) on
 * "add" actions, cancels, pauses and resumes them on "call" actions and publishes every running
 * operation in its "transactionMap".
 */
@Singleton
public class TransactionApi
    extends JsApiService
{
    @Inject OperationFactory _libraryOperationFactory;
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject LibraryModel _libraryModel;
    @Inject OperationManager _operationManager;
    @Inject BackgroundExecutor _executor;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;

    /** Sends the new state or progress of an operation. */
    @SuppressWarnings("rawtypes")
    private final Signal.Handler _operationChangedHandler = new Signal.Handler()
    {
        @Override
        public void onDispatch(Object operation)
        {
            try
            {
                // Both the state-change and the progress signal of a tracked operation arrive
                // here, so any change resends the whole entry.
                Operation<?> op = (Operation<?>) operation;
                JSONObject update = new JSONObject();
                update.put("update", getTransactionJson(op));
                // The path addresses the entry keyed by the operation id, for example
                // transactionMap['T1'].
                sendUpdate(update, "transactionMap['" + op.getId() + "']");
            }
            catch (JSONException e)
            {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }
    };

    /** Removes a finished operation from the transaction map. */
    @SuppressWarnings("rawtypes")
    private final Signal.Handler _operationRemovedHandler = new Signal.Handler()
    {
        @Override
        public void onDispatch(Object operation)
        {
            Operation<?> op = (Operation<?>) operation;
            // Detaching both signals stops updates for an operation that has left the manager; the
            // removed handler needs no detaching, as it was added with addOnce.
            op.getStateChangeSignal().remove(_operationChangedHandler);
            op.getProgressSignal().remove(_operationChangedHandler);
            try
            {
                JSONObject update = new JSONObject();
                // A one-id list, for example {remove: ["T1"]}.
                update.put("remove", new JSONArray().put(op.getId()));
                sendUpdate(update, "transactionMap");
            }
            catch (JSONException e)
            {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }
    };

    /** Adds new operations to the transaction map. */
    private final Signal.Handler<List<Operation<?>>> _operationsAddedHandler = new Signal.Handler<List<Operation<?>>>()
    {
        @Override
        public void onDispatch(List<Operation<?>> operations)
        {
            try
            {
                JSONArray added = new JSONArray();
                for (Operation<?> operation : operations)
                {
                    // Each new operation is hooked up before its JSON is built, and all additions
                    // of one dispatch go out in a single "add" array.
                    addOperationSignals(operation);
                    added.put(getTransactionJson(operation));
                }
                JSONObject update = new JSONObject();
                update.put("add", added);
                sendUpdate(update, "transactionMap");
            }
            catch (JSONException e)
            {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }
    };


    TransactionApi()
    {
    }

    @Override
    public String getName()
    {
        return "transactionService";
    }

    @Override
    public JSONObject onActivate()
    {
        // Additions are subscribed to first, then the operations already running are hooked up
        // from the clone() of the current operations.
        _operationManager.getCurrentOperations().getAddSignal().add(_operationsAddedHandler);
        for (Operation<?> operation : _operationManager.getCurrentOperations().clone().values())
            addOperationSignals(operation);

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson()
    {
        JSONObject json;
        try
        {
            JSONArray transactions = new JSONArray();
            // The first report lists every current operation as an array under transactionMap;
            // later updates address entries by id or add and remove them.
            for (Operation<?> operation : _operationManager.getCurrentOperations().clone().values())
                transactions.put(getTransactionJson(operation));

            json = new JSONObject();
            json.put("path", getName());
            json.put("update", new JSONObject().put("transactionMap", transactions));
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    /**
     * Starts a transaction: data {"type": "update" | "signOut" | "subscribe" | "download" |
     * "archive" | "view" | "purchase" | "preview", "id": optional transaction id, "productId":
     * subscribe only, "folioId": folio of the folio types, "orientation", "width", "height":
     * preview only}. As on a cover, only an installed folio is viewed and only a free or entitled
     * one downloaded.
     */
    @Override
    protected void add(JsApiAction action)
    {
        // A missing type reads as an empty string: it passes the early branches, needs a known
        // folio, and then ends as an unknown type unless the folio is busy.
        String type = action.data.optString("type");
        // Stays null when the request names no id and is passed to the factory as it is.
        String id = action.data.optString("id", null);
        Operation<?> operation = null;

        // Library operations start themselves and return null while another one is running.
        if (type.equals("update"))
        {
            _libraryModel.update();
            return;
        }
        else if (type.equals("signOut"))
        {
            // Signing out is skipped when nobody is signed in.
            if (_authenticationProvider.isAuthenticated())
                _libraryModel.signOut();
            return;
        }
        else if (type.equals("subscribe"))
        {
            subscribe(action.data.optString("productId"));
            return;
        }

        // Every remaining type needs a folio from the library model; a missing folioId looks up
        // the empty string.
        Folio folio = _libraryModel.getFolios().get(action.data.optString("folioId"));
        if (folio == null)
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Transaction %s: unknown folio %s", type, action.data.optString("folioId"));
            return;
        }

        if (type.equals("view"))
        {
            if (folio.isViewable())
                operation = _libraryOperationFactory.createViewFolio(id, folio);
            else
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Transaction view: folio %s is not installed", folio.getId());
        }
        else if (type.equals("preview"))
        {
            // Anything but "landscape" in any letter case, including a missing value, gives a
            // portrait preview.
            Orientation orientation = "landscape".equalsIgnoreCase(action.data.optString("orientation"))
                    ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
            // Width and height read 0 when absent.
            operation = _libraryOperationFactory.createLoadPreview(id, folio, orientation,
                    action.data.optInt("width"), action.data.optInt("height"));
        }
        else if (folio.getCurrentStateChangingOperation() != null || _libraryModel.getCurrentStateChangingOperation() != null)
        {
            // One state-changing operation at a time, on the folio and on the library.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Transaction %s: folio %s is busy", type, folio.getId());
        }
        else if (type.equals("download"))
        {
            // Any non-empty entitlement type counts as entitled, whatever its value.
            if (folio.isFree() || !Strings.isNullOrEmpty(folio.getEntitlementType()))
                operation = _libraryOperationFactory.createFolioDownload(id, folio);
            else
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Transaction download: folio %s is not entitled", folio.getId());
        }
        else if (type.equals("archive"))
        {
            operation = _libraryOperationFactory.createFolioArchive(id, folio);
        }
        else if (type.equals("purchase"))
        {
            // Purchasing needs the current activity to be a PurchasingActivity, which the
            // operation receives.
            Activity activity = MainApplication.getCurrentActivity();
            if (activity instanceof PurchasingActivity)
                operation = _libraryOperationFactory.createFolioPurchase(id, folio, (PurchasingActivity) activity);
            else
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Transaction purchase: no purchasing activity");
        }
        else
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown transaction type: %s", type);
        }

        // Only a branch that created an operation gets here; view and preview skip the busy check,
        // so they can start while a state-changing operation runs.
        if (operation != null)
        {
            try
            {
                // start hands the operation to the background executor; a double start is logged
                // and otherwise ignored.
                operation.start(_executor);
            }
            catch (Operation.DoubleStartException e)
            {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Unexpected double start");
            }
        }
    }

    /**
     * Buys the subscription through the current store, off the UI thread, and hands the store's
     * response (null without a store) to the library model, which records the subscription.
     */
    private void subscribe(final String productId)
    {
        // The activity is read on the calling thread and captured; the purchase runs on the
        // executor because it may block, as its InterruptedException shows.
        final Activity activity = MainApplication.getCurrentActivity();
        if (activity instanceof PurchasingActivity)
        {
            _executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
                    try
                    {
                        _libraryModel.subscribe(productId, purchasingService == null ? null
                                : purchasingService.purchase((PurchasingActivity) activity, productId, ""));
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupted purchase is only logged; the library model is not told.
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Transaction subscribe: interrupted");
                    }
                }
            });
        }
        else
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Transaction subscribe: no purchasing activity");
        }
    }

    /**
     * Handles data {"method": "cancel" | "pause" | "resume", "id": transaction id}.
     */
    @Override
    protected void call(JsApiAction action)
    {
        String method = action.data.optString("method");
        // The id is looked up first, so an unknown id is reported whatever the method; a missing
        // id reads as the empty string.
        Operation<?> operation = _operationManager.getCurrentOperations().get(action.data.optString("id"));
        if (operation == null)
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Transaction %s: unknown id %s", method, action.data.optString("id"));
        else if (method.equals("cancel"))
            operation.cancel();
        else if (method.equals("pause"))
            operation.pause();
        else if (method.equals("resume"))
            operation.resume();
        else
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
    }

    @SuppressWarnings("unchecked")
    private void addOperationSignals(Operation<?> operation)
    {
        // One handler serves both signals; the removed handler is added with addOnce, so it runs
        // at most once per operation.
        operation.getStateChangeSignal().add(_operationChangedHandler);
        operation.getProgressSignal().add(_operationChangedHandler);
        operation.getRemovedSignal().addOnce(_operationRemovedHandler);
    }

    /**
     * Example: {id: "T1", type: "FolioDownload", state: "ACTIVE", isCancelable: true,
     * isPausable: true, folioId: "F1", progress: 42}; a failed one carries "error".
     */
    private JSONObject getTransactionJson(Operation<?> operation)
        throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("id", operation.getId());
        // The type is the operation's simple class name, for example FolioDownload.
        json.put("type", operation.getClass().getSimpleName());
        json.put("state", operation.getState().toString());
        json.put("isCancelable", operation.isCancelable());
        json.put("isPausable", operation.isPausable());
        // folioId appears only for operations owned by a folio.
        if (operation.getOwner() instanceof Folio)
            json.put("folioId", ((Folio) operation.getOwner()).getId());

        Object progress = operation.getProgress();
        // Progress is sent only when the total size is known and positive, which also keeps the
        // division from dividing by zero; 3,000 of 12,000 bytes gives 100 * 3000 / 12000 = 25.
        if (progress instanceof DownloadProgress && ((DownloadProgress) progress).getTotalBytes() > 0)
        {
            DownloadProgress downloadProgress = (DownloadProgress) progress;
            json.put("progress", (int) (100 * downloadProgress.getBytesDownloaded() / downloadProgress.getTotalBytes()));
        }
        if (operation instanceof LoadPreview && ((LoadPreview) operation).getPreviewImagePath() != null)
            json.put("previewImagePath", ((LoadPreview) operation).getPreviewImagePath());

        Throwable throwable = operation.getThrowable();
        // A ViewerException reports its error code, any other throwable its toString() text.
        if (throwable instanceof ViewerException)
            json.put("error", ((ViewerException) throwable).getErrorCode().toString());
        else if (throwable != null)
            json.put("error", throwable.toString());
        return json;
    }
}
