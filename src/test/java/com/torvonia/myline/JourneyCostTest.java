/*
 * Drives the fare calculator, JourneyCost, as a child of the planner tab group under Robolectric.
 * Each test asks the rail service for real services and a fare quote through RestClient and the
 * app's own SAX handlers. It then builds a JourneyInfo with chosen passenger counts, opens the
 * screen, and compares the breakdown rows and total with sums computed from the same quote, so the
 * expectations follow the quoted prices. The tests cover a return trip with its reminders, the
 * weekend family traveller, the concession rule for 12 to 19 full fares, the group-bookings
 * warning from 20 travellers, and an answer holding no quote.
 */
package com.torvonia.myline;

import static com.torvonia.myline.host.LegacyViews.child;
import static com.torvonia.myline.host.LegacyViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvonia.myline.XMLClasses.VLineFareQuote;
import com.torvonia.myline.XMLClasses.VLineFareQuoteHandler;
import com.torvonia.myline.XMLClasses.VLineService;
import com.torvonia.myline.XMLClasses.VLineServicesHandler;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.ShadowLegacyActivity;
import com.torvonia.myline.host.ShadowLegacyTabHost;
import com.torvonia.myline.host.ShadowSdkSandboxActivityAuthority;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * B9: the fare calculator shows the breakdown for the trip and passengers from the rail service's fare quote, and
 * sets the trip reminders; then the fare rules it applies (peak, family traveller, concession for 12 to 19 full fares,
 * group bookings from 20).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class JourneyCostTest {
    // Station names as the service expects them in requests.
    private static final String BALLARAT = "Ballarat";
    private static final String SOUTHERN_CROSS = "Melbourne, Southern Cross";
    // Set fresh in setUp before every test.
    private Context context;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Prepares the application host before the activities are started.
        AppHost.prepare();
        context = RuntimeEnvironment.getApplication();
        host = new AppHost();
    }

    @Test
    public void showsTheFareBreakdownOfAReturnTripAndSetsItsReminders() throws Exception {
        // TemporalAdjusters.next gives the Tuesday strictly after today, so the date is always a
        // future weekday.
        LocalDate tuesday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.TUESDAY));
        // The outward service leaves in the 07 hour (peak) and the return in the 12 hour (off
        // peak).
        VLineService out = service(BALLARAT, SOUTHERN_CROSS, tuesday, "T07:"), back = service(SOUTHERN_CROSS, BALLARAT, tuesday, "T12:");
        // One quote covers both legs.
        VLineFareQuote fares = quote(out, back);
        // One full fare, one concession, no child 4 to 16 and one child 0 to 3.
        open(journey(out, back, 1, 1, 0, 1));

        // The breakdown stays hidden until the cost button is pressed.
        assertEquals(View.GONE, child(host).findViewById(R.id.lay_linear_cost_sum).getVisibility());
        child(host).findViewById(R.id.lay_linear_costButton).performClick();
        assertEquals(View.VISIBLE, child(host).findViewById(R.id.lay_linear_cost_sum).getVisibility());
        // Outward fares are peak and the return's adult and concession fares are off peak. The
        // child 0 to 3 rows cost nothing.
        assertEquals(Arrays.asList("Outward Journey|Fare",
                "1X Full Fare,\nPeak, Economy|" + money(fares.adultPeakFare),
                "1X Concession,\nPeak, Economy|" + money(fares.concessionPeakFare),
                "1X Child (0-3 years),\nPeak, Economy|$0.00",
                "Return Journey|Fare",
                "1X Full Fare,\nOff Peak, Economy|" + money(fares.adultOffPeakFare),
                "1X Concession,\nOff Peak, Economy|" + money(fares.concessionOffPeakFare),
                "1X Child (0-3 years),\nPeak, Economy|$0.00"), rows());
        // The total is the four quoted fares; the children add $0.00.
        assertEquals("Total fare: " + money(fares.adultPeakFare + fares.concessionPeakFare + fares.adultOffPeakFare + fares.concessionOffPeakFare),
                text(R.id.txt_totalcost_journey));

        // Opens the reminder screen for the same trip.
        withText(host, "Set a reminder").performClick();
        host.settle(3000);
        // The return row shows when the return service leaves.
        assertTrue(text(R.id.textReturnDateTime), text(R.id.textReturnDateTime).contains(DateFormat.getTimeFormat(context).format(new Date(millis(back.departureTime)))));
        ((RadioButton) child(host).findViewById(R.id.radioOutward1)).setChecked(true);
        ((RadioButton) child(host).findViewById(R.id.radioReturn0)).setChecked(true);
        // Sets the chosen reminders.
        withText(host, "Activate").performClick();
        host.settle(3000);
        // The screen confirms with a toast.
        assertEquals(context.getString(R.string.activated), ShadowToast.getTextOfLatestToast());
        // After activation the fare calculator is still the current screen.
        assertTrue(child(host) instanceof JourneyCost);
        // Reads each alarm's trigger time from the shadow AlarmManager.
        List<Long> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.add(alarm.getTriggerAtMs());
        }
        // A null comparator sorts the longs in natural, ascending order.
        alarms.sort(null);
        // radioOutward1 sets a reminder 60 minutes before the outward departure, and radioReturn0
        // one 30 minutes before the return. For a 07:30 departure the first alarm fires at 06:30.
        assertEquals(Arrays.asList(millis(out.departureTime) - 60 * 60000, millis(back.departureTime) - 30 * 60000), alarms);
    }

    /** On a weekend a full fare travels with up to two children as a family traveller; a concession pays peak. */
    @Test
    public void familyTravellerOnWeekends() throws Exception {
        // The next Saturday after today, so the trip falls on a weekend.
        LocalDate saturday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SATURDAY));
        VLineService out = service(BALLARAT, SOUTHERN_CROSS, saturday, "T11:");
        VLineFareQuote fares = quote(out, null);
        // The test depends on the quote offering the family traveller for this service.
        assertTrue(fares.familyTravellerAvailable);
        // Two full fares, one concession and three children 4 to 16.
        open(journey(out, null, 2, 1, 3, 0));

        // The full fares and children merge into one family row priced at two family adult peak
        // fares; the children add no cost. The concession stays on its own row at the peak fare.
        assertEquals(Arrays.asList("Outward Journey|Fare",
                "Family Traveller:\n2X Full Fare,\n3X Child (4-16 years),\nPeak, Economy|" + money(2 * fares.familyTravellerAdultPeakFare),
                "1X Concession,\nPeak, Economy|" + money(fares.concessionPeakFare)), rows());
        // The total is the family row plus the concession.
        assertEquals("Total fare: " + money(2 * fares.familyTravellerAdultPeakFare + fares.concessionPeakFare), text(R.id.txt_totalcost_journey));
    }

    /** 12 to 19 full fares pay the concession fare; a group of 20 or more gets no fare but the group bookings note. */
    @Test
    public void largeGroups() throws Exception {
        LocalDate tuesday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.TUESDAY));
        VLineService out = service(BALLARAT, SOUTHERN_CROSS, tuesday, "T07:");
        VLineFareQuote fares = quote(out, null);
        // Twelve full fares and nobody else.
        open(journey(out, null, 12, 0, 0, 0));
        // Each of the 12 full fares is charged at the concession peak fare, although the row still
        // says Full Fare.
        assertEquals(Arrays.asList("Outward Journey|Fare", "12X Full Fare,\nPeak, Economy|" + money(12 * fares.concessionPeakFare)), rows());

        // 12 + 8 = 20 travellers makes a group booking. The tab group is already launched, so only
        // a new JourneyCost is started.
        open(journey(out, null, 12, 8, 0, 0));
        // The warning dialog carries the group bookings text.
        assertEquals("Warning:\n" + context.getString(R.string.groupBookings), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With a group, no cost button is shown and the breakdown has no rows.
        assertEquals(View.GONE, child(host).findViewById(R.id.lay_linear_costButton).getVisibility());
        assertEquals(0, ((LinearLayout) child(host).findViewById(R.id.lay_linear_cost_sum)).getChildCount());
    }

    /** A fare answer that holds no quote shows the network error instead of leaving the progress dialog up. */
    @Test
    public void anAnswerWithoutAQuoteShowsTheNetworkError() throws Exception {
        // Fetched before the fake answer is served, so the service request itself gets a real
        // answer.
        VLineService out = service(BALLARAT, SOUTHERN_CROSS, LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.TUESDAY)), "T07:");
        // While this resource is open the host serves the given answer, which holds no quote. It
        // is closed once the screen has opened.
        try (AutoCloseable noQuote = AppHost.serve("<GetTripFareQuoteResponse xmlns=\"http://tempuri.org/\"/>")) {
            open(journey(out, null, 1, 0, 0, 0));
        }
        // The screen reports the empty answer in an error dialog.
        assertEquals("Error:\n" + context.getString(R.string.errorEmpty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Opens the fare calculator in the planner tab as the journey results screen does. */
    private void open(JourneyInfo journey) throws Exception {
        // The first call launches the planner tab group; later calls in the same test reuse it.
        if (host.launched.isEmpty()) {
            host.launch(new Intent(context, TabGroupActivityJourney.class));
            host.settle(3000);
        }
        // The tab group is the host's current activity, and it starts JourneyCost as its child.
        TabGroupActivity group = (TabGroupActivity) host.current();
        group.startChildActivity("JourneyCost", new Intent(group, JourneyCost.class).putExtra("journeyInfo", journey));
        // Allows time for the fare quote request and the screen's layout.
        host.settle(10000);
    }

    // Builds a trip between the outward service's stations. It is one way exactly when back is
    // null.
    private static JourneyInfo journey(VLineService out, VLineService back, int fullFares, int concessions, int children, int infants) {
        JourneyInfo journey = new JourneyInfo();
        journey.serviceOrigin = out.origin;
        journey.serviceDestination = out.destination;
        journey.isOneway = back == null;
        journey.outwardService = out;
        journey.returnService = back;
        journey.fullFareCount = fullFares;
        journey.concessionCount = concessions;
        journey.child416Count = children;
        journey.child03Count = infants;
        return journey;
    }

    /** The rail service's first service from one station to another on a day, leaving at the given hour. */
    private VLineService service(String from, String to, LocalDate day, String hour) throws Exception {
        // Requests go to the services URL from the app's string resources.
        RestClient client = new RestClient(context.getString(R.string.url_services));
        client.AddParam("ServiceOrigin", from);
        client.AddParam("ServiceDestination", to);
        // The date is sent without zero padding, for example 2030-6-4.
        client.AddParam("ServiceDepartureDate", day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth());
        VLineServicesHandler handler = parse(client, new VLineServicesHandler());
        for (VLineService service : handler.retrieveServiceList()) {
            // The first service whose departure text holds the hour marker, for example
            // "2030-06-04T07:12:00" contains "T07:".
            if (service.departureTime.contains(hour)) return service;
        }
        // Fails the test when the day has no service in that hour.
        throw new AssertionError("no service at " + hour);
    }

    /** The rail service's fare quote for the trip, as the fare calculator asks for it. */
    private VLineFareQuote quote(VLineService out, VLineService back) throws Exception {
        // Parameters mirror the fare calculator's request. The return ones are added only for a
        // return trip.
        RestClient client = new RestClient(context.getString(R.string.url_fareQuote));
        client.AddParam("TripID", out.sessionTripID);
        client.AddParam("DepartureDateTime", out.departureTime);
        client.AddParam("ArrivalDateTime", out.arrivalTime);
        client.AddParam("ReturnTrip", String.valueOf(back != null));
        if (back != null) {
            client.AddParam("ReturnTripID", back.sessionTripID);
            client.AddParam("DepartureDateTimeReturn", back.departureTime);
            client.AddParam("ArrivalDateTimeReturn", back.arrivalTime);
        }
        // Uses the first quote in the answer.
        return parse(client, new VLineFareQuoteHandler()).retrieveFareQuoteList().get(0);
    }

    // Sends a GET and feeds the response text to the given SAX handler. It returns that handler so
    // the caller can read what it collected.
    private static <H extends ContentHandler> H parse(RestClient client, H handler) throws Exception {
        client.Execute(RestClient.RequestMethod.GET);
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(client.getResponse())));
        return handler;
    }

    // Two decimals after a dollar sign, for example 12.5f gives "$12.50".
    private static String money(float amount) {
        return "$" + String.format("%.02f", amount);
    }

    // Parses the service's local time text in the default time zone, the same way the expected
    // alarm times are computed.
    private static long millis(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(time).getTime();
    }

    // Text of a view on the current screen.
    private String text(int id) {
        return ((TextView) child(host).findViewById(id)).getText().toString();
    }

    /** The breakdown's rows, description|cost. */
    private List<String> rows() {
        // Rows without a textViewDetails view are skipped, so only fare rows and headings appear.
        List<String> rows = new ArrayList<>();
        LinearLayout breakdown = child(host).findViewById(R.id.lay_linear_cost_sum);
        for (int i = 0; i < breakdown.getChildCount(); i++) {
            View row = breakdown.getChildAt(i);
            TextView details = row.findViewById(R.id.textViewDetails);
            if (details != null) rows.add(details.getText() + "|" + ((TextView) row.findViewById(R.id.textCostBreakdown)).getText());
        }
        return rows;
    }
}
