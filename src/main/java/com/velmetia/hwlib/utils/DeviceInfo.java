/*
 * Keeps a random UUID in the hwlib preferences as the device's uuid. Each getInstance call makes a
 * new object, but all of them read the same stored value. init stores a UUID only when none is
 * saved, and getUuid returns "" until it has run.
 */
package com.velmetia.hwlib.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Description: 设备uuid，首次生成后保存
 *
 */
public class DeviceInfo {
    private static final String UUID_KEY = "uuid";
    private final PreferencesHelper prefs;

    private DeviceInfo(Context context) {
        prefs = PreferencesHelper.getInstance(context);
    }

    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo(context);
    }

    public void init() {
        if (getUuid().isEmpty()) {
            prefs.putString(UUID_KEY, UUID.randomUUID().toString());
        }
    }

    public String getUuid() {
        return prefs.getString(UUID_KEY, "");
    }
}
