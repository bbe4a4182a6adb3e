/*
 * Creates the app-wide services once when the process starts and exposes each one through a
 * getter. A single key-value store backed by the private "prefs" preferences file is built first.
 * The upgrade manager, the last-URL repository and the review manager all share it, so all three
 * read and write the same file. Every getter returns null until onCreate has run.
 */
package com.lorderex.app3856ei;

import android.app.Application;
import android.content.Context;

import com.lorderex.app3856ei.cache.KeyValueStorage;
import com.lorderex.app3856ei.cache.KeyValueStorageImpl;
import com.lorderex.app3856ei.cache.LastUrlRepository;
import com.lorderex.app3856ei.cache.LastUrlRepositoryImpl;
import com.lorderex.app3856ei.common.AppReviewManager;
import com.lorderex.app3856ei.common.AppUpgradeManager;
import com.lorderex.app3856ei.common.remote.logger.RemoteLogger;
import com.lorderex.app3856ei.common.remote.logger.RemoteLoggerImpl;
import com.lorderex.app3856ei.fcm.NotificationsController;

public class App extends Application {


    private KeyValueStorage keyValueStorage;
    private LastUrlRepository lastUrlRepository;
    private NotificationsController notificationsController;
    private RemoteLogger remoteLogger;
    private AppUpgradeManager appUpgradeManager;
    private AppReviewManager appReviewManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // The store has to exist before the three services that take it are constructed, because
        // building it later would pass them null.
        keyValueStorage = new KeyValueStorageImpl(
                getSharedPreferences("prefs", Context.MODE_PRIVATE)
        );
        appUpgradeManager = new AppUpgradeManager(this, keyValueStorage);
        remoteLogger = new RemoteLoggerImpl(this);

        lastUrlRepository = new LastUrlRepositoryImpl(keyValueStorage);
        // The notification controller and the remote logger receive only this Context and do not
        // share the store.
        notificationsController = new NotificationsController(this);
        appReviewManager = new AppReviewManager(this, keyValueStorage);
    }

    public LastUrlRepository getLastUrlRepository() {
        return lastUrlRepository;
    }

    public NotificationsController getNotificationsController() {
        return notificationsController;
    }

    public AppReviewManager getAppReviewManager() {
        return appReviewManager;
    }

    public KeyValueStorage getKeyValueStorage() {
        return keyValueStorage;
    }

    public RemoteLogger getRemoteLogger() {
        return remoteLogger;
    }

    public AppUpgradeManager getAppUpgradeManager() {
        return appUpgradeManager;
    }

}
