package com.billing;

/**
 * Names and codes of the Market's in-app billing service.
 */
public class Consts {
    /** The response codes of the Market's billing service. */
    public enum ResponseCode {
        /**
         * valueOf(int) maps the Market's integer code by position, so RESULT_OK is 0 and
         * RESULT_ERROR 6; keep this order.
         */
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            // Codes outside 0 to 6, such as -1 or 7, are reported as RESULT_ERROR.
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    /** The states of an order. */
    public enum PurchaseState {
        /**
         * Positions are the Market's purchaseState: 0 PURCHASED, 1 CANCELED, 2 REFUNDED.
         */
        PURCHASED,
        CANCELED,
        REFUNDED;

        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                // An unknown state counts as CANCELED, so the item is treated as not owned.
                return CANCELED;
            }
            return values[index];
        }
    }

    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE_NAME = "com.android.vending";

    // The methods of a billing request
    public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

    // The keys of a billing request and its response
    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    /** The orders of a response, as JSON: {"orders":[{"productId", "purchaseState", "purchaseTime", "developerPayload"}]} */
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    public static final String ITEM_TYPE_INAPP = "inapp";
}
