/*
 * The engine's native functions are not run: each call is only printed and added to calls.
 */
package com.emo_framework;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartazo.murderroom_hh.android.activity.Utility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's script: takes Utility's native calls, prints each and keeps it in calls
 * until the next start.
 */
@Implements(Utility.class)
public class ShadowUtility extends ShadowNativeActivity {
    public static final List<String> calls = new ArrayList<String>();

    private static void heard(String call) {
        System.out.println("script: " + call);
        calls.add(call);
    }

    @Implementation
    protected void callSQFunction(String param1, String param2, String param3, String param4) {
        heard("callSQFunction(" + param1 + "," + param2 + "," + param3 + "," + param4 + ")");
    }

    @Implementation
    protected void callback(String s1, String s2, String s3, String s4) {
        heard("callback(" + s1 + "," + s2 + "," + s3 + "," + s4 + ")");
    }

    @Implementation
    protected void UtilityRelease() {
        heard("UtilityRelease()");
    }

    @Implementation
    protected static void CallTapjoyCallback(int points) {
        heard("CallTapjoyCallback(" + points + ")");
    }
}
