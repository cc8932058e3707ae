package com.emo_framework;

import android.app.NativeActivity;
import android.util.Log;

/**
 * Stand-in for the emo-framework engine's activity (the engine's native code is not rebuilt):
 * only the members that Utility uses.
 */
public class EmoActivity extends NativeActivity {
    public void callback(String s1, String s2, String s3, String s4) {
    }

    public void LOGI(String message) {
        Log.i("EmoActivity", message);
    }
}
