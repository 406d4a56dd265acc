/*
 * Each factory method returns a new logger bound to one fixed tag. Its methods write to
 * android.util.Log at debug, info or error level under that tag, so output can be filtered by
 * area.
 */
package com.velmetia.hwlib.utils;

import android.util.Log;

/**
 * Description: 日志，每个logger有自己的tag
 *
 */
public class MyLogger {
    private final String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    public static MyLogger getActivationLogger() {
        return new MyLogger("Activation");
    }

    public static MyLogger getNetLogger() {
        return new MyLogger("LicenseApi");
    }

    public static MyLogger getDefault() {
        return new MyLogger("hwlib");
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void info(String msg) {
        Log.i(tag, msg);
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }
}
