package com.tapjoy;

/** Stand-in for the Tapjoy SDK's log switch. */
public class TapjoyLog {
    public static void enableLogging(boolean enable) {
        System.out.println("TapjoyLog.enableLogging " + enable);
    }
}
