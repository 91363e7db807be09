/*
 * Holds one purchase receipt from Google, Amazon or Samsung in a single immutable shape. Each
 * constructor reads its store's native receipt, sets the shared fields plus its own store's
 * fields, and fills the other stores' fields with null or false. toString turns a receipt back
 * into a store-specific string, with marketplace choosing the format. State maps Google's numeric
 * purchase state to an enum.
 */
package ua.raldaria.isadandroid.purchasing;

import android.os.Bundle;
import android.util.Base64;

import com.amazon.inapp.purchasing.Item;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;
import ua.raldaria.isadandroid.library.model.Marketplace;

public class Receipt {
    public final String productId;
    public final String purchaseToken;
    public final String userId;
    public final Product.Type type;
    public final Date subscriptionStartDate;
    public final Date subscriptionEndDate;
    public final Marketplace marketplace;

    // Google
    public final String googleOrderId;
    public final String googleSignature;
    public final String googlePackageName;
    public final Date googlePurchaseTime;
    public final State googlePurchaseState;
    public final String googlePayload;
    public final String googleOriginalJson;

    // Samsung
    public final String samsungDeviceId;
    public final String samsungPublisherId;
    public final String samsungProductId;
    public final boolean samsungIsTest;


    // Google
    public Receipt(final String signedData, final String signature) throws JSONException {
        marketplace = Marketplace.GOOGLE;
        googleOriginalJson = signedData;
        googleSignature = signature;
        // Malformed JSON throws JSONException here, but missing keys do not: optString gives an
        // empty string and optLong and optInt give 0. So a missing purchaseTime becomes the 1970
        // epoch and a missing purchaseState becomes PURCHASED.
        JSONObject jsonPurchaseInfo = new JSONObject(googleOriginalJson);
        productId = jsonPurchaseInfo.optString("productId");
        purchaseToken = jsonPurchaseInfo.optString("purchaseToken");
        googleOrderId = jsonPurchaseInfo.optString("orderId");
        googlePackageName = jsonPurchaseInfo.optString("packageName");
        googlePurchaseTime = new Date(jsonPurchaseInfo.optLong("purchaseTime"));
        // A purchaseState outside 0 to 2 makes fromInt throw IllegalArgumentException, which
        // escapes the constructor.
        googlePurchaseState = State.fromInt(jsonPurchaseInfo.optInt("purchaseState"));
        googlePayload = jsonPurchaseInfo.optString("developerPayload");

        userId = null;
        // Receipts built from Google data are recorded as single purchases with no subscription
        // dates.
        type = Product.Type.SINGLE;
        subscriptionStartDate = null;
        subscriptionEndDate = null;
        samsungDeviceId = null;
        samsungPublisherId = null;
        samsungProductId = null;
        samsungIsTest = false;
    }

    // Amazon
    public Receipt(com.amazon.inapp.purchasing.Receipt receipt, String userId) throws IllegalArgumentException {
        if (receipt == null) {
            throw new IllegalArgumentException("receipt should not be null");
        }
        marketplace = Marketplace.AMAZON;
        this.userId = userId;
        purchaseToken = receipt.getPurchaseToken();
        productId = receipt.getSku();
        // Only subscription items read a subscription period; every other item type is treated as
        // a single purchase.
        if (receipt.getItemType() == Item.ItemType.SUBSCRIPTION) {
            type = Product.Type.SUBSCRIPTION;
            subscriptionStartDate = receipt.getSubscriptionPeriod().getStartDate();
            subscriptionEndDate = receipt.getSubscriptionPeriod().getEndDate();
        } else {
            type = Product.Type.SINGLE;
            subscriptionStartDate = null;
            subscriptionEndDate = null;
        }
        googleOrderId = null;
        googleSignature = null;
        googlePackageName = null;
        googlePurchaseTime = null;
        googlePurchaseState = null;
        googlePayload = null;
        googleOriginalJson = null;
        samsungDeviceId = null;
        samsungPublisherId = null;
        samsungProductId = null;
        samsungIsTest = false;
    }

    // Samsung
    public Receipt(final Bundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("receipt should not be null");
        }
        marketplace = Marketplace.SAMSUNG;
        productId = bundle.getString("adobeProductId");
        purchaseToken = bundle.getString("purchaseId");
        userId = bundle.getString("userId");
        samsungDeviceId = bundle.getString("deviceId");
        samsungIsTest = bundle.getBoolean("isTest");
        samsungPublisherId = bundle.getString("publisherId");
        samsungProductId = bundle.getString("samsungProductId");
        // An orderType of 4 marks a subscription. Any other value becomes SINGLE, including a
        // missing key, which getInt reads as 0.
        if (bundle.getInt("orderType") == 4) {
            type = Product.Type.SUBSCRIPTION;
        } else { // 1 - SINGLE
            type = Product.Type.SINGLE;
        }

        subscriptionStartDate = null;
        subscriptionEndDate = null;
        googleOrderId = null;
        googleSignature = null;
        googlePackageName = null;
        googlePurchaseTime = null;
        googlePurchaseState = null;
        googlePayload = null;
        googleOriginalJson = null;
    }


    /**
     * Google output keeps the exact signed JSON and signature that the constructor took, Amazon
     * output keeps only the token and the user, and Samsung output re-encodes the bundle keys as
     * Base64 JSON. An unknown marketplace or an encoding failure yields an empty string rather
     * than an exception.
     */
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            if (marketplace == Marketplace.GOOGLE) {
                json.put("signedData", googleOriginalJson);
                json.put("signature", googleSignature);

                return json.toString();
            } else if (marketplace == Marketplace.AMAZON) {
                json.put("purchaseToken", purchaseToken);
                json.put("userId", userId);

                return json.toString();
            } else if (marketplace == Marketplace.SAMSUNG) {
                json.put("adobeProductId", productId);
                json.put("purchaseId", purchaseToken);
                json.put("userId", userId);
                // SINGLE is written as 1, so a Samsung order read with any type other than 4 comes
                // back as 1.
                json.put("orderType", type == Product.Type.SUBSCRIPTION ? 4 : 1);
                json.put("deviceId", samsungDeviceId);
                json.put("publisherId", samsungPublisherId);
                json.put("samsungProductId", samsungProductId);
                json.put("isTest", samsungIsTest);

                // Base64.DEFAULT wraps long output into lines, so the returned text may contain
                // newlines.
                return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.DEFAULT);
            }
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to JSON encode Receipt", e);
        } catch (UnsupportedEncodingException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to Base64 encode Receipt", e);
        }

        return "";
    }

    /**
     * Google purchase states with their numeric codes; toInt and fromInt convert in both
     * directions.
     */
    public enum State {
        PURCHASED(0),
        CANCELLED(1),
        REFUNDED(2);

        private final int _state;

        State(final int state) {
            _state = state;
        }

        public int toInt() {
            return _state;
        }

        /**
         * Linear scan of the three constants: for example, 2 gives REFUNDED and 3 reaches the
         * throw.
         */
        public static State fromInt(final int state) {
            for (State purchaseState : State.values()) {
                if (purchaseState.toInt() == state) {
                    return purchaseState;
                }
            }

            throw new IllegalArgumentException("Unknown purchase state");
        }
    }
}
