/*
 * markActive overwrites lastActive with the current wall-clock time in milliseconds.
 */
package com.dranodex.informer.wear;

/**
 * Remembers when the notification service last had work: a notification posted or removed, or a
 * request from the watch.
 */
public class SessionTracker {

    private long lastActive;

    public void markActive() {
        lastActive = System.currentTimeMillis();
    }
}
