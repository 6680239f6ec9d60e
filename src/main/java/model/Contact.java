/*
 * Plain mutable holder of one contact's or app's watch settings behind getters and setters. The
 * constructor sets only the name and the history and instant flags, and every other field starts
 * at its default.
 */
package model;

/**
 * A sender or an app with its own watch settings. MobileApp keeps the lists of both and stores
 * them with Gson under CONTACTS_PREF and APPS_PREF, so the field names are the stored JSON names.
 */
public class Contact {

    private String name;
    private String packageName;
    private long timestamp;
    /**
     * New items get sound knock and vibration Default until set. packageName stays null and
     * timestamp 0 until their setters run.
     */
    private String sound = "knock";
    private String vibration = "Default";
    private boolean history;
    private boolean instant;

    public Contact(String name, boolean history, boolean instant) {
        this.name = name;
        this.history = history;
        this.instant = instant;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same value as getName.
     */
    public String getTitle() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getVibration() {
        return vibration;
    }

    public void setVibration(String vibration) {
        this.vibration = vibration;
    }

    public boolean isHistoryEnabled() {
        return history;
    }

    public void setHistoryEnabled(boolean history) {
        this.history = history;
    }

    public boolean isInstant() {
        return instant;
    }

    public void setInstant(boolean instant) {
        this.instant = instant;
    }
}
