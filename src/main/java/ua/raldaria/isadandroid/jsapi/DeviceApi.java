/*
 * Reports device identity, platform, purchasing availability and connectivity to JavaScript.
 * getInitJson sends a full snapshot once. The handler that onActivate registers on NetworkUtils'
 * network-changed signal then sends only networkType and isOnline each time the signal fires.
 */
package ua.raldaria.isadandroid.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.purchasing.PurchasingServiceFactory;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.NetworkType;
import ua.raldaria.isadandroid.utils.NetworkUtils;

@Singleton
public class DeviceApi extends JsApiService {

	DeviceUtils _deviceUtils = null;
	NetworkUtils _networkUtils = null;
	PurchasingServiceFactory _purchasingServiceFactory = null;

    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

    @Inject
    DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils, PurchasingServiceFactory purchasingServiceFactory) {
    	_deviceUtils = deviceUtils;
    	_networkUtils = networkUtils;
    	_purchasingServiceFactory = purchasingServiceFactory;
    }

	@Override
    public String getName() {
        return "deviceService";
    }

	@Override
    protected JSONObject getInitJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            JSONObject update = new JSONObject();
            json.put("path", getName());

            update.put("deviceId", _deviceUtils.getDeviceId());
            update.put("os", "Android " + Build.VERSION.RELEASE);
            update.put("deviceName", _deviceUtils.getDeviceName());
            // True exactly when the factory returns a purchasing service.
            update.put("isPurchasingEnabled", _purchasingServiceFactory.getPurchasingService() != null);
            update.put("isOnline", _networkUtils.isOnline());
            // The network type is derived from whatever NetworkInfo is current when the snapshot
            // is built.
            update.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
            // Carries the same value as deviceId.
            update.put("omnitureVisitorId", _deviceUtils.getDeviceId());

            json.put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
            json = null;
        }
        return json;
    }

	@Override
	public JSONObject onActivate() {
		_networkChangeHandler = new Signal.Handler<NetworkInfo>() {
			@Override
            public void onDispatch(final NetworkInfo info) {

                JSONObject json = new JSONObject();
                JSONObject updateJson = new JSONObject();
                // A null NetworkInfo counts as offline. For example, a null info gives networkType
                // UNKNOWN and isOnline false; the type is computed from info only when it is
                // connected.
                boolean isConnected = info != null && info.isConnected();

                try {
                	updateJson.put("networkType", isConnected ? NetworkType.getNetworkType(info).toString() : NetworkType.UNKNOWN.toString());
					updateJson.put("isOnline", isConnected);
					json.put("update", updateJson);
				} catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
				}

                // Change updates carry no path key, unlike the init snapshot.
                sendUpdate(json);
            }
		};

		_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

		return super.onActivate();
	}

}
