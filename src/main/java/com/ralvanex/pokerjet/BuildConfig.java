package com.ralvanex.pokerjet;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
