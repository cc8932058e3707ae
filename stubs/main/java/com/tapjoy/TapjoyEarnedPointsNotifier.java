package com.tapjoy;

/** Stand-in for the Tapjoy SDK's notifier of earned points. */
public interface TapjoyEarnedPointsNotifier {
    void earnedTapPoints(int amount);
}
