package com.telvovex.dxs;

public final class BuildConfig {

    public static final boolean DEBUG = true;
}
