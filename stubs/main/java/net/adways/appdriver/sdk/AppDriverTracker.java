package net.adways.appdriver.sdk;

import android.content.Context;

/** Stand-in for the AppDriver SDK's install tracker: prints what it is asked. */
public class AppDriverTracker {
    public static void requestAppDriver(Context context, int siteId, String mediaKey, int mode) {
        System.out.println("AppDriverTracker.requestAppDriver " + siteId + " " + mediaKey + " " + mode);
    }
}
