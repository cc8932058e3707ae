package jp.co.gartazo.murderroom_hh.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
