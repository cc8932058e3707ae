package com.tapjoy;

/** Stand-in for the Tapjoy SDK's notifier of awarded points. */
public interface TapjoyAwardPointsNotifier {
    void getAwardPointsResponse(String currencyName, int pointTotal);

    void getAwardPointsResponseFailed(String error);
}
