package com.teldelia.ble.taiya2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
