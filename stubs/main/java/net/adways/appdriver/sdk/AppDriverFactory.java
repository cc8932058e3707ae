package net.adways.appdriver.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the AppDriver ad SDK (not served by any registry here): its promotion screen only
 * prints what it was opened with.
 */
public class AppDriverFactory {
    public static Class<? extends Activity> getPromotionClass(Context context) {
        return PromotionActivity.class;
    }

    public static class PromotionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            System.out.println("AppDriver promotion: MEDIA_ID " + getIntent().getIntExtra("MEDIA_ID", 0)
                    + ", IDENTIFIER " + getIntent().getStringExtra("IDENTIFIER"));
        }
    }
}
