/*
 * Keeps the last URL under one fixed key in KeyValueStorage; getLastUrl returns null until
 * saveLastUrl has stored a value.
 */
package com.lorderex.app3856ei.cache;

public class LastUrlRepositoryImpl implements LastUrlRepository {

    private static final String KEY_LAST_URL = "last-url";

    private final KeyValueStorage keyValueStorage;

    public LastUrlRepositoryImpl(KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
    }

    @Override
    public String getLastUrl() {
        return keyValueStorage.getString(KEY_LAST_URL);
    }

    @Override
    public void saveLastUrl(String url) {
        keyValueStorage.putString(KEY_LAST_URL, url);
    }
}
