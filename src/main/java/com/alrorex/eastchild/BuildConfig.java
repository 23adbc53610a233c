package com.alrorex.eastchild;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
