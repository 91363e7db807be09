/*
 * Talks to the entitlement server over HTTP. Sign-in stores the returned token and user name in
 * private shared preferences, sign-out removes them, and getDefaultParams sends that token as the
 * ticket on every later request. request makes the call and keeps the body only for a successful
 * status, and checkResponse maps failing statuses to EntitlementException codes. authenticate
 * handles 401 and 403 itself first, so a refused sign-in returns false instead of throwing. Token
 * reads and writes are synchronized on the instance, and the token and authentication signals are
 * dispatched after the lock is released.
 */
package ua.raldaria.isadandroid.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.ViewerExceptionCode;
import ua.raldaria.isadandroid.auth.AuthenticationProvider;
import ua.raldaria.isadandroid.configuration.SettingsService;
import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.entitlement.exceptions.EntitlementException;
import ua.raldaria.isadandroid.purchasing.Receipt;
import ua.raldaria.isadandroid.signal.Signal;
import ua.raldaria.isadandroid.signal.SignalFactory;
import ua.raldaria.isadandroid.utils.DeviceUtils;
import ua.raldaria.isadandroid.utils.HttpUtils;
import ua.raldaria.isadandroid.utils.SharedPreferencesFactory;
import ua.raldaria.isadandroid.utils.UriUtils;

/**
 * Client of the entitlement server (setting Endpoints/EntitlementService): signs the reader in and
 * out, lists the account's entitlements and registers store receipts. It is the app's
 * AuthenticationProvider. The ticket (token) it gets at sign-in is kept in shared preferences,
 * so the reader stays signed in across starts.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {

	/**
	 * Supplies the EntitlementService endpoint origin and the AccountId.
	 */
	@Inject SettingsService _settingsService;
	@Inject HttpUtils _httpUtils;
	@Inject DeviceUtils _deviceUtils;

	/**
	 * Holds "token" and "userName"; isAuthenticated depends only on whether a token is stored.
	 */
	private final SharedPreferences _preferences;
	private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
	private final SignalFactory.SignalImpl<String> _tokenChangedSignal;

	@Inject
	public EntitlementService(SignalFactory signalFactory, SharedPreferencesFactory sharedPreferencesFactory) {
		// Opened once here; every later token read and write goes through this one preferences
		// file.
		_preferences = sharedPreferencesFactory.getSharedPreferences("EntitlementService", Context.MODE_PRIVATE);
		_authenticationChangedSignal = signalFactory.createSignal();
		_tokenChangedSignal = signalFactory.createSignal();
	}

	/**
	 * Returns false when the server refuses the credentials; throws a temporary
	 * EntitlementException when it cannot be asked.
	 */
	@Override
	public boolean authenticate(String authId, String password, String deviceName) throws Exception {
		// The default params include any ticket still stored from an earlier sign-in.
		List<NameValuePair> params = getDefaultParams();
		params.add(new BasicNameValuePair("authId", authId));
		params.add(new BasicNameValuePair("password", password));
		if (!Strings.isNullOrEmpty(deviceName)) {
			params.add(new BasicNameValuePair("deviceName", deviceName));
		}

		final Response response = request("signIn", params, "POST");
		// Checked before checkResponse, so a refused sign-in is a plain false instead of an
		// INVALID_TICKET or INVALID_PURCHASE exception.
		if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED || response.code == HttpURLConnection.HTTP_FORBIDDEN) {
			DpsLog.i(DpsLogCategory.AUTHENTICATION, "Sign in refused for %s", authId);
			return false;
		}
		// Other failing statuses throw here: 404 as NOT_FOUND, anything else as a temporary
		// SERVICE_UNAVAILABLE.
		checkResponse(response);

		try {
			final JSONObject json = new JSONObject(response.body);
			// Token and user name are committed together under the lock, so the synchronized
			// getters never see one without the other.
			synchronized (this) {
				// userName falls back to authId when the server sends none; a missing "token"
				// throws before anything is written.
				_preferences.edit().putString("token", json.getString("token"))
						.putString("userName", json.optString("userName", authId)).commit();
			}
		} catch (JSONException e) {
			throw new EntitlementException(ViewerExceptionCode.PARSE_ERROR, "Unreadable sign in response", e, true);
		}

		// Dispatched after the commit and outside the lock, so a listener that calls getToken sees
		// the new value; the token signal fires before the authentication one.
		_tokenChangedSignal.dispatch(getToken());
		_authenticationChangedSignal.dispatch(true);
		return true;
	}

	@Override
	public boolean isAuthenticated() {
		// Reads the stored token, so a sign-in lasts across starts until logout.
		return getToken() != null;
	}

	/**
	 * Forgets the ticket; the entitlements it brought go with it at the next query.
	 */
	@Override
	public void logout() {
		final boolean wasAuthenticated;
		// The check and the removal share one lock, so the signals below fire only when a token
		// was actually removed.
		synchronized (this) {
			wasAuthenticated = isAuthenticated();
			_preferences.edit().remove("token").remove("userName").commit();
		}
		// Nothing is dispatched when already signed out, so repeated logouts are silent.
		if (wasAuthenticated) {
			_tokenChangedSignal.dispatch(null);
			_authenticationChangedSignal.dispatch(false);
		}
	}

	@Override
	public Signal<Boolean> getAuthenticationChangedSignal() {
		return _authenticationChangedSignal;
	}

	public Signal<String> getTokenChangedSignal() {
		return _tokenChangedSignal;
	}

	public synchronized String getToken() {
		return _preferences.getString("token", null);
	}

	public synchronized String getUserName() {
		return _preferences.getString("userName", null);
	}

	/**
	 * All entitlements of the signed-in account (none when signed out).
	 */
	public List<Entitlement> getEntitlements() throws EntitlementException {
		return getEntitlements(null);
	}

	/**
	 * The entitlements of the signed-in account for the given products, or for all products when
	 * productIds is null.
	 */
	public List<Entitlement> getEntitlements(List<String> productIds) throws EntitlementException {
		List<NameValuePair> params = getDefaultParams();
		// Each id becomes its own productId parameter; an empty list adds none and so asks for all
		// products, like null.
		if (productIds != null) {
			for (String productId : productIds) {
				params.add(new BasicNameValuePair("productId", productId));
			}
		}

		final Response response = request("entitlements", params, "GET");
		checkResponse(response);

		final List<Entitlement> entitlements = new ArrayList<Entitlement>();
		try {
			// A missing "entitlements" array fails the parse; an absent field in an entry becomes
			// null.
			final JSONArray array = new JSONObject(response.body).getJSONArray("entitlements");
			for (int i = 0; i < array.length(); i++) {
				final JSONObject json = array.getJSONObject(i);
				final Entitlement entitlement = new Entitlement();
				entitlement.productId = json.optString("productId", null);
				entitlement.type = json.optString("type", null);
				entitlement.subscriberId = json.optString("subscriberId", null);
				entitlement.subscriberType = json.optString("subscriberType", null);
				entitlements.add(entitlement);
			}
		} catch (JSONException e) {
			// Not temporary, unlike network failures and unknown server statuses.
			throw new EntitlementException(ViewerExceptionCode.PARSE_ERROR, "Unreadable entitlements response", e, false);
		}
		return entitlements;
	}

	/**
	 * Asks the server to verify a store receipt for one folio; a refusal throws with
	 * INVALID_PURCHASE (or NOT_FOUND for an unknown folio).
	 */
	public void registerReceipt(String folioId, Receipt receipt) throws EntitlementException {
		List<NameValuePair> params = getReceiptParams(receipt);
		// The folioId is added after the receipt params, so the server knows which folio the
		// receipt covers.
		params.add(new BasicNameValuePair("folioId", folioId));
		checkResponse(request("registerReceipt", params, "POST"));
	}

	public void registerSubscriptionReceipt(Receipt receipt) throws EntitlementException {
		// Same endpoint as registerReceipt, but without a folioId.
		checkResponse(request("registerReceipt", getReceiptParams(receipt), "POST"));
	}

	private List<NameValuePair> getReceiptParams(Receipt receipt) {
		List<NameValuePair> params = getDefaultParams();
		params.add(new BasicNameValuePair("productId", receipt.productId));
		// The receipt travels as its toString text, and the marketplace as its string form.
		params.add(new BasicNameValuePair("receipt", receipt.toString()));
		params.add(new BasicNameValuePair("marketplace", String.valueOf(receipt.marketplace)));
		return params;
	}

	private List<NameValuePair> getDefaultParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));
		params.add(new BasicNameValuePair("deviceId", _deviceUtils.getDeviceId()));
		// Read through the synchronized getter, so a concurrent sign-in or logout is seen either
		// fully or not at all.
		final String token = getToken();
		if (token != null) {
			params.add(new BasicNameValuePair("ticket", token));
		}
		return params;
	}

	/**
	 * The body stays null unless the status is successful.
	 */
	private static class Response {
		int code;
		String body;
	}

	/**
	 * GET sends the parameters in the query string, POST in the body. A network failure throws a
	 * temporary NETWORK_UNAVAILABLE.
	 */
	private Response request(String method, List<NameValuePair> params, String httpMethod) throws EntitlementException {
		final String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/EntitlementService"), "entitlement/" + method);
		HttpURLConnection connection = null;
		try {
			// POST passes the parameters as a form body, GET as query parameters.
			connection = "POST".equals(httpMethod)
					? _httpUtils.createConnection(url, null, params, "POST")
					: _httpUtils.createConnection(url, params);
			if (connection == null) {
				// Turned into an IOException, so a missing connection reports as
				// NETWORK_UNAVAILABLE like any I/O failure.
				throw new IOException("No connection to " + url);
			}
			final Response response = new Response();
			response.code = connection.getResponseCode();
			if (HttpUtils.isHttpSuccessful(response.code)) {
				// Read only for success, because failing statuses carry no body this class uses.
				response.body = CharStreams.toString(new InputStreamReader(connection.getInputStream(), Charsets.UTF_8));
			}
			return response;
		} catch (IOException e) {
			throw new EntitlementException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Entitlement server unreachable: " + url, e, true);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Maps a failing status to a code. Only 401, 403 and 404 have their own codes, and anything
	 * else, e.g. 500, becomes a temporary SERVICE_UNAVAILABLE.
	 */
	private void checkResponse(Response response) throws EntitlementException {
		if (HttpUtils.isHttpSuccessful(response.code)) {
			return;
		}
		switch (response.code) {
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			throw new EntitlementException(ViewerExceptionCode.INVALID_TICKET, "Ticket refused");
		case HttpURLConnection.HTTP_FORBIDDEN:
			throw new EntitlementException(ViewerExceptionCode.INVALID_PURCHASE, "Receipt refused");
		case HttpURLConnection.HTTP_NOT_FOUND:
			throw new EntitlementException(ViewerExceptionCode.NOT_FOUND, "Not found");
		default:
			throw new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, "Entitlement server answered " + response.code, null, true);
		}
	}
}
