package com.dornenor.client.postbank;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
