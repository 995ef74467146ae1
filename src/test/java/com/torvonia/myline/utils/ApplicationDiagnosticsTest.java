/*
 * Checks the diagnostics report from start to finish. Stops are cached, two favourites are stored
 * (one with notifications on, one off), and a received notification and an error are logged.
 * createDiagnosticsFile is then asked for the report, and its callback hands back both the text
 * and the file it wrote. The test checks the text section by section and checks that the file
 * holds exactly that text. The expected favourite lines carry stop codes such as BAT and SSS,
 * which the favourites themselves never set.
 */
package com.torvonia.myline.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pushwoosh.Pushwoosh;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.Until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

/** The diagnostics report: push token, tags of notifying favourites only, favourites with stop codes, notifications and the error log. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationDiagnosticsTest {
    @Test
    public void reportHoldsPushTagsFavouritesNotificationsAndLogsAndIsWrittenToItsFile() throws Exception {
        AppHost.prepare();
        Application app = Application.get(RuntimeEnvironment.getApplication());
        // getAllStops delivers its stops asynchronously. The poll below waits until line names
        // exist, which shows the callback has cached the stops.
        app.getStopRepository().getAllStops(stops -> app.getStopRepository().cacheStops(stops));
        Until.until(() -> !app.getStopRepository().getAllLineNames().isEmpty());
        FavouriteEntity notifying = favourite("BAL", "Ballarat", "Melbourne, Southern Cross", true, "Mon", "7am to 9am");
        FavouriteEntity silent = favourite("GEE", "Geelong", "Melbourne, Southern Cross", false, "Tue", "5pm to 7pm");
        // Both inserts run on a worker thread with blockingGet, and get() on the future waits for
        // them before the report is built.
        Executors.newSingleThreadExecutor().submit(() -> {
            app.getFavouriteRepository().addFavourite(notifying).blockingGet();
            return app.getFavouriteRepository().addFavourite(silent).blockingGet();
        }).get();
        app.getDataStore().addReceivedNotification("01-Jun-2030 08:00:00 AM", "Works this weekend");
        app.getDataStore().saveError("Web Service Error: [404] Bad Response. http://127.0.0.1/x");

        // One-element arrays are used because a lambda may only capture effectively final locals,
        // but it can write into an array.
        String[] report = new String[1];
        File[] written = new File[1];
        app.createDiagnosticsFile((text, file) -> {
            report[0] = text;
            written[0] = file;
        });
        Until.until(() -> report[0] != null);

        String text = report[0];
        assertTrue(text, text.contains("Push Token: " + Pushwoosh.getInstance().getPushToken() + "\nHW ID: " + Pushwoosh.getInstance().getHwid()));
        // The tag must end in up_mon_07:00-09:00_pw: "up" comes from setServiceUp(true), the day
        // is lower-cased, and 7am to 9am becomes a 24-hour range. The \w+ leaves the part after
        // ballarat_ unchecked, and the silent Geelong favourite must add no tag at all.
        assertTrue(text, text.matches("(?s).*Saved tags: \n    ballarat_\\w+_up_mon_07:00-09:00_pw\n\n.*"));
        assertFalse(text, text.contains("geelong_"));
        assertTrue(text, text.contains("    Ballarat : Ballarat(BAT) -> Melbourne, Southern Cross(SSS) on Mon at 7am to 9am\n"));
        assertTrue(text, text.contains("    Geelong : Geelong(GEL) -> Melbourne, Southern Cross(SSS) on Tue at 5pm to 7pm\n"));
        assertTrue(text, text.contains("Received Notifications: \n    01-Jun-2030 08:00:00 AM : Works this weekend\n"));
        // The [^\n]* allows any prefix before the logged message on the error's line.
        assertTrue(text, text.matches("(?s).*-- Diagnostics Log -+\n\n[^\n]* Web Service Error: \\[404\\] Bad Response\\. http://127\\.0\\.0\\.1/x\n.*"));
        assertEquals(new File(app.getExternalFilesDir(null), "vline-support.log"), written[0]);
        // The file is read as UTF-8 and compared whole, so it must hold exactly the callback's
        // text, with nothing added.
        assertEquals(text, new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8));
    }

    private static FavouriteEntity favourite(String line, String origin, String destination, boolean notify, String day, String time) {
        FavouriteEntity favourite = new FavouriteEntity();
        favourite.setLineCode(line);
        favourite.setOrigin(origin);
        favourite.setDestination(destination);
        favourite.setServiceUp(true);
        favourite.setReceiveNotification(notify);
        favourite.setDays(Arrays.asList(day));
        favourite.setTimes(Arrays.asList(time));
        return favourite;
    }
}
