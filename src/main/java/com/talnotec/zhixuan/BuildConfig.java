package com.talnotec.zhixuan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
