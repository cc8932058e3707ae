/*
 * Static bridge from BillingService to a single registered PurchaseObserver. Every delivery method
 * does nothing for the observer when none is registered, so answers that arrive then are lost,
 * although purchaseResponse still records the order. The class lock serializes registration with
 * delivery.
 */
package com.billing;

import android.content.Context;

import com.billing.BillingService.RequestPurchase;
import com.billing.BillingService.RestoreTransactions;
import com.billing.Consts.PurchaseState;
import com.billing.Consts.ResponseCode;

/**
 * Hands the answers of the Market from BillingService to the registered PurchaseObserver.
 */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        // Replaces any earlier observer.
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        // Only the current observer is cleared, so a late unregister from an older observer leaves
        // a newer one in place.
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    public static synchronized void checkBillingSupportedResponse(boolean supported, String type) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postBillingSupported(supported, type);
        }
    }

    public static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
        }
    }

    public static synchronized void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
        }
    }

    /**
     * Records the new state of an order in the database, then tells the observer.
     */
    public static void purchaseResponse(Context context, PurchaseState purchaseState, String productId,
            long purchaseTime, String developerPayload) {
        // The order is written and the database closed before the lock, so ownership is recorded
        // even when no observer is registered. A fresh connection is opened for each order.
        PurchaseDatabase db = new PurchaseDatabase(context);
        int quantity = db.updatePurchase(productId, purchaseState);
        db.close();
        synchronized (ResponseHandler.class) {
            if (sPurchaseObserver != null) {
                sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity,
                        purchaseTime, developerPayload);
            }
        }
    }
}
