/*
 * Exposes the user's sign-in state and token to JavaScript, and lets script ask for the sign-in
 * screen. getInitJson and the two signal handlers registered in onActivate all build their payload
 * through getUpdateJson. getUpdateJson reads the token and user name only when the provider is an
 * EntitlementService. Change updates are pushed only after onActivate has registered the handlers;
 * before that, only the initial state from getInitJson is built. call acts on displaySignIn alone.
 */
package ua.raldaria.isadandroid.jsapi;

import android.app.Activity;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.LibraryActivity;
import ua.raldaria.isadandroid.MainApplication;
import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.entitlement.EntitlementService;
import ua.raldaria.isadandroid.signal.Signal;

@Singleton
public class AuthenticationApi extends JsApiService {

    /**
     * Both handlers stay null until onActivate creates them.
     */
    private Signal.Handler<Boolean> _authenticationChangedHandler = null;
    private Signal.Handler<String> _tokenChangedHandler = null;
    private AuthenticationProvider _authenticationProvider = null;

    @Inject
    AuthenticationApi(AuthenticationProvider authProvider) {
    	_authenticationProvider = authProvider;
    }

    @Override
    public String getName() {
        return "authenticationService";
    }

    @Override
    public JSONObject onActivate() {
        // Pushes each authentication change with a null path, so the payload carries
        // isUserAuthenticated, userName and token but no path key.
        _authenticationChangedHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean isAuthenticated) {
                try {
                    sendUpdate(getUpdateJson(null, isAuthenticated));
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

        // The token signal exists only on EntitlementService; other providers push authentication
        // changes only.
        if (_authenticationProvider instanceof EntitlementService) {
            _tokenChangedHandler = new Signal.Handler<String>() {
                @Override
                public void onDispatch(String token) {
                    try {
                        sendUpdate(getTokenUpdateJson(null));
                    } catch (JSONException e) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }
                }
            };
            ((EntitlementService)_authenticationProvider).getTokenChangedSignal().add(_tokenChangedHandler);
        }

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            // The init payload is the only one built with a path, here getName.
            json = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");
            // Any other method name is ignored without a log. The sign-in screen opens only when
            // the user is not authenticated and the current activity is a LibraryActivity.
            if (method.equals("displaySignIn")) {
                if (!_authenticationProvider.isAuthenticated()) {
                    final Activity currentActivity = MainApplication.getCurrentActivity();
                    if (currentActivity instanceof LibraryActivity) {
                        // Posted with runOnUiThread because Android views may only be touched on
                        // the UI thread.
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((LibraryActivity)currentActivity).showAuthentication();                            
                            }
                        });
                    }
                }
            }
        }
        catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private JSONObject getTokenUpdateJson(String path)
                                         throws JSONException {
        return getUpdateJson(path, null);
    }

    /**
     * Builds {"path":..., "update":{...}}. isUserAuthenticated and userName appear only when
     * isAuthenticated is non-null, and a null userName or token becomes "". For example, with
     * isAuthenticated true, user "reader" and a null token, update is
     * {"isUserAuthenticated":true,"userName":"reader","token":""}.
     */
    private JSONObject getUpdateJson(String path, Boolean isAuthenticated)
                                    throws JSONException {
        JSONObject authenticationServiceJson = new JSONObject();
        JSONObject update = new JSONObject();

        String userName = null;
        String token = null;
        if (_authenticationProvider instanceof EntitlementService) {
            EntitlementService entitlementService = (EntitlementService)_authenticationProvider;
            token = entitlementService.getToken();
            userName = entitlementService.getUserName();
        }

        // org.json removes the key when put is given a null value, so a null path leaves no path
        // key at all.
        authenticationServiceJson.put("path", path);
        if (isAuthenticated != null) {
            update.put("isUserAuthenticated", isAuthenticated);
            update.put("userName", userName == null ? "" : userName);
        }
        update.put("token", token == null ? "" : token);
        authenticationServiceJson.put("update", update);
        return authenticationServiceJson;
    }
}
