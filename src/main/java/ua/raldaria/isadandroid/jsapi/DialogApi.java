/*
 * Shows a native alert dialog for each showDialog request from the JS application and answers with
 * the index of the button the user pressed. call checks the method name, then posts a runnable to
 * the UI thread that builds the dialog from the request's title, message and button labels. Every
 * button listener and the cancel listener capture the request's callbackId, and sendButtonIndex
 * wraps that id with the index into the update sent back. getInitJson only names the service under
 * "path".
 */
package ua.raldaria.isadandroid.jsapi;

import android.app.AlertDialog;
import android.content.DialogInterface;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.utils.AlertUtils;
import ua.raldaria.isadandroid.utils.concurrent.ThreadUtils;

/**
 * Exposed to JavaScript as "dialogService"; shows native dialogs for the JS application and
 * answers with the button the user chose.
 */
@Singleton
public class DialogApi
    extends JsApiService
{
    private final AlertUtils _alertUtils;
    private final ThreadUtils _threadUtils;

    @Inject
    DialogApi(AlertUtils alertUtils, ThreadUtils threadUtils)
    {
        _alertUtils = alertUtils;
        _threadUtils = threadUtils;
    }

    @Override
    public String getName()
    {
        return "dialogService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        // A JSON failure is logged and null is returned rather than a half-built object.
        JSONObject json = null;
        try
        {
            json = new JSONObject();
            json.put("path", getName());
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    /**
     * Handles data {"method": "showDialog", "callbackId", "title", "message", "buttons": [up to
     * three labels]}. The reply {callbackId, buttonIndex} gives the index of the chosen label, or
     * -1 when the dialog is cancelled.
     */
    @Override
    protected void call(JsApiAction action)
    {
        final JSONObject data = action.data;
        // optString yields an empty string for a missing key, so a request without a method is
        // rejected here too.
        if (!data.optString("method").equals("showDialog"))
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            return;
        }

        // The dialog must be built and shown on the UI thread; the request's data is read inside
        // the runnable, after this call has returned.
        _threadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = _alertUtils.createAlertBuilder();
                // Without a builder no dialog is shown and no reply is sent for this callbackId.
                if (builder == null)
                    return;

                final String callbackId = data.optString("callbackId");
                builder.setTitle(data.optString("title", null));
                builder.setMessage(data.optString("message", null));
                // Back or a touch outside cancels the dialog and replies -1; a button click
                // dismisses it without calling this listener, so one dialog never answers with
                // both.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        sendButtonIndex(callbackId, -1);
                    }
                });

                JSONArray buttons = data.optJSONArray("buttons");
                // At most three labels are used, one per dialog button slot, and a missing array
                // gives no buttons; with five labels, indexes 0 to 2 are shown and 3 and 4 are
                // ignored.
                for (int i = 0, n = buttons != null ? Math.min(buttons.length(), 3) : 0; i < n; ++i)
                {
                    final int index = i;
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            sendButtonIndex(callbackId, index);
                        }
                    };
                    // Label 0 becomes the positive button, 1 the negative and 2 the neutral; the
                    // reply carries this array index, not the which value Android passes to
                    // onClick.
                    if (i == 0)
                        builder.setPositiveButton(buttons.optString(i), listener);
                    else if (i == 1)
                        builder.setNegativeButton(buttons.optString(i), listener);
                    else
                        builder.setNeutralButton(buttons.optString(i), listener);
                }
                builder.show();
            }
        });
    }

    private void sendButtonIndex(String callbackId, int buttonIndex)
    {
        try
        {
            JSONObject update = new JSONObject();
            update.put("callbackId", callbackId);
            update.put("buttonIndex", buttonIndex);
            sendUpdate(new JSONObject().put("update", update));
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }
}
