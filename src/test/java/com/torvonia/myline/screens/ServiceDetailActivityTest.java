/*
 * Opens the service detail screen in two ways and checks what its stops list and updates panel
 * show. The first test starts from a favourite's card and taps a departure row that is not
 * cancelled. The second fetches a real Next 5 response, marks the first leg of a journey with a
 * message as cancelled, maps it, and launches the detail screen directly with that journey. Row 0
 * of the stops list holds the consist or cancellation banner, and later rows hold stops or a
 * change of service. `journeyRows` walks the view tree to find tappable departure rows.
 */
package com.torvonia.myline.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonia.data.net.DownloadUtils;
import com.torvonia.data.net.UrlCreator;
import com.torvonia.data.net.parser.Next5Parser;
import com.torvonia.data.source.favourite.FavouriteEntity;
import com.torvonia.myline.R;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.DrawerScreen;
import com.torvonia.myline.host.Until;
import com.torvonia.myline.model.Journey;
import com.torvonia.myline.model.JourneyWithDetail;
import com.torvonia.myline.model.Next5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed screen size lets the card's departure rows and the detail list lay out in full.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
public class ServiceDetailActivityTest {

    /** A10: a departure row of a favourite's card opens the service's consist and stops, loaded from the stand-in. */
    @Test
    public void departureRowOpensConsistAndStops() throws Exception {
        // Opens the drawer screen with the favourite that the test name says is used.
        AppHost host = DrawerScreen.open("Ballarat|Ballarat|Melbourne, Southern Cross");
        List<View> rows = new ArrayList<>();
        journeyRows(host.current().getWindow().getDecorView(), rows);
        // Skips rows that show the cancelled banner. `findFirst().get()` throws if every visible
        // row is cancelled.
        View row = rows.stream().filter(r -> r.findViewById(R.id.service_cancelled_container).getVisibility() != View.VISIBLE).findFirst().get();
        row.performClick();
        host.settle(10000);

        assertTrue(host.current() instanceof ServiceDetailActivity);
        RecyclerView stops = host.current().findViewById(R.id.service_detail_lst_stops);
        // The stops arrive asynchronously, so the list is polled until it has rows.
        Until.until(() -> stops.getChildCount() > 0);
        View consist = stops.getChildAt(0);
        // The consist row shows the carriage count with an "x" prefix, then the bike and
        // accessible counts, as received from the service.
        assertEquals("x6", text(consist, R.id.consist_count));
        assertEquals("4", text(consist, R.id.consist_bike_count));
        assertEquals("2", text(consist, R.id.consist_acc_count));
        assertEquals(View.VISIBLE, consist.findViewById(R.id.label_bikes).getVisibility());
        assertEquals(View.GONE, consist.findViewById(R.id.service_cancelled_container).getVisibility());
        // Row 1 is the first stop, because row 0 is the consist.
        assertEquals("Ballarat", text(stops.getChildAt(1), R.id.listrow_stop_name));
        assertTrue(text(stops.getChildAt(1), R.id.listrow_stop_time).matches("Dep \\d\\d:\\d\\d"));
        // Five rows in all: the consist row plus four others.
        assertEquals(5, stops.getAdapter().getItemCount());
    }

    /** A leg cancelled in a two-leg journey shows its banner, which opens the service updates; the next leg reads as a change. */
    @Test
    public void cancelledLegShowsItsBannerAndMessagesToggle() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        // The response for Ballarat to Geelong is fetched through the same URL format the app
        // uses, filled with both stations and the flag.
        String xml = DownloadUtils.getDataFromUrl(String.format(UrlCreator.getUrl(UrlCreator.Method.GET_NEXT_5, false), "Ballarat", "Geelong", true), null);
        // The first journey with a message gets its first leg cancelled.
        int journey = xml.lastIndexOf("<a:Journey>", xml.indexOf("<a:JpMessage>"));
        // `replaceFirst` on the tail changes only the first status after that point, which is the
        // journey's first leg.
        xml = xml.substring(0, journey) + xml.substring(journey).replaceFirst("<a:ServiceStatus>\\w+</a:ServiceStatus>", "<a:ServiceStatus>Cancelled</a:ServiceStatus>");
        FavouriteEntity favourite = new FavouriteEntity();
        favourite.setId(1);
        favourite.setOrigin("Ballarat");
        favourite.setDestination("Geelong");
        Next5 next5 = Next5.map(Next5Parser.parse(xml, "Ballarat", "Geelong"), favourite);
        List<Journey> journeys = new ArrayList<>(next5.getPrevious5Journey());
        journeys.addAll(next5.getNext5Journey());
        // A cancelled journey with messages is looked for across both previous and next lists,
        // since its departure may fall on either side of now.
        Journey cancelled = journeys.stream().filter(j -> j.hasCancelledLeg() && !j.getServiceMessages().isEmpty()).findFirst().get();

        AppHost host = new AppHost();
        // Launches the detail screen directly with the mapped journey, skipping the card.
        host.launch(new Intent(context, ServiceDetailActivity.class).putExtra(ServiceDetailActivity.JOURNEY_EXTRA, JourneyWithDetail.map(cancelled, next5)));
        host.settle(10000);

        RecyclerView stops = host.current().findViewById(R.id.service_detail_lst_stops);
        Until.until(() -> stops.getChildCount() > 0);
        View banner = stops.getChildAt(0).findViewById(R.id.service_cancelled_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A cancelled leg hides the consist icon and the bikes label in place of its banner.
        assertEquals(View.GONE, stops.getChildAt(0).findViewById(R.id.consist_icon).getVisibility());
        assertEquals(View.GONE, stops.getChildAt(0).findViewById(R.id.label_bikes).getVisibility());
        banner.performClick();
        // Tapping the banner starts an activity whose data is the service updates address.
        Intent updates = shadowOf(host.current()).getNextStartedActivity();
        assertEquals(context.getString(R.string.url_service_updates), updates.getDataString());
        View change = null;
        // Starts at 1 to skip the banner row. The last row that has a change-of-service view is
        // kept.
        for (int i = 1; i < stops.getChildCount(); i++) {
            if (stops.getChildAt(i).findViewById(R.id.txt_change_service) != null) change = stops.getChildAt(i);
        }
        assertNotNull(change);
        assertEquals(View.VISIBLE, change.findViewById(R.id.txt_change_service).getVisibility());
        // The leg after the change is not cancelled, so its row shows no banner.
        assertEquals(View.GONE, change.findViewById(R.id.service_cancelled_container).getVisibility());

        RecyclerView messages = host.current().findViewById(R.id.service_updates_list);
        // The updates list starts hidden and is shown by tapping its container.
        assertEquals(View.GONE, messages.getVisibility());
        host.current().findViewById(R.id.updates_container).performClick();
        host.settle(5000);
        assertEquals(View.VISIBLE, messages.getVisibility());
        // The first message is expected to start with "Minor delays", as given in the fetched
        // response.
        assertTrue(text(messages.getChildAt(0), R.id.text).startsWith("Minor delays"));
    }

    private static void journeyRows(View view, List<View> rows) {
        // A departure row is a clickable, visible direct child of a `RecyclerView` that contains a
        // departure time view. Matching rows are still searched for nested rows.
        if (view.getParent() instanceof RecyclerView && view.hasOnClickListeners() && view.findViewById(R.id.journey_dep_time) != null && view.isShown()) {
            rows.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) journeyRows(((ViewGroup) view).getChildAt(i), rows);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
