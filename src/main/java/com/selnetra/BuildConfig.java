package com.selnetra;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
