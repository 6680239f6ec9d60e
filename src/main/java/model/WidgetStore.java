/*
 * Public mutable fields that are written directly and read by InformerWidget.statusText, which
 * prints each one after its label.
 */
package model;

/**
 * Status of each source the dispatcher reads, "OK" or "FAILED" ("" until first checked), for the
 * home screen widget.
 */
public class WidgetStore {
    public String notificationListener = "";
    public String gbWhatsApp = "";
    public String storagePermission = "";
    public String audio = "";
    public String whatsAppVideo = "";
    public String telegramMedia = "";
    public String telegramVideo = "";
    public String images = "";
}
