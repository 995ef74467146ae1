/*
 * Checks how favourites with notifications on become push tags under the services key. The first
 * test stores favourites, launches the app, waits for the tags and then looks for them in the
 * diagnostics report. The other two tests call setupPwTags directly: one checks the day-by-slot
 * pairing, the other checks that an empty list clears the tags. services() reads the current set
 * back through getTags.
 */
package com.torvonia.myline.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pushwoosh.Pushwoosh;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.data.source.stop.StopEntity;
import com.torvonia.myline.R;
import com.torvonia.myline.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/** A8: push tags from the favourites with notifications on, and the rules they are built by. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void favouritesWithNotificationsOnBecomePushTagsThatTheDiagnosticsReportReadsBack() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        Application app = Application.get(context);
        app.setGettingStartedShown();
        app.setWhatsNewShown();
        // A single-thread executor keeps the inserts off the main thread and in order, and get()
        // waits for each one.
        ExecutorService db = Executors.newSingleThreadExecutor();
        db.submit(() -> app.getFavouriteRepository().addFavourite(favourite("BAL", "Ballarat", "Melbourne, Southern Cross", true, asList("Mon", "Fri"), asList("7am to 9am"))).blockingGet()).get();
        // This favourite has notifications off and null days and times, so it must add no tag.
        db.submit(() -> app.getFavouriteRepository().addFavourite(favourite("BAL", "Melbourne, Southern Cross", "Ballarat", false, null, null)).blockingGet()).get();

        AppHost host = new AppHost();
        host.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // setServiceUp is never called here, and the expected tags say dn, where the diagnostics
        // test, which sets it true, expects up. Mon and Fri each pair with the one slot, giving
        // two tags.
        Set<String> tags = new HashSet<>(asList("ballarat_bat_dn_mon_07:00-09:00_pw", "ballarat_bat_dn_fri_07:00-09:00_pw"));
        // Tags arrive at their own pace after launch. The host therefore settles one second at a
        // time until the set matches or 30 seconds pass, and the assertion that follows reports
        // any mismatch.
        for (long end = System.currentTimeMillis() + 30000; !tags.equals(services()) && System.currentTimeMillis() < end; ) host.settle(1000);
        assertEquals(tags, services());

        AtomicReference<String> report = new AtomicReference<>();
        app.createDiagnosticsFile((text, file) -> report.set(text));
        // The loop runs up to 200 rounds of idling the main looper and sleeping 50 ms, about 10
        // seconds in all, waiting for the report callback.
        for (int i = 0; i < 200 && report.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Only the text from the Pushwoosh async data section onward is searched. Each tag must
        // sit on its own line, indented eight spaces.
        String pushwoosh = report.get().substring(report.get().indexOf("Pushwoosh async data:"));
        for (String tag : tags) assertTrue(pushwoosh, pushwoosh.contains("        " + tag + "\n"));
    }

    @Test
    public void tagsPairEveryDayWithEveryTimeSlotOfTheFavouritesWithNotificationsOn() throws Exception {
        AppHost.prepare();
        Application app = Application.get(RuntimeEnvironment.getApplication());
        // Only Ballarat and Geelong are cached, and their codes BAT and GEL are the ones expected
        // inside the tags.
        app.getStopRepository().cacheStops(asList(new StopEntity("BAT", "Ballarat", "Station", -37.5587, 143.8597, "Ballarat"),
                new StopEntity("GEL", "Geelong", "Station", -38.1446, 144.3548, "Geelong")));
        List<String> slots = asList(app.getResources().getStringArray(R.array.times_full)); // what the time picker offers
        app.setupPwTags(asList(favourite("BAL", "Ballarat", "Melbourne, Southern Cross", true, asList("Mon"), slots),
                favourite("GEE", "Geelong", "Melbourne, Southern Cross", true, asList("Sat", "Sun"), asList("11pm to 1am")),
                favourite("GEE", "Geelong", "Melbourne, Southern Cross", false, asList("Tue"), asList("1am to 3am"))));
        Set<String> tags = services();
        // The count of 14 is every times_full slot for Monday on Ballarat (12, as the count
        // implies) plus Sat and Sun at 11pm to 1am on Geelong. The Geelong favourite with
        // notifications off adds none. The 11pm to 1am slot becomes 23:00-01:00 and keeps its
        // start day.
        assertEquals(14, tags.size());
        assertTrue(tags.toString(), tags.containsAll(asList("ballarat_bat_dn_mon_01:00-03:00_pw", "ballarat_bat_dn_mon_11:00-13:00_pw",
                "ballarat_bat_dn_mon_23:00-01:00_pw", "geelong_gel_dn_sat_23:00-01:00_pw", "geelong_gel_dn_sun_23:00-01:00_pw")));
    }

    @Test
    public void deletingTheLastFavouriteRemovesItsTags() throws Exception {
        AppHost.prepare();
        Application app = Application.get(RuntimeEnvironment.getApplication());
        app.setupPwTags(asList(favourite("BAL", "Ballarat", "Melbourne, Southern Cross", true, asList("Mon"), asList("7am to 9am"))));
        assertEquals(1, services().size());
        // The emptied list must clear the services tag, not leave the previous tags in place.
        app.setupPwTags(Collections.emptyList()); // what the Next 5 screen sends once its last favourite is deleted
        assertTrue(services().isEmpty());
    }

    private static FavouriteEntity favourite(String lineCode, String origin, String destination, boolean notify, List<String> days, List<String> times) {
        FavouriteEntity favourite = new FavouriteEntity();
        favourite.setLineCode(lineCode);
        favourite.setOrigin(origin);
        favourite.setDestination(destination);
        favourite.setReceiveNotification(notify);
        favourite.setDays(days);
        favourite.setTimes(times);
        return favourite;
    }

    /** The "services" tag the Pushwoosh stand-in keeps. */
    private static Set<String> services() {
        List<Set<String>> tags = new ArrayList<>();
        Pushwoosh.getInstance().getTags(result -> {
            List<String> services = result.getData().getList("services");
            tags.add(services == null ? Collections.emptySet() : new HashSet<>(services));
        });
        // The main looper is idled so that a callback delivered through it has run before
        // tags.get(0). That call throws if no result arrived, and a missing services list counts
        // as an empty set.
        shadowOf(Looper.getMainLooper()).idle();
        return tags.get(0);
    }
}
