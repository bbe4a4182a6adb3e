/*
 * Typed reads and writes of booleans, longs and strings by key, so callers never depend on the
 * storage behind them.
 */
package com.lorderex.app3856ei.cache;

/**
 * Small typed key-value store. A missing key reads as false, 0 or null.
 */
public interface KeyValueStorage {

    boolean getBoolean(String key);

    void putBoolean(String key, boolean value);

    long getLong(String key);

    void putLong(String key, long value);

    String getString(String key);

    void putString(String key, String value);
}
