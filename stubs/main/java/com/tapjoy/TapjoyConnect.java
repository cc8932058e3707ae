package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for the Tapjoy ad SDK (not served by any registry here): keeps the connection's user and
 * points balance, and prints what it is asked.
 */
public class TapjoyConnect {
    private static TapjoyConnect sInstance;

    private String mUserID;
    private int mPoints;

    public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
        System.out.println("TapjoyConnect.requestTapjoyConnect " + appID);
        sInstance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    public void setUserID(String userID) {
        mUserID = userID;
        System.out.println("TapjoyConnect.setUserID " + userID);
    }

    public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
        System.out.println("TapjoyConnect.setEarnedPointsNotifier");
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        System.out.println("TapjoyConnect.getTapPoints for " + mUserID);
        // Answers at once with a balance always 0; Tapjoy's SDK asks its server.
        notifier.getUpdatePoints("points", mPoints);
    }

    public void showOffersWithCurrencyID(String currencyID, boolean enableCurrencySelector) {
        System.out.println("TapjoyConnect.showOffersWithCurrencyID " + currencyID + " for " + mUserID);
    }
}
