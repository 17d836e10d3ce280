package com.fg.zw.plastiland.full;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
