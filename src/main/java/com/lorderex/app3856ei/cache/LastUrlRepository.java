/*
 * Reads and stores a single URL string used as the page to reopen.
 */
package com.lorderex.app3856ei.cache;

/**
 * The URL of the last page that loaded without an error, reopened on the next start.
 */
public interface LastUrlRepository {

    String getLastUrl();

    void saveLastUrl(String url);
}
