/*
 * Tracks one incoming call at a time. setNumber and setCallerId also copy their values into
 * lastNumber and lastCallerId, which clear() leaves untouched. isPending is true from a setBundle
 * with a non-null bundle until clear().
 */
package model;

import android.os.Bundle;

/**
 * The incoming call that NotificationDispatcher is identifying: caller id and number from the
 * dialer's notifications, and the packet held back until the call notification goes away. The
 * last caller id and number stay after clear() for the missed-call notification that follows.
 */
public class SettingsStore {

    /**
     * Unknown values are empty strings rather than null, which hasLastCall and its equals call
     * rely on.
     */
    private String number = "";
    private String callerId = "";
    private String lastNumber = "";
    private String lastCallerId = "";
    private long timestamp;
    private NotificationHistory history;
    private Bundle bundle;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
        lastNumber = number;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
        lastCallerId = callerId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public NotificationHistory getHistory() {
        return history;
    }

    public void setHistory(NotificationHistory history) {
        this.history = history;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Pending means a held-back packet exists; timestamp and history do not count.
     */
    public boolean isPending() {
        return bundle != null;
    }

    public void clear() {
        number = "";
        callerId = "";
        timestamp = 0;
        history = null;
        bundle = null;
    }

    /**
     * Example: setNumber("123") then clear() leaves getNumber() empty but hasLastCall() true. A
     * later setNumber("") makes it false again.
     */
    public boolean hasLastCall() {
        return !lastNumber.equals("");
    }

    public String getLastNumber() {
        return lastNumber;
    }

    public String getLastCallerId() {
        return lastCallerId;
    }
}
