package com.telnorix.saymeet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
