package com.zalvavex.ram2.longyuan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
