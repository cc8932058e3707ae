package com.flurry.android;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Flurry's AppCircle: opens the catalog by the intent name given to FlurryAgent.
 */
public class AppCircle {
    public void openCatalog(Context context, String hook) {
        System.out.println("AppCircle.openCatalog " + hook);
        context.startActivity(new Intent(FlurryAgent.sCatalogIntentName).putExtra("hook", hook));
    }
}
