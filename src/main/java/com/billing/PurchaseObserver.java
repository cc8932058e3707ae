/*
 * Receives Market answers as abstract callbacks. ResponseHandler calls the package-private post
 * methods on whatever thread the billing reply arrives on. Each post method wraps its callback in
 * a Runnable and posts it to the Handler, so subclass callbacks run later on that handler's looper
 * thread, in the order they were posted.
 */
package com.billing;

import android.app.Activity;
import android.os.Handler;

import com.billing.BillingService.RequestPurchase;
import com.billing.BillingService.RestoreTransactions;
import com.billing.Consts.PurchaseState;
import com.billing.Consts.ResponseCode;

/**
 * Receives the answers of the Market. Its callbacks run on the thread of the Handler it was made with.
 */
public abstract class PurchaseObserver {
    /**
     * The looper of this handler decides the thread the callbacks run on.
     */
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported, String type);

    /**
     * quantity comes from PurchaseDatabase.updatePurchase: 1 while owned, 0 once canceled or
     * refunded.
     */
    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

    void postBillingSupported(final boolean supported, final String type) {
        // The final parameters are captured by the Runnable, which runs after this method has
        // returned.
        mHandler.post(new Runnable() {
            public void run() {
                onBillingSupported(supported, type);
            }
        });
    }

    void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
            }
        });
    }

    void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    void postRestoreTransactionsResponse(final RestoreTransactions request, final ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}
