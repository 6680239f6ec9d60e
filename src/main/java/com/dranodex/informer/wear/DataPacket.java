/*
 * Holds one received notification as public mutable fields that the activities read and write
 * directly, such as sender, message, time and an optional icon as raw image bytes. Most string
 * fields start as empty strings, so a default packet can be compared with sender.equals without a
 * null check.
 */
package com.dranodex.informer.wear;

public class DataPacket {
    public Long timestamp = null;
    public String packageName = new String();
    public String appName = "Informer";
    public String tag;
    public String time = new String();
    public String sender = new String();
    public String message = new String();
    public byte[] icon = null;
    public String extension;
    public byte[] image;
    public String debugText;
    public boolean displayed = false;
    public String key = new String();
    public byte[] audio = null;

    /**
     * Only this constructor sets debugText; the other two leave it null.
     */
    public DataPacket() {
        debugText = new String();
    }

    /**
     * Overwrites the field defaults with the arguments, so a null argument replaces the
     * empty-string default. icon, image and audio stay null and packageName stays empty.
     */
    public DataPacket(Long timestamp, String key, String appName, String time, String sender, String message) {
        this.timestamp = timestamp;
        this.key = key;
        this.appName = appName;
        this.time = time;
        this.sender = sender;
        this.message = message;
    }

    /**
     * Does the same as the six-argument constructor and also stores the icon bytes, which the list
     * adapter decodes with BitmapFactory.
     */
    public DataPacket(Long timestamp, String key, String appName, String time, String sender, String message, byte[] icon) {
        this.timestamp = timestamp;
        this.key = key;
        this.appName = appName;
        this.time = time;
        this.icon = icon;
        this.sender = sender;
        this.message = message;
    }
}
