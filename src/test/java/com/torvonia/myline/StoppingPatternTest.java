/*
 * Opens the stopping pattern screen in two ways. From the first service row of the Next 5 list for
 * a stored favourite, the stops must run from the shown station to the row's destination, with
 * departure and arrival suffixes on the times. Started directly as a child of the Next 5 tab group
 * with a hand-built service the data does not know, the screen must show a toast and an empty
 * list.
 */
package com.torvonia.myline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonia.myline.XMLClasses.VLineNext5Journey;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.LegacyScreens;
import com.torvonia.myline.host.ShadowLegacyActivity;
import com.torvonia.myline.host.ShadowLegacyTabHost;
import com.torvonia.myline.host.ShadowSdkSandboxActivityAuthority;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** B6: the stopping pattern of a service, opened from a Next 5 row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLegacyActivity.class, ShadowLegacyActivity.Group.class, ShadowLegacyActivity.Tabs.class,
        ShadowLegacyTabHost.class, ShadowLegacyTabHost.Spec.class, ShadowSdkSandboxActivityAuthority.class})
public class StoppingPatternTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost host = new AppHost();

    private static String text(View row, int id) {
        // Reads a TextView's text by id from a row or page view.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStopsOfTheServiceTappedInNext5() throws Exception {
        AppHost.prepare();
        LegacyScreens.saveFavourites(context, 0, "Ballarat|Ballarat|Melbourne, Southern Cross");
        host.launch(new Intent(context, MainActivity.class));
        host.settle(15000);
        // Page 0 of the pager shows the first favourite; its first service row supplies the time,
        // origin title and destination compared with the stops below.
        ViewPager pager = LegacyScreens.top(host).findViewById(R.id.pager);
        View page = pager.getChildAt(0);
        ListView services = page.findViewById(R.id.list_next_5);
        String leaves = text(services.getChildAt(0), R.id.txt_time);
        String from = text(page, R.id.textStationTitle), to = text(services.getChildAt(0), R.id.txt_station);
        LegacyScreens.clickInRow(services, 0, R.id.lay_home);
        host.settle(15000);

        ListView stops = LegacyScreens.top(host).findViewById(R.id.list_stops);
        // Both ends are built through the adapter, so the last stop is read even when it lies
        // below the visible rows.
        int last = stops.getAdapter().getCount() - 1;
        View first = stops.getAdapter().getView(0, null, stops), end = stops.getAdapter().getView(last, null, stops);
        assertEquals(from, text(first, R.id.textStopName));
        // The first stop has no arrival: its departure is shown.
        assertEquals(leaves + " " + context.getString(R.string.departureAbbreviation), text(first, R.id.textTime));
        assertEquals(to, text(end, R.id.textStopName));
        // The last stop shows an arrival time, marked with the arrival abbreviation.
        assertTrue(text(end, R.id.textTime).endsWith(" " + context.getString(R.string.arrivalAbbreviation)));
    }

    @Test
    public void aServiceTheServiceDoesNotKnowSaysSo() throws Exception {
        AppHost.prepare();
        UserSettings.getInstance().listService.clear();
        // Favourites are cleared and the Next 5 group is launched alone, so the stopping pattern
        // can be started as its child with a service built here.
        TabGroupActivity group = (TabGroupActivity) host.launch(new Intent(context, TabGroupActivityNext5.class));
        host.settle(5000);
        VLineNext5Journey service = new VLineNext5Journey();
        service.serviceIdentifier = "0";
        service.origin = "Ballarat";
        service.destination = "Melbourne, Southern Cross";
        service.departureTime = "2030-06-01T08:15:00";
        // The service is passed to the screen in the intent under the key "VLineService".
        group.startChildActivity("StoppingPattern", new Intent(group, StoppingPattern.class).putExtra("VLineService", service));
        host.settle(10000);

        assertEquals("Sorry, data is not available at this time.", ShadowToast.getTextOfLatestToast());
        // An unknown service leaves the stops list with no rows.
        assertEquals(0, ((ListView) LegacyScreens.top(host).findViewById(R.id.list_stops)).getAdapter().getCount());
    }
}
