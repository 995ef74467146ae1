/*
 * Exercises the favourites settings screen, reached from the main screen's settings button. The
 * tests cover adding and editing a favourite line, the bound (inbound, outbound or error) derived
 * from its stations, and the saved file reloaded from disk together with the push tags built from
 * it. They also cover refusals for incomplete entries, lifecycle pauses during a lookup, and the
 * station picker's location and search behaviour. Helpers open the screen with stored favourites,
 * choose from the list screen each field opens, and tick items in the day and time pickers. Each
 * test starts through openSettings, which calls AppHost.prepare first.
 */
package com.torvonia.myline;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.LegacyScreens;
import com.torvonia.myline.host.ShadowLegacyActivity;
import com.torvonia.myline.host.ShadowLegacyTabHost;
import com.torvonia.myline.host.ShadowSdkSandboxActivityAuthority;
import com.urbanairship.push.PushManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** B4: favourite lines are added and edited, their bound is found from the services, and they become push tags. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class SettingsScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost host = new AppHost();

    /** Opens the settings from the Next 5 tab, with these favourites stored. */
    private ListView openSettings(String... favourites) throws Exception {
        AppHost.prepare();
        LegacyScreens.saveFavourites(context, 0, favourites);
        host.launch(new Intent(context, MainActivity.class));
        host.settle(15000);
        LegacyScreens.top(host).findViewById(R.id.btn_settings).performClick();
        host.settle(10000);
        return settings();
    }

    // Looked up afresh on each call, because the top screen changes as pickers open and close.
    private ListView settings() {
        return LegacyScreens.top(host).findViewById(R.id.list_settings);
    }

    /** Taps the row's field, then the list item showing text on the screen it opens. */
    private void choose(int field, String text) throws Exception {
        // Always acts on row 0, so this helper can only edit the first favourite. Rows are built
        // through the adapter, so a station off screen still matches; a station never offered ends
        // in an AssertionError naming it.
        LegacyScreens.clickInRow(settings(), 0, field);
        host.settle(10000);
        ListView list = LegacyScreens.top(host).findViewById(R.id.list_from_to);
        for (int i = 0; i < list.getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.txt_row_from_to_list);
            if (name.getText().toString().equals(text)) {
                list.performItemClick(null, i, i);
                host.settle(10000);
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    /** Opens the travelling days or times picker of the favourite at row and ticks the item. */
    private AlertDialog pick(int row, int field, int item) throws Exception {
        LegacyScreens.clickInRow(settings(), row, field);
        host.settle(3000);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker is returned unconfirmed, so the caller can either press OK or leave it with
        // back.
        picker.getListView().performItemClick(picker.getListView().getChildAt(item), item, item);
        return picker;
    }

    /** Ticks the item of the first favourite's travelling days or times picker and presses OK. */
    private void tick(int field, int item) throws Exception {
        pick(0, field, item).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(3000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String errorShown() {
        // Reads the message of the newest alert dialog, which is the one the last error showed.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void addsAndEditsAFavouriteLineWithItsBoundAndPushTags() throws Exception {
        // With no favourites stored, item 0 adds an empty favourite;
        // savingDropsAnIncompleteFavourite asserts the list then holds one.
        LegacyScreens.clickItem(openSettings(), 0);
        host.settle(3000);
        choose(R.id.lay_line, "Ballarat Line Stops");
        choose(R.id.lay_home, "Ballarat");
        choose(R.id.lay_destination, "Melbourne, Southern Cross");
        // The same object is checked again after the edit below, which shows that the bound is
        // updated in place.
        FavouriteLine favourite = UserSettings.getInstance().listService.get(0);
        assertEquals(FavouriteLine.BoudType.BOUND_INBOUND, favourite.boundType);
        // Day item 0 and time item 3 come back from the saved file as "monday" and "07:00-09:00".
        tick(R.id.lay_days, 0);
        tick(R.id.lay_times, 3);
        // Edit: the other way round is outbound.
        choose(R.id.lay_home, "Melbourne, Southern Cross");
        choose(R.id.lay_destination, "Ballarat");
        assertEquals(FavouriteLine.BoudType.BOUND_OUTBOUND, favourite.boundType);
        LegacyScreens.top(host).findViewById(R.id.btn_save).performClick();
        host.settle(15000);

        assertEquals(Next5.class, LegacyScreens.top(host).getClass());
        // Reloading from the settings file checks what Save wrote, not only the object in memory.
        UserSettings.getInstance().load(context.getFilesDir().toString(), context.getString(R.string.filename_userSettings));
        FavouriteLine saved = UserSettings.getInstance().listService.get(0);
        // The line name is stored as "Ballarat", although the row picked read "Ballarat Line
        // Stops".
        assertEquals(Arrays.asList("Ballarat", "Melbourne, Southern Cross", "Ballarat"), Arrays.asList(saved.lineName, saved.homeStationName, saved.destinationStationName));
        assertEquals(Arrays.asList("monday"), saved.travelDays);
        assertEquals(Arrays.asList("07:00-09:00"), saved.travelTimes);
        // The tag set holds exactly two entries; "android" is kept even with no favourite, as the
        // next test shows.
        assertEquals(new HashSet<>(Arrays.asList("android", "ballarat_sss_dn_monday_07:00-09:00")), PushManager.shared().getPreferences().getTags());
    }

    @Test
    public void savingDropsAnIncompleteFavourite() throws Exception {
        LegacyScreens.clickItem(openSettings(), 0);
        host.settle(3000);
        assertEquals(1, UserSettings.getInstance().listService.size());

        // Save drops the empty favourite, so the reloaded file holds none and only the "android"
        // tag remains.
        LegacyScreens.top(host).findViewById(R.id.btn_save).performClick();
        host.settle(15000);
        UserSettings.getInstance().load(context.getFilesDir().toString(), context.getString(R.string.filename_userSettings));
        assertEquals(0, UserSettings.getInstance().listService.size());
        assertEquals(new HashSet<>(Arrays.asList("android")), PushManager.shared().getPreferences().getTags());
    }

    @Test
    public void aSecondIncompleteFavouriteIsRefusedAndAJourneyWithNoServiceIsMarkedInError() throws Exception {
        LegacyScreens.clickItem(openSettings(), 0);
        host.settle(3000);
        // Item 1 asks for a second favourite while the first is still empty.
        LegacyScreens.clickItem(settings(), 1);
        host.settle(3000);
        assertEquals("Error:\n" + context.getString(R.string.errorFillOutFav), errorShown());
        assertEquals(1, UserSettings.getInstance().listService.size());
        // The negative button dismisses the error so that the first favourite can be filled in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        choose(R.id.lay_line, "Ballarat Line Stops");
        choose(R.id.lay_home, "Ballan");
        // Home and destination are the same station, for which no service is found, so the bound
        // becomes BOUND_ERROR and the row's home title turns red.
        choose(R.id.lay_destination, "Ballan");
        // The next error shows its own message, not the one shown before.
        assertEquals("Error:\n" + context.getString(R.string.errorNoServices), errorShown());
        assertEquals(FavouriteLine.BoudType.BOUND_ERROR, UserSettings.getInstance().listService.get(0).boundType);
        TextView home = settings().getChildAt(0).findViewById(R.id.txt_title_home);
        assertEquals(context.getColor(R.color.red), home.getCurrentTextColor());
    }

    @Test
    public void aPauseDuringTheLookupAPickerLeftWithBackAndBackItselfLeaveNothingStale() throws Exception {
        openSettings("Ballarat|Ballarat|Melbourne, Southern Cross", "Geelong|Geelong|Melbourne, Southern Cross");
        // Screen off and on twice, the second time while the lookup of the first resume runs.
        for (int i = 0; i < 2; i++) {
            getInstrumentation().callActivityOnPause(host.current());
            getInstrumentation().callActivityOnResume(host.current());
        }
        host.settle(10000);
        // Once the screen has settled, no progress dialog from either lookup may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }

        // Monday ticked for the first favourite and its picker left with back: the second's picker shows its own days.
        pick(0, R.id.lay_days, 0).onBackPressed();
        settings().setSelection(1);
        host.settle(3000);
        // Item 6 is Sunday. Finding only "sunday" shows that the Monday ticked and then abandoned
        // on the first favourite did not carry over.
        pick(1, R.id.lay_days, 6).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(3000);
        assertEquals(Arrays.asList("sunday"), UserSettings.getInstance().listService.get(1).travelDays);

        // Back saves and closes the screen, as Save does.
        LegacyScreens.top(host).onBackPressed();
        host.settle(15000);
        assertEquals(Next5.class, LegacyScreens.top(host).getClass());
    }

    @Test
    public void theStationPickerPutsTheNearestStationFirstAndPicksTheFilteredRowTapped() throws Exception {
        openSettings("Ballarat|Melbourne, Southern Cross|Ballarat");
        LegacyScreens.clickInRow(settings(), 0, R.id.lay_home);
        // The picker opened by the tap is taken, and its providers are enabled, before host.settle
        // runs, so location is already on when the screen settles.
        Activity picker = LegacyScreens.top(host);
        // Location on, in the picker's own LocationManager (Robolectric keeps one per context).
        ShadowLocationManager locations = shadowOf(picker.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        host.settle(10000);
        // No fix is known when the picker opens; one near Ballan comes within its wait.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(-37.60);
            fix.setLongitude(144.22);
            locations.simulateLocation(fix);
        }
        // Runs the main looper on by three seconds so the simulated fixes reach the picker before
        // its list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ListView list = picker.findViewById(R.id.list_from_to);
        View first = list.getAdapter().getView(0, null, list);
        // The first row carries the closeBy heading and Ballan, the station nearest the fix.
        assertEquals(Arrays.asList(context.getString(R.string.closeBy), "Ballan"), Arrays.asList(text(first, R.id.txt_head_list), text(first, R.id.txt_row_from_to_list)));

        // Filtered, the search field closed with back, then the first row shown is tapped.
        picker.findViewById(R.id.btn_search_from_to).performClick();
        ((EditText) picker.findViewById(R.id.edtxt_search_google_places)).setText("Bacchus");
        picker.onBackPressed();
        // Row 0 of the filtered list is Bacchus Marsh, so the tapped position must resolve within
        // the filtered rows rather than the full station list.
        list.performItemClick(null, 0, 0);
        host.settle(10000);
        assertEquals("Bacchus Marsh", UserSettings.getInstance().listService.get(0).homeStationName);
    }
}
