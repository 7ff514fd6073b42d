package com.pelnelio.oohaction;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
