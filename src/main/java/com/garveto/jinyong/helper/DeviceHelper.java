/*
 * Reads the id from the private "device" preferences. On the first call it creates a random UUID
 * and stores it before returning it, so later calls and later launches get the same value.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's id for the backend (device_uuid) and the download key: a random UUID made once and
 * kept in the app's preferences.
 */
public class DeviceHelper {

    private final SharedPreferences preferences;

    public DeviceHelper(Context context) {
        preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
    }

    public String getDeviceUUID(Context context) {
        String uuid = preferences.getString("deviceUUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is saved before it is returned; clearing the
            // app's data makes a new one.
            preferences.edit().putString("deviceUUID", uuid).commit();
        }
        return uuid;
    }
}
