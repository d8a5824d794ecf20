package com.weldelio.bussiness;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
