package com.obdavex.summitplus.app;

/**
 * 开发调试版本信息类
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
