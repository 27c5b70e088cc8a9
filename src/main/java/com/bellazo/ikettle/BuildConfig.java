package com.bellazo.ikettle;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
