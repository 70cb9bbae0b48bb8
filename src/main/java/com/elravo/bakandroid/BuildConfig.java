package com.elravo.bakandroid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
