/*
 * Sends billing requests to the Market's billing binder and turns its answers into ResponseHandler
 * calls. Each public request method builds a BillingRequest subclass and calls runRequest. If
 * mService is bound, the request is sent at once on the caller's thread. Otherwise it is queued in
 * mPendingRequests, a bind is started, and onServiceConnected later drains the queue. A reply
 * yields a response code, which goes to the subclass's responseCodeReceived, and optional signed
 * order JSON, which ordersReceived splits into one ResponseHandler.purchaseResponse per order.
 * When the object is constructed directly rather than by the system, setContext must supply the
 * base context before any request, because getPackageName and bindService depend on it.
 */
package com.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import com.billing.Consts.PurchaseState;
import com.billing.Consts.ResponseCode;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends billing requests to the Market's billing service and hands its answers to ResponseHandler.
 */
public class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "BillingService";

    /** The Market's billing service, once bound. */
    private IMarketBillingService mService;

    /** Requests that wait for the Market to be bound. */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    /**
     * A request to the Market. It is sent at once when the Market is bound, else once it is.
     */
    abstract class BillingRequest {
        private final String mMethod;
        /**
         * The item type sent under ITEM_TYPE; null leaves the key out of the bundle.
         */
        protected final String mType;

        BillingRequest(String method, String type) {
            mMethod = method;
            mType = type;
        }

        /** Returns false when the Market can't be bound. */
        public boolean runRequest() {
            // Already bound: the request is sent synchronously and its answers are delivered
            // before this returns.
            if (mService != null) {
                runIfConnected();
                return true;
            }
            // bindService only starts binding, so true here means the request is queued, not sent.
            // If binding cannot start, the request is dropped and no response code is reported for
            // it.
            if (bindToMarketBillingService()) {
                mPendingRequests.add(this);
                return true;
            }
            return false;
        }

        void runIfConnected() {
            // This can happen while the queue drains: a RemoteException in one queued request
            // clears mService, so every later queued request gets RESULT_SERVICE_UNAVAILABLE.
            if (mService == null) {
                responseCodeReceived(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
                return;
            }
            try {
                Bundle response = mService.sendBillingRequest(makeRequestBundle());
                // The code is reported before the orders, so its posted callback runs ahead of the
                // purchase-state callbacks. A code outside the enum, for example 9, maps to
                // RESULT_ERROR through Consts.ResponseCode.valueOf.
                responseCodeReceived(ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
                ordersReceived(response.getString(Consts.INAPP_SIGNED_DATA));
            } catch (RemoteException e) {
                Log.w(TAG, "remote billing service crashed");
                // Dropping the binder makes the next runRequest bind again.
                mService = null;
                responseCodeReceived(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
            }
        }

        /**
         * Holds the keys every request shares; subclasses call this first and then add their own
         * keys.
         */
        protected Bundle makeRequestBundle() {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 2);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
            if (mType != null) {
                request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mType);
            }
            return request;
        }

        protected abstract void responseCodeReceived(ResponseCode responseCode);

        /**
         * A purchaseState outside the enum, for example 5, becomes CANCELED, so the item is
         * deleted from the database. A JSON error stops at the bad order, and the orders before it
         * are already recorded.
         */
        private void ordersReceived(String signedData) {
            if (signedData == null) {
                return;
            }
            try {
                JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    // The service itself is the Context that PurchaseDatabase opens with.
                    ResponseHandler.purchaseResponse(BillingService.this,
                            PurchaseState.valueOf(order.getInt("purchaseState")), order.getString("productId"),
                            order.getLong("purchaseTime"), order.optString("developerPayload", null));
                }
            } catch (JSONException e) {
                Log.e(TAG, "bad orders: " + signedData, e);
            }
        }
    }

    class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported(String type) {
            super(Consts.CHECK_BILLING_SUPPORTED, type);
        }

        @Override
        protected void responseCodeReceived(ResponseCode responseCode) {
            // Only RESULT_OK counts as supported; every other code reports false together with the
            // requested type.
            ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK, mType);
        }
    }

    public class RequestPurchase extends BillingRequest {
        /**
         * Public so that an observer can tell which product a response belongs to.
         */
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String itemId, String type, String developerPayload) {
            super(Consts.REQUEST_PURCHASE, type);
            mProductId = itemId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        protected Bundle makeRequestBundle() {
            Bundle request = super.makeRequestBundle();
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
            return request;
        }

        @Override
        protected void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        RestoreTransactions() {
            // A restore sends no item type.
            super(Consts.RESTORE_TRANSACTIONS, null);
        }

        @Override
        protected void responseCodeReceived(ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public void setContext(Context context) {
        attachBaseContext(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to this service; it only binds out to the Market.
        return null;
    }

    private boolean bindToMarketBillingService() {
        // The explicit package restricts the intent to the Market app.
        Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE_NAME);
        try {
            return bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "Security exception: " + e);
            return false;
        }
    }

    public boolean checkBillingSupported() {
        // A null type sends the request without an ITEM_TYPE key.
        return new CheckBillingSupported(null).runRequest();
    }

    public boolean checkBillingSupported(String type) {
        return new CheckBillingSupported(type).runRequest();
    }

    public boolean requestPurchase(String productId, String type, String developerPayload) {
        return new RequestPurchase(productId, type, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException when this connection was never bound,
            // and that case is ignored.
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // The Market was never bound.
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is stored before draining, so queued requests see it, and they run in the
        // order they were queued.
        mService = IMarketBillingService.Stub.asInterface(service);
        BillingRequest request;
        while ((request = mPendingRequests.poll()) != null) {
            request.runIfConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After this, the next request binds again through runRequest.
        mService = null;
    }
}
