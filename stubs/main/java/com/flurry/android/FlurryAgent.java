/*
 * Prints each call instead of sending analytics to Flurry as the real SDK does.
 */
package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK (not served by any registry here): prints what it is asked.
 */
public final class FlurryAgent {
    private static final AppCircle sAppCircle = new AppCircle();
    static String sCatalogIntentName;

    public static void setCatalogIntentName(String name) {
        sCatalogIntentName = name;
        System.out.println("FlurryAgent.setCatalogIntentName " + name);
    }

    public static void enableAppCircle() {
        System.out.println("FlurryAgent.enableAppCircle");
    }

    public static void setUserId(String userId) {
        System.out.println("FlurryAgent.setUserId " + userId);
    }

    public static void onStartSession(Context context, String apiKey) {
        System.out.println("FlurryAgent.onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        System.out.println("FlurryAgent.onEndSession");
    }

    public static AppCircle getAppCircle() {
        return sAppCircle;
    }
}
