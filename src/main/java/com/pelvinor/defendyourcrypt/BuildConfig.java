package com.pelvinor.defendyourcrypt;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
