/*
 * Shared constant values: intent extra keys, request and permission codes, caps for the diagnostic
 * lists kept by DataStore, widget direction option strings, platform refresh settings, and a small
 * record type for stored notifications.
 */
package com.torvonia.data.util;

public class Constants {

    public static final boolean SHOW_WHATSNEW_ACTIVITY = true;
    public static final String EXTRA_FAVOURITE_ID = "extra_favourite_id";
    public static final int REQUEST_GET_START = 8919;
    public static final int PERMISSION_ID_STORAGE = 42;

    /**
     * DataStore uses these three caps to bound its lists: errors at 100, received notifications at
     * 30, and each of the push success and push failure lists at 30.
     */
    public static final int DIAGNOSTICS_ERROR_LIMIT = 100;
    public static final int DIAGNOSTICS_NOTIFICATIONS_LIMIT = 30;
    public static final int DIAGNOSTICS_REGISTER_TIMES_LIMIT = 30;

    public static final String EXTRA_FAVOURITE = "extra_favourite";
    public static final String EXTRA_FAVOURITE_DELETE = "extra_favourite_delete";
    public static final String EXTRA_FAVOURITES_RESULT = "extra_favourites_result";
    public static final int REQUEST_NEW_FAV = 1989;
    public static final String SOUTHERN_CROSS_STATION = "Melbourne, Southern Cross";

//    Widget option constants.
    public static final String WIDGET_CONFIG_TYPE_ORIGINAL = "up";
    public static final String WIDGET_CONFIG_TYPE_OPPOSITE = "down";
    public static final String WIDGET_CONFIG_TYPE_BOTH = "both";
    public static final String WIDGET_CONFIG_TYPE_NONE = "none";
    public static final int PLATFORM_UPDATE_INTERVAL = 45000;
    public static final int PLATFORM_UPDATE_THRESHOLD = 25;

    /**
     * DataStore stores these records in a JSON array through Gson, which reads and writes them by
     * their public field names, date and message.
     */
    public static class NotificationData {
        public String date;
        public String message;
        public NotificationData(String date, String message) {
            this.date = date;
            this.message = message;
        }
    }
}
