package com.selnonix.starWarz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
