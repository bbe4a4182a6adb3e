/*
 * Backs KeyValueStorage with Android SharedPreferences, where each getter's default turns a
 * missing key into false, 0 or null.
 */
package com.lorderex.app3856ei.cache;

import android.content.SharedPreferences;

public class KeyValueStorageImpl implements KeyValueStorage {

    private final SharedPreferences preferences;

    public KeyValueStorageImpl(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read straight after a put already sees the new value; the same holds for the other
        // puts.
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    @Override
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
