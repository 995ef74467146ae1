/*
 * Typed access to one private SharedPreferences file named "DEFAULT". It holds one-shot flags for
 * migration, update, what's new and getting started, which read false until set. It also reads
 * legacy favourites stored under indexed keys, keeps capped newest-first diagnostic lists as Gson
 * JSON arrays, keeps a CSV set of read service-alert IDs, and stores the time-format preference.
 * Every list write is a read-modify-write of the whole value, committed with apply().
 */
package com.torvonia.data.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valrarix.utilities.DateUtils;
import com.valrarix.utilities.LineUtils;
import com.torvonia.data.source.favourite.FavouriteEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class DataStore {

    /**
     * Every key below lives in this single file, so clear() removes all of them together.
     */
    private static final String SP_DEFAULT = "DEFAULT";

    /**
     * Legacy favourite keys join this prefix, a field prefix and the favourite index; for example
     * "FAV_" + "ORIGIN_" + 2 gives "FAV_ORIGIN_2".
     */
    private static final String KEY_FAVOURITE_LINE = "FAV_";
    private static final String KEY_FAVOURITE_LINE_LINE = "LINE_";
    private static final String KEY_FAVOURITE_LINE_ORIGIN = "ORIGIN_";
    private static final String KEY_FAVOURITE_LINE_DESTINATION = "DESTINATION_";
    private static final String KEY_FAVOURITE_LINE_DAYS = "DAYS_";
    private static final String KEY_FAVOURITE_LINE_TIMES = "TIMES_";
    private static final String KEY_FAVOURITE_LINE_WIDGET_CONFIG = "WIDGET_CONFIG_";
    private static final String KEY_FAVOURITE_LINE_UP = "UP_";
    private static final String KEY_FAVOURITE_LINE_NEXT5 = "NEXT5_";
    private static final String KEY_FAVOURITE_LINE_NEXT5_EXPIRES = "NEXT5EXPIRES_";
    private static final String KEY_FAVOURITE_LINE_NEXT5_ORIGIN = "ORIGIN_";
    private static final String KEY_FAVOURITE_LINE_NEXT5_DESTINATION = "DESTINATION_";
    private static final String KEY_STOPCODE = "STOPCODE_";
    private static final String KEY_NUM_FAVOURITE_LINES = "NUM_FAVS";
    private static final String KEY_MIGRATED = "IS_MIGRATED";
    private static final String KEY_APP_VERSIONCODE = "SAVED_APP_VERSIONCODE";

    private static final String KEY_TIME_FORMAT_24H = "TIME_FORMAT_24H";
    private static final String KEY_RECEIVED_NOTIFICATIONS = "KEY_RECEIVED_NOTIFICATIONS";
    private static final String KEY_LAST_PUSHREGISTER_SUCCESS = "KEY_PUSH_SUCCESSES";
    private static final String KEY_LAST_PUSHREGISTER_FAIL = "KEY_PUSH_FAILS";
    private static final String KEY_SERVICE_ALERT_MESSAGES = "SERVICE_ALERT_MESSAGES";
    private static final String KEY_UPDATED = "IS_UPDATED";
    private static final String KEY_WHATS_NEW = "WHATS_NEW_SHOWN";
    private static final String KEY_INTRO_DIALOG = "SHOW_INTRO_DIALOG";
    private static final String KEY_GETTING_STARTED = "GETTING_STARTED_SHOWN";
    private static final String KEY_DISRUPTION_READ = "DISRUPTION_READ";
    private static final String KEY_LOCATIONS = "LOCATIONS";
    private static final String KEY_PUSHWOOSH_TAGS = "PUSHWOOSH_TAGS";
    private static final String KEY_ERROR = "KEY_ERROR";

    private SharedPreferences sp;

    public DataStore(Context context) {
        sp = context.getSharedPreferences(SP_DEFAULT, Context.MODE_PRIVATE);
    }

    /**
     * After this, isNewInstall() returns true again, because both the updated flag and the
     * getting-started flag read false once removed.
     */
    public void clear(){
        sp.edit().clear().apply();
    }

    public boolean isMigrated(){
        return sp.getBoolean(KEY_MIGRATED, false);
    }

    public void setMigrated(){
        sp.edit()
                .putBoolean(KEY_MIGRATED, true)
                .apply();
    }

    private boolean isUpdatedFromPreviousVersion() {
        return sp.getBoolean(KEY_UPDATED, false);
    }

    public void setUpdatedFromPreviousVersion(){
        sp.edit().putBoolean(KEY_UPDATED, true).apply();
    }

    /**
     * Once setMigrated() has run, this reports no legacy favourites, even though the stored count
     * itself is never removed.
     */
    public int getNumberFavouriteLines() {
        if (isMigrated()) return 0;
        return sp.getInt(KEY_NUM_FAVOURITE_LINES, 0);
    }

    /**
     * Each field is read from its indexed key, and a missing key yields null. Notifications are
     * switched on only when both days and times are non-empty. For example, days "Mon,Tue" and
     * times "07:15" give days [Mon, Tue], times [07:15] and receiveNotification true. If either is
     * missing, days and times are left unset.
     */
    public FavouriteEntity getFavouriteForMigration(final int favNum) {

        String line = sp.getString(KEY_FAVOURITE_LINE + KEY_FAVOURITE_LINE_LINE + favNum, null);
        String origin = sp.getString(KEY_FAVOURITE_LINE + KEY_FAVOURITE_LINE_ORIGIN + favNum, null);
        String destination = sp.getString(KEY_FAVOURITE_LINE + KEY_FAVOURITE_LINE_DESTINATION + favNum, null);
        String daysRaw = sp.getString(KEY_FAVOURITE_LINE + KEY_FAVOURITE_LINE_DAYS + favNum, null);
        String timesRaw = sp.getString(KEY_FAVOURITE_LINE + KEY_FAVOURITE_LINE_TIMES + favNum, null);

        FavouriteEntity fav = new FavouriteEntity();
        fav.setLineCode(LineUtils.lineNameToCode(line));
        fav.setOrigin(origin);
        fav.setDestination(destination);

        if (daysRaw != null && !daysRaw.isEmpty() && timesRaw != null && !timesRaw.isEmpty()) {
            fav.setReceiveNotification(true);
            // String.split drops trailing empty strings but keeps inner ones, so "Mon,,Tue" yields
            // three entries and "Mon," yields one.
            String[] days = daysRaw.split(",");
            // The result is copied into an ArrayList because Arrays.asList returns a fixed-size
            // list.
            fav.setDays(new ArrayList<>(Arrays.asList(days)));
            String[] times = timesRaw.split(",");
            fav.setTimes(new ArrayList<>(Arrays.asList(times)));
        } else {
            fav.setReceiveNotification(false);
        }

        return fav;
    }

    /**
     * Newest first: each entry is inserted at index 0, and the last (oldest) is removed first once
     * DIAGNOSTICS_REGISTER_TIMES_LIMIT (30) are held.
     */
    @SuppressWarnings("unused")
    public void saveLastPushSuccess(String success) {
        ArrayList<String> successes = getLastPushSucessDates();
        if (successes.size() >= Constants.DIAGNOSTICS_REGISTER_TIMES_LIMIT) {
            successes.remove(successes.size() - 1);
        }
        successes.add(0, success);

        // The entire list is written back as a single JSON array string under one key.
        sp.edit().putString(KEY_LAST_PUSHREGISTER_SUCCESS, new Gson().toJson(successes)).apply();
    }

    /**
     * A missing key defaults to "[]", which gives an empty list. A stored value that is not a JSON
     * string array makes Gson throw.
     */
    public ArrayList<String> getLastPushSucessDates() {
        String json = sp.getString(KEY_LAST_PUSHREGISTER_SUCCESS, "[]");
        ArrayList<String> col = deserializeArrayList(json, String[].class);
        if (col == null) {
            col = new ArrayList<>();
        }
        return col;
    }

    @SuppressWarnings("unused")
    public void saveLastPushFail(String failed) {
        // Same newest-first trimming as saveLastPushSuccess, kept under its own key with the same
        // cap of 30.
        ArrayList<String> failedDates = getLastPushFailDates();
        if (failedDates.size() >= Constants.DIAGNOSTICS_REGISTER_TIMES_LIMIT) {
            failedDates.remove(failedDates.size() - 1);
        }
        failedDates.add(0, failed);

        sp.edit().putString(KEY_LAST_PUSHREGISTER_FAIL, new Gson().toJson(failedDates)).apply();
    }

    public ArrayList<String> getLastPushFailDates() {
        String json = sp.getString(KEY_LAST_PUSHREGISTER_FAIL, "[]");
        ArrayList<String> col = deserializeArrayList(json, String[].class);
        if (col == null) {
            col = new ArrayList<>();
        }
        return col;
    }

    /**
     * Same newest-first trimming as the push dates, applied to NotificationData records, at
     * DIAGNOSTICS_NOTIFICATIONS_LIMIT (30).
     */
    public void addReceivedNotification(String when, String message) {
        ArrayList<Constants.NotificationData> messages = getReceivedNotifications();
        if (messages.size() >= Constants.DIAGNOSTICS_NOTIFICATIONS_LIMIT) {
            messages.remove(messages.size() - 1);
        }
        // The time is kept exactly as the caller passed it and is never parsed.
        messages.add(0, new Constants.NotificationData(when, message));

        sp.edit().putString(KEY_RECEIVED_NOTIFICATIONS, new Gson().toJson(messages)).apply();
        Timber.e("notification stored: %s", message);
    }

    /**
     * Gson rebuilds each record from the fields date and message, so renaming those fields would
     * leave previously stored records with null values.
     */
    public ArrayList<Constants.NotificationData> getReceivedNotifications() {
        String json = sp.getString(KEY_RECEIVED_NOTIFICATIONS, "[]");
        ArrayList<Constants.NotificationData> col = deserializeArrayList(json, Constants.NotificationData[].class);
        if (col == null) {
            col = new ArrayList<>();
        }
        return col;
    }

    /**
     * This is true only when neither the updated flag nor the getting-started flag is set; after
     * setGettingStartedShown() it is false.
     */
    public boolean isNewInstall() {
        return !isUpdatedFromPreviousVersion() && !hasGettingStartedShown();
    }

    private boolean hasGettingStartedShown() {
        return sp.getBoolean(KEY_GETTING_STARTED, false);
    }

    public void setGettingStartedShown() {
        sp.edit().putBoolean(KEY_GETTING_STARTED, true).apply();
    }

    public boolean hasWhatsNewShown() {
        return sp.getBoolean(KEY_WHATS_NEW, false);
    }

    public void setWhatsNewShown() {
        sp.edit().putBoolean(KEY_WHATS_NEW, true).apply();
    }

    public void saveError(String error) {

        ArrayList<String> errors = getErrors();

        if (errors.size() >= Constants.DIAGNOSTICS_ERROR_LIMIT) errors.remove(errors.size() - 1);
        // The current time, formatted with the pattern "dd-MMM-yyyy hh:mm:ss a", is prefixed to
        // the message with a space. The list keeps at most 100 entries, newest at index 0.
        errors.add(0, DateUtils.ToString(new Date(), "dd-MMM-yyyy hh:mm:ss a") + " " + error);
        sp.edit().putString(KEY_ERROR, new Gson().toJson(errors)).apply();

        Timber.e("Error saved: %s", error);
    }

    /**
     * Entries come back newest first because saveError inserts at index 0. A missing key gives an
     * empty list.
     */
    public ArrayList<String> getErrors() {
        String json = sp.getString(KEY_ERROR, "[]");
        return deserializeArrayList(json, String[].class);
    }


    /**
     * Retrieve IDs of all service alert messages that have been read by the user.
     *
     * @return List of IDs as an ArrayList.
     */
    public List<Integer> getAllServiceMessageIds() {
        List<Integer> allIds = new ArrayList<>();
        // saveServiceMessageRead writes a trailing comma, for example "3,7,". split drops the
        // trailing empty token, so this parses to [3, 7].
        String raw = sp.getString(KEY_SERVICE_ALERT_MESSAGES, "");
        if (raw.isEmpty()) {
            return new ArrayList<>();
        }
        // Convert csv string of IDs to the integers they represent.
        // Invalid IDs are ignored.
        for (String id : raw.split(",")) {
            try {
                allIds.add(Integer.parseInt(id));
            } catch (NumberFormatException e) {
            }
        }
        return allIds;
    }

    /**
     * The ID is added only if absent, and the whole CSV is then rewritten. With "3,7," stored, ID
     * 7 leaves it unchanged and ID 9 gives "3,7,9,".
     */
    public void saveServiceMessageRead(int messageId) {
        ArrayList<Integer> allIds = new ArrayList<>(getAllServiceMessageIds());
        // messageId is autoboxed to an Integer here, so contains compares by value.
        if (!allIds.contains(messageId)) allIds.add(messageId);

        StringBuilder serialised = new StringBuilder();
        for (int id : allIds) {
            serialised.append(id);
            serialised.append(",");
        }
        sp.edit().putString(KEY_SERVICE_ALERT_MESSAGES, serialised.toString()).apply();
    }

    public void set24HourTimeFormat(boolean is24) {
        sp.edit().putBoolean(KEY_TIME_FORMAT_24H, is24).apply();
    }

    /**
     * When the preference was never set, this defaults to true, meaning the 24-hour format.
     */
    public boolean is24HourTimeFormat() {
        return sp.getBoolean(KEY_TIME_FORMAT_24H, true);
    }

    /***** Helpers *****/

    private <T> ArrayList<T> deserializeArrayList(String json, Class<T[]> arrayClass) {
        T[] data = new Gson().fromJson(json, arrayClass);
        return new ArrayList<>(Arrays.asList(data));
    }
}
