/*
 * Answers billing requests with no user and no payment screen: a purchase succeeds only when
 * acceptPayment is set, and owned items come back from a restore.
 */
package com.android.vending.billing;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.billing.Consts;
import com.billing.Consts.PurchaseState;
import com.billing.Consts.ResponseCode;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Stand-in for the Market's (Google Play's) billing service, which is not rebuilt. It answers unpaid:
 * a purchase is cancelled unless a test's own call has set acceptPayment; a paid item is remembered
 * as owned, and a restore returns the owned items.
 */
public class Market extends IMarketBillingService.Stub {
    public boolean acceptPayment;
    private final Set<String> mOwned = new LinkedHashSet<String>();

    /** Registers a new Market for the billing service's bind intent. */
    public static Market register() {
        Market market = new Market();
        Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE_NAME);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(Consts.MARKET_PACKAGE_NAME, "Market"), market);
        return market;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString(Consts.BILLING_REQUEST_METHOD);
        String type = request.getString(Consts.BILLING_REQUEST_ITEM_TYPE, Consts.ITEM_TYPE_INAPP);
        String item = request.getString(Consts.BILLING_REQUEST_ITEM_ID);
        ResponseCode code = ResponseCode.RESULT_OK;
        Set<String> orders = null;
        if (!type.equals(Consts.ITEM_TYPE_INAPP)) {
            code = ResponseCode.RESULT_BILLING_UNAVAILABLE;
        } else if (method.equals(Consts.REQUEST_PURCHASE)) {
            if (acceptPayment) {
                mOwned.add(item);
                orders = Collections.singleton(item);
            } else {
                code = ResponseCode.RESULT_USER_CANCELED;
            }
        } else if (method.equals(Consts.RESTORE_TRANSACTIONS)) {
            orders = mOwned;
        }
        System.out.println("Market: " + method + " " + type + (item == null ? "" : " " + item) + " -> " + code);
        Bundle response = new Bundle();
        response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, code.ordinal());
        if (orders != null) {
            // Orders come back unsigned in the response itself, whereas Google Play's billing
            // service delivers purchase data later, with a signature.
            response.putString(Consts.INAPP_SIGNED_DATA, signedData(orders));
        }
        return response;
    }

    private static String signedData(Set<String> items) {
        try {
            JSONArray orders = new JSONArray();
            for (String item : items) {
                orders.put(new JSONObject().put("productId", item)
                        .put("purchaseState", PurchaseState.PURCHASED.ordinal())
                        .put("purchaseTime", System.currentTimeMillis()));
            }
            return new JSONObject().put("orders", orders).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
