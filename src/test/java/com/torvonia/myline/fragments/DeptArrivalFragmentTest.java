/*
 * Drives the Southern Cross board from start to finish under Robolectric. The first test launches
 * MainActivity through AppHost and opens the board from the drawer. It switches between departures
 * and arrivals with the header buttons and checks row order and the station column in each mode.
 * It then advances the main looper to watch the countdown bar, and taps a row to check the service
 * detail screen it opens. The second test feeds an indented XML response straight to
 * VLPlatformServiceParser. The service helper reads rows back as adapter items rather than views,
 * so the checks work on PlatformService data.
 */
package com.torvonia.myline.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonia.myline.R;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.DrawerItems;
import com.torvonia.myline.host.Until;
import com.torvonia.myline.model.PlatformService;
import com.torvonia.myline.screens.MainActivity;
import com.torvonia.myline.screens.ServiceDetailActivity;
import com.torvonia.myline.utils.Application;
import com.torvonia.myline.xml.VLPlatformServiceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** A11: the Southern Cross board lists the stand-in's departures and arrivals, reloads on its countdown, and opens a service. */
@RunWith(RobolectricTestRunner.class)
public class DeptArrivalFragmentTest {
    @Test
    public void boardListsDeparturesAndArrivalsReloadsAndOpensTheServiceDetail() throws Exception {
        // Both first-run flags are set before MainActivity launches, since the test expects to
        // land on the drawer screen and pick a page from it.
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        Application.get(context).setGettingStartedShown();
        Application.get(context).setWhatsNewShown();
        AppHost host = new AppHost();
        Activity main = host.launch(new Intent(context, MainActivity.class));
        // Each settle after a launch or page change lets that screen's work finish before its
        // views are looked up.
        host.settle(10000);
        DrawerItems.select(main, context.getString(R.string.drawer_southerncross));
        host.settle(10000);
        TextView label = main.findViewById(R.id.dest_textView);
        ListView list = main.findViewById(R.id.service_list);
        // Rows arrive asynchronously, so the test waits for a first child before reading. In
        // departures mode rows must be in non-decreasing departure time: 10:05 after 10:00 passes,
        // 09:55 after 10:00 fails, and equal times pass because only before() is rejected.
        Until.until(() -> list.getChildCount() > 0);
        assertEquals("Destination", label.getText().toString());
        assertTrue(list.getCount() > 0);
        for (int i = 1; i < list.getCount(); i++) {
            assertFalse(service(list, i).getDeptTime().before(service(list, i - 1).getDeptTime()));
        }
        // The first row's station text must equal its service's destination, which ties the drawn
        // row to the adapter data.
        assertEquals(service(list, 0).getDestination(), ((TextView) list.getChildAt(0).findViewById(R.id.service_station)).getText().toString());

        // button_right switches to arrivals. The first row's detail button turning invisible is
        // the sign that rows were redrawn in arrivals mode.
        main.findViewById(R.id.button_right).performClick();
        Until.until(() -> list.getChildAt(0).findViewById(R.id.service_detail_button).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.service_detail_button).getVisibility());
        assertEquals("Origin", label.getText().toString());
        // In arrivals mode the order is by arrival time, and the station column shows the origin
        // instead of the destination.
        for (int i = 1; i < list.getCount(); i++) {
            assertFalse(service(list, i).getArrivalTime().before(service(list, i - 1).getArrivalTime()));
        }
        assertEquals(service(list, 0).getOrigin(), ((TextView) list.getChildAt(0).findViewById(R.id.service_station)).getText().toString());

        // The 15 s countdown runs down, then a reload starts it again.
        ProgressBar countDown = main.findViewById(R.id.countdown_progressBar);
        // If the bar counts down from full over 15 s, after 10 s it is near a third, so below 50.
        // Six more seconds pass the 15 s mark, where a reload refills it, leaving about one second
        // gone and the bar well above 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(countDown.getProgress() < 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(countDown.getProgress() > 50);

        main.findViewById(R.id.button_left).performClick();
        // The rows take the departures mode at once and the departures when they come.
        Until.until(() -> list.getChildAt(0).findViewById(R.id.service_detail_button).getVisibility() == View.VISIBLE
                && "Melbourne, Southern Cross".equals(service(list, 0).getOrigin()));
        // The first service is kept before the click so its platform can be matched on the detail
        // screen.
        PlatformService first = service(list, 0);
        list.getChildAt(0).performClick();
        host.settle(10000);

        assertTrue(host.current() instanceof ServiceDetailActivity);
        RecyclerView stops = host.current().findViewById(R.id.service_detail_lst_stops);
        Until.until(() -> stops.getChildCount() > 0);
        assertTrue(stops.getAdapter().getItemCount() > 1);
        String firstStop = ((TextView) stops.getChildAt(0).findViewById(R.id.listrow_stop_name)).getText().toString();
        // The first stop row joins the station name and platform with CRLF, so the expected text
        // is built the same way.
        assertEquals("Melbourne, Southern Cross\r\nPlatform: " + first.getPlatform(), firstStop);
    }

    @Test
    public void boardReadsAnIndentedResponse() throws Exception {
        // The response has whitespace text between elements and a namespace prefix on the service
        // elements. The parser must step over both and return the single service, whose id is
        // 8001.
        String response = "<GetPlatformDeparturesResponse>\n  <GetPlatformDeparturesResult xmlns:a=\"urn:railservice\">\n"
                + "    <a:PlatformService><a:ServiceIdentifier>8001</a:ServiceIdentifier></a:PlatformService>\n"
                + "  </GetPlatformDeparturesResult>\n</GetPlatformDeparturesResponse>";
        // Parsed on a thread of its own, so a parse that never ends fails the test instead of hanging it.
        assertEquals("8001", Executors.newSingleThreadExecutor().submit(() -> VLPlatformServiceParser.getServices(response, null, false).get(0).getId())
                .get(20, TimeUnit.SECONDS));
    }

    /**
     * Returns the adapter's item at that position, cast to PlatformService, so order and field
     * checks use the data rather than the row views.
     */
    private static PlatformService service(ListView list, int position) {
        return (PlatformService) list.getItemAtPosition(position);
    }
}
