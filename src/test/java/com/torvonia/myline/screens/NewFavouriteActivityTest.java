/*
 * Drives the whole favourite form through the in-process `AppHost`. The test launches the app with
 * the onboarding screens marked seen, opens the add form from the Next 5 screen, and trips each
 * empty-field and same-station check. It then saves a favourite plus its offered return service,
 * renames one and deletes the other. Helpers find views on `host.current()` or on the latest
 * dialog, and each step settles the host before the next. The stored results are checked through
 * Room on a worker thread and through the push service's "services" tag list.
 */
package com.torvonia.myline.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pushwoosh.Pushwoosh;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.myline.R;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.utils.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * A6: from the Next 5 screen a favourite is added with its return service, edited and deleted; the checks on
 * empty fields show their messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp") // the times list shows all its rows
public class NewFavouriteActivityTest {
    /**
     * Set once the app is launched; every view helper reads the current activity from it.
     */
    private AppHost host;

    @Test
    public void addsAFavouriteWithItsReturnServiceThenEditsAndDeletes() throws Exception {
        // Prepares the host before the application object is read, so the flags set next apply to
        // the launch.
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        Application app = Application.get(context);
        // Marking both onboarding screens as shown lets the launcher land on the Next 5 screen
        // instead of the tutorial.
        app.setGettingStartedShown();
        app.setWhatsNewShown();
        host = new AppHost();
        host.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // The add button only appears once the screen has loaded, which can take several settle
        // rounds.
        settleUntil(shown -> shown.contains("next5_btn_add_trip"));

        click(R.id.next5_btn_add_trip);
        host.settle(2000);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the line picker opens 300 ms after the form
        ListView lines = ShadowDialog.getLatestDialog().findViewById(R.id.select_line_lst_lines);
        assertEquals("Ballarat", lines.getAdapter().getItem(0));
        // Picks the first line, which the assertion above pins to Ballarat.
        lines.performItemClick(null, 0, 0);
        // Saving before any station is picked must raise the missing-stations toast.
        click(R.id.save_button);
        assertEquals("Please select origin and destination station before saving.", ShadowToast.getTextOfLatestToast());
        pickStation(R.id.from_container, "Ballarat");
        // Both ends set to Ballarat trigger the different-stations toast on the next save.
        pickStation(R.id.to_container, "Ballarat");
        click(R.id.save_button);
        assertEquals("Please select different origin and destination.", ShadowToast.getTextOfLatestToast());
        pickStation(R.id.to_container, "Melbourne, Southern Cross");
        // The widget switch starts on by default; notifications are turned on here so the
        // days-and-times rule applies.
        assertTrue(((Switch) find(R.id.widget_switch)).isChecked());
        ((Switch) find(R.id.notification_switch)).setChecked(true);
        click(R.id.save_button);
        // With notifications on and no days or times chosen, saving shows this prompt instead of
        // saving.
        assertTrue(dialogText(android.R.id.message).startsWith("To receive push notifications, please select your travelling days and times."));
        choose(R.id.days_container, R.id.select_days_lst_days, "Mon", "Fri");
        choose(R.id.time_container, R.id.select_times_lst_times, "7am to 9am");
        ViewGroup days = (ViewGroup) find(R.id.days_list);
        assertTrue(days.getChildAt(1).getLeft() > days.getChildAt(0).getRight()); // the day chips share a row

        // This save passes every check, so the form offers to create the reverse trip.
        click(R.id.save_button);
        assertEquals("Would you like to create the return service from Melbourne, Southern Cross to Ballarat?", dialogText(android.R.id.message));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting the offer refills the form with the stations swapped; the days and times
        // carried over are then edited.
        assertEquals("Melbourne, Southern Cross", text(R.id.origin));
        ((ViewGroup) find(R.id.days_list)).getChildAt(1).performClick(); // the return trip is not on Fridays
        choose(R.id.time_container, R.id.select_times_lst_times, "5pm to 7pm");
        click(R.id.save_button);
        // A missing id extra in the result marks the saved favourite as new rather than edited.
        assertFalse(shadowOf(host.current()).getResultIntent().hasExtra("extra_favourite_id")); // new ones have no stored id
        host.back();
        settleUntil(shown -> shown.contains("journey_dep_time"));
        // The two favourites are keyed by origin, so their save order does not matter.
        Map<String, FavouriteEntity> saved = favourites(app);
        assertEquals(2, saved.size());
        // Neither favourite has a label yet, and each keeps its own days and time band.
        assertFavourite(saved.get("Ballarat"), null, "Ballarat", "BAT", "Melbourne, Southern Cross", "SSS", Arrays.asList("Mon", "Fri"), "7am to 9am");
        assertFavourite(saved.get("Melbourne, Southern Cross"), null, "Melbourne, Southern Cross", "SSS", "Ballarat", "BAT", Arrays.asList("Mon"), "5pm to 7pm");

        // Renaming goes through the label dialog, and the new label must reach both the stored row
        // and the card title.
        editCard("Ballarat to Melbourne, Southern Cross");
        click(R.id.label_container);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.label_editText)).setText("Work");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        click(R.id.save_button);
        host.back();
        // The `describe` output is matched against the title view's text, so the card must show
        // the new label before the stored row is read.
        settleUntil(shown -> shown.contains("service_title \"Work\""));
        assertEquals("Work", favourites(app).get("Ballarat").getLabel());

        // Deleting the return favourite must leave only the first one, and must drop its push
        // tags.
        editCard("Melbourne, Southern Cross to Ballarat");
        click(R.id.delete_text_View);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.back();
        settleUntil(shown -> !shown.contains("Melbourne, Southern Cross to Ballarat"));
        saved = favourites(app);
        assertEquals(1, saved.size());
        assertFavourite(saved.get("Ballarat"), "Work", "Ballarat", "BAT", "Melbourne, Southern Cross", "SSS", Arrays.asList("Mon", "Fri"), "7am to 9am");
        // Only the first favourite's Monday and Friday tags should remain once the return trip is
        // gone.
        HashSet<String> remaining = new HashSet<>(Arrays.asList("ballarat_bat_dn_mon_07:00-09:00_pw", "ballarat_bat_dn_fri_07:00-09:00_pw"));
        for (int i = 0; i < 100 && !remaining.equals(services()); i++) Thread.sleep(100); // sent after the delete, off the main thread
        assertEquals(remaining, services());
    }

    /**
     * The tag callback is run by idling the main looper. `tags.get(0)` throws if the callback has
     * not run by then.
     */
    private static HashSet<String> services() {
        List<HashSet<String>> tags = new ArrayList<>();
        Pushwoosh.getInstance().getTags(result -> tags.add(new HashSet<>(result.getData().getList("services"))));
        shadowOf(Looper.getMainLooper()).idle();
        return tags.get(0);
    }

    /** Settles until what the screen shows passes the check (the rail service stand-in and Room answer off the main thread). */
    private void settleUntil(Predicate<String> check) throws Exception {
        // Waits at most 30 seconds; a screen that never matches fails the test with its
        // description.
        long end = System.currentTimeMillis() + 30000;
        // Settles before every check, including the first, so each check sees at least one settle
        // round.
        for (host.settle(2000); !check.test(host.describe()); host.settle(2000)) {
            assertTrue("screen: " + host.describe(), System.currentTimeMillis() < end);
        }
    }

    private static void assertFavourite(FavouriteEntity favourite, String label, String origin, String originCode,
                                        String destination, String destinationCode, List<String> days, String time) {
        assertEquals(label, favourite.getLabel());
        // Joins the whole route into one string so that a failure shows every station and code at
        // once.
        assertEquals(origin + "(" + originCode + ") -> " + destination + "(" + destinationCode + ")",
                favourite.getOrigin() + "(" + favourite.getOriginStopCode() + ") -> " + favourite.getDestination() + "(" + favourite.getDestStopCode() + ")");
        // Both switches were on when each favourite was saved, so both flags must be stored true.
        assertTrue(favourite.isReceiveNotification() && favourite.isDisplayInWidget());
        assertEquals(days, favourite.getDays());
        assertEquals(Arrays.asList(time), favourite.getTimes());
    }

    /** The stored favourites by origin (the two of a pair are added at once, in either order). */
    private static Map<String, FavouriteEntity> favourites(Application app) throws Exception {
        Map<String, FavouriteEntity> byOrigin = new HashMap<>();
        // The DAO is called on a worker thread, since Room refuses main-thread queries. If two
        // rows shared an origin, the later one would replace the earlier in the map.
        for (FavouriteEntity favourite : Executors.newSingleThreadExecutor().submit(() -> app.getDatabase().favouriteDao().getAll()).get()) {
            byOrigin.put(favourite.getOrigin(), favourite);
        }
        return byOrigin;
    }

    private View find(int id) {
        return host.current().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void click(int id) {
        find(id).performClick();
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void dialogButton(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The short settle lets the dialog's result reach the form before the next step.
        host.settle(500);
    }

    /** Opens the station picker from the form and picks a station; the picker hands it back to the form. */
    private void pickStation(int container, String name) throws Exception {
        click(container);
        host.settle(3000);
        ListView list = (ListView) find(R.id.station_listView);
        // Rows are matched by the adapter item's value. A name missing from the list fails with
        // that name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // Uses the row index as both position and id.
                list.performItemClick(null, i, i);
                // Going back returns to the form, which receives the picked station.
                host.back();
                return;
            }
        }
        fail(name);
    }

    /** Opens the days or times picker from the form, ticks the rows and returns them to the form. */
    private void choose(int container, int listId, String... rows) throws Exception {
        click(container);
        host.settle(3000);
        ListView list = (ListView) find(listId);
        for (String row : rows) {
            // Only rows that are currently laid out are searched. The screen size set on the class
            // lets every time band fit. Asking for a row twice would click it twice and so toggle
            // it back.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView item = list.getChildAt(i).findViewById(R.id.listrow_day_text);
                if (row.contentEquals(item.getText())) item.performClick();
            }
        }
        // The header's right button confirms the ticked rows before going back to the form.
        click(R.id.commonheader_btn_right);
        host.back();
        host.settle(1000);
    }

    /** Swipes the Next 5 pager through its cards to the one with this title and taps its Edit. */
    private void editCard(String title) throws Exception {
        RecyclerView pager = (RecyclerView) find(R.id.next5_pager);
        // Scrolls one position at a time and settles, so that the target card gets bound and laid
        // out before its title is read.
        for (int position = 0; position < pager.getAdapter().getItemCount(); position++) {
            pager.scrollToPosition(position);
            host.settle(2000);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View card = pager.getChildAt(i);
                // The title is compared as displayed text. For an unlabeled favourite this is
                // "origin to destination"; once labeled, it is the label.
                if (title.contentEquals(((TextView) card.findViewById(R.id.service_title)).getText())) {
                    card.findViewById(R.id.service_edit_button).performClick();
                    // Waits until the edit form is on top, since it opens after the click.
                    settleUntil(shown -> shown.startsWith(NewFavouriteActivity.class.getName()));
                    return;
                }
            }
        }
        // Reached only when no card in the pager has the title.
        fail(title);
    }
}
