/*
 * Two entry points: one for plain messages and one for caught exceptions.
 */
package com.lorderex.app3856ei.common.remote.logger;

/**
 * Sends log lines and exceptions off the device.
 */
public interface RemoteLogger {

    void log(String message);

    void logException(Exception exception);
}
