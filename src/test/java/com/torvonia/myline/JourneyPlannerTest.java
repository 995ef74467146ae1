/*
 * Drives the journey planner tab under Robolectric, with the legacy activity and tab host shadows
 * in place. Each test prepares AppHost, launches the planner tab group and waits for it to settle,
 * then works the screens by clicking views and reading back their text. The first test walks the
 * whole flow: an empty submit, the two station picks, the departure date, the outward list, the
 * return list and then the cost screen. The second starts the results screen directly, with a
 * reply whose first ServiceType element has been stripped. Every helper reads the group's current
 * child screen, so each one must run after a settle has brought the expected screen to the front.
 */
package com.torvonia.myline;

import static com.torvonia.myline.host.LegacyViews.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonia.myline.XMLClasses.VLineLocation;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.ShadowLegacyActivity;
import com.torvonia.myline.host.ShadowLegacyTabHost;
import com.torvonia.myline.host.ShadowSdkSandboxActivityAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

/** B8: the planner tab takes from, to, dates and return, and lists the services of each leg from the rail service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class JourneyPlannerTest {
    // Set by each test before any helper runs; the helpers read it here rather than take it as a
    // parameter.
    private AppHost host;

    @Test
    public void plansAReturnTripAndListsTheLegsOfEachJourney() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        host = new AppHost();
        host.launch(new Intent(context, TabGroupActivityJourney.class));
        // Waits for the launched tab to show its form before child(host) looks up its buttons.
        host.settle(5000);

        // Submitting before any station is chosen must fail on the origin. The alert message is
        // "Error:\n" followed by the from_error string.
        child(host).findViewById(R.id.btn_get_times_journey).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error:\n" + context.getString(R.string.from_error), shadowOf(error).getMessage().toString());
        // Dismissing through the negative button puts the form back in front, so the later clicks
        // reach it and not the dialog.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Each of these layout clicks opens the station list screen; pick then chooses the named
        // row and waits for the form to return.
        child(host).findViewById(R.id.lay_from_journey).performClick();
        pick("Ballarat");
        child(host).findViewById(R.id.lay_to_journey).performClick();
        pick("Geelong");

        // A departure after the return date moves the return date onto it.
        LocalDate day = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.TUESDAY));
        // next(TUESDAY) always lands 1 to 7 days ahead, so from a Tuesday it gives the Tuesday a
        // week later, and the departure is never today.
        child(host).findViewById(R.id.lay_departure_calendar).performClick();
        // Idling runs the posted click, so the date dialog exists before getLatestDialog fetches
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero while LocalDate counts from one, hence the
        // minus one: LocalDate's month 3 is 2 here.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the day of month is compared, read back from the return date field after the form
        // has moved it.
        assertEquals(String.valueOf(day.getDayOfMonth()), text(R.id.txt_date_return_calendar));

        child(host).findViewById(R.id.btn_get_times_journey).performClick();
        // The search waits longer than the form steps did before the results screen is read.
        host.settle(10000);
        // Builds the expected date line from the same day in the default locale: full weekday,
        // unpadded day of month, full month name and year, joined by single spaces.
        String date = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + day.getDayOfMonth() + " "
                + day.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + day.getYear();
        // header joins four fields with "|", so one assert checks the title, from, to and date
        // together.
        assertEquals("Outward Journey|From: Ballarat|To: Geelong|" + date, header());
        assertJourney("Ballarat", "Melbourne, Southern Cross", "Geelong");

        // Picking the first outward journey starts the return search with the stations swapped.
        // The date line stays the same because the return date was moved onto the departure.
        journeys().getChildAt(0).performClick();
        host.settle(10000);
        assertEquals("Return Journey|From: Geelong|To: Ballarat|" + date, header());
        assertJourney("Geelong", "Melbourne, Southern Cross", "Ballarat");

        // Picking a return journey ends on the cost screen, which still shows the outward origin.
        journeys().getChildAt(0).performClick();
        host.settle(10000);
        assertTrue(child(host) instanceof JourneyCost);
        assertEquals("From: Ballarat", text(R.id.txt_from_jdetails));
    }

    /** A journey whose first service has no service type is listed like any other. */
    @Test
    public void listsAJourneyWhoseFirstServiceHasNoType() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        host = new AppHost();
        host.launch(new Intent(context, TabGroupActivityJourney.class));
        host.settle(5000);
        // Built by hand with the fields the results screen reads, since the form is skipped in
        // this test.
        JourneyInfo journey = new JourneyInfo();
        journey.serviceOrigin = "Ballarat";
        journey.serviceDestination = "Geelong";
        LocalDate day = LocalDate.now().plusDays(1);
        // The date has no zero padding, so a month of 3 and a day of 7 end in "-3-7".
        journey.serviceDepartureDate = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
        journey.isOneway = true;
        // Fetches a real reply first, using the journey's origin, destination and date, so that
        // the edited reply differs from it only by the removed element.
        RestClient services = new RestClient(context.getString(R.string.url_services));
        services.AddParam("ServiceOrigin", journey.serviceOrigin);
        services.AddParam("ServiceDestination", journey.serviceDestination);
        services.AddParam("ServiceDepartureDate", journey.serviceDepartureDate);
        services.Execute(RestClient.RequestMethod.GET);
        // replaceFirst drops only the first ServiceType element together with its text.
        // try-with-resources closes what serve returned once the results have settled, before the
        // asserts run.
        try (AutoCloseable typeless = AppHost.serve(services.getResponse().replaceFirst("<a:ServiceType>[^<]*</a:ServiceType>", ""))) {
            TabGroupActivity group = (TabGroupActivity) host.current();
            // Starts the results screen straight in the tab group, with isFirstLeg true, as for an
            // outward leg.
            group.startChildActivity("JourneyResults", new Intent(group, JourneyResults.class).putExtra("journeyInfo", journey).putExtra("isFirstLeg", true));
            host.settle(10000);
        }
        // The edited reply must still list the same two-leg journey by way of Southern Cross.
        assertJourney("Ballarat", "Melbourne, Southern Cross", "Geelong");
    }

    /** Picks a station on the station list the form opened; the form shows it when it comes back. */
    private void pick(String station) throws Exception {
        // Waits for the station list that the caller's click opened.
        host.settle(10000);
        ListView list = child(host).findViewById(R.id.list_from_to);
        // Scans the adapter rows by locationName and clicks only the first match. If no row
        // matches, nothing is clicked and the caller's later asserts fail.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (station.equals(((VLineLocation) list.getAdapter().getItem(i)).locationName)) {
                // A null view with the id equal to the position fires the list's item click
                // listener, as a tap on that row would.
                list.performItemClick(null, i, i);
                break;
            }
        }
        // Gives the form time to come back showing the chosen station.
        host.settle(5000);
    }

    private String text(int id) {
        return ((TextView) child(host).findViewById(id)).getText().toString();
    }

    private String header() {
        return text(R.id.textViewTitle) + "|" + text(R.id.textViewFrom) + "|" + text(R.id.textViewTo) + "|" + text(R.id.textViewDate);
    }

    private LinearLayout journeys() {
        return child(host).findViewById(R.id.scrollViewLinearLayout);
    }

    /** Every journey listed runs in two legs, changing at the middle station; each leg shows its stations. */
    private void assertJourney(String from, String change, String to) {
        // Checks that the list is not empty before reading its first journey; only that first
        // journey is examined.
        assertTrue(journeys().getChildCount() > 0);
        LinearLayout journey = (LinearLayout) journeys().getChildAt(0);
        assertEquals(2, journey.getChildCount());
        // Holds depart and arrive pairs per leg: leg 0 uses indexes 0 and 1 (from and change), and
        // leg 1 uses 2 and 3 (change and to).
        String[] stations = {from, change, change, to};
        for (int leg = 0; leg < 2; leg++) {
            TextView depart = journey.getChildAt(leg).findViewById(R.id.textViewDepart);
            TextView arrive = journey.getChildAt(leg).findViewById(R.id.textViewArrival);
            // Each text must begin with its label and end with a newline and the station, so times
            // can sit in between. The actual text is passed as the failure message.
            assertTrue(depart.getText().toString(), depart.getText().toString().startsWith("Depart:") && depart.getText().toString().endsWith("\n" + stations[2 * leg]));
            assertTrue(arrive.getText().toString(), arrive.getText().toString().startsWith("Arrive:") && arrive.getText().toString().endsWith("\n" + stations[2 * leg + 1]));
        }
    }
}
