/*
 * Builds ServiceListAdapter rows for lists of PlatformService and reads each row's time info text,
 * first in departure mode and then in arrival mode. Times are offsets from the current clock, so
 * each case lands on a known branch.
 */
package com.torvonia.myline.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvonia.myline.R;
import com.torvonia.myline.model.PlatformService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The board's time column: each status in each mode, minutes truncated, under 2 minutes "now", arrivals from the scheduled time when no actual one is known. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListAdapterTest {
    private static final long MINUTE = 60000;

    @Test
    public void timeInfoFollowsStatusAndMode() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // For departures, a Running service that left a minute ago reads "now". A Planned service
        // 10.5 minutes away truncates to 10 min, and one 1 minute away is under 2 minutes and
        // reads "now". An Arrived service shows nothing.
        List<PlatformService> departures = Arrays.asList(
                service("Running", now - MINUTE, null), service("Planned", now + 10 * MINUTE + 30000, null),
                service("Planned", now + MINUTE, null), service("Arrived", now, null));
        assertEquals(Arrays.asList("Departing now", "Departing in 10 min", "Departing now", ""), timeInfo(context, departures, true));

        // There is no actual arrival, so the scheduled arrival 20.5 minutes away gives 20 min.
        PlatformService scheduledOnly = service("Running", now - 60 * MINUTE, null);
        scheduledOnly.setScheduledArrivalTime(new Date(now + 20 * MINUTE + 30000));
        // An Arrived service with an actual time reads Arrived. A Running service with an actual
        // arrival 1.5 minutes off is under 2 minutes and reads "now". A Planned service shows
        // nothing, even with an arrival time.
        List<PlatformService> arrivals = Arrays.asList(
                service("Arrived", now - 60 * MINUTE, new Date(now - MINUTE)), service("Running", now - 60 * MINUTE, new Date(now + 90000)),
                scheduledOnly, service("Planned", now, new Date(now + 30 * MINUTE)));
        assertEquals(Arrays.asList("Arrived", "Arriving now", "Arriving in 20 min", ""), timeInfo(context, arrivals, false));
    }

    private static PlatformService service(String status, long departure, Date arrival) {
        PlatformService service = new PlatformService();
        service.setId("8021");
        service.setStatus(status);
        service.setDeptTime(new Date(departure));
        service.setArrivalTime(arrival);
        service.setPlatform("1");
        return service;
    }

    private static List<String> timeInfo(Context context, List<PlatformService> services, boolean isDeparture) {
        ServiceListAdapter adapter = new ServiceListAdapter(context, R.layout.listrow_service, services, isDeparture);
        String[] texts = new String[services.size()];
        for (int i = 0; i < texts.length; i++) {
            // Each row is built fresh, with no view to reuse, and the texts keep list order.
            texts[i] = ((TextView) adapter.getView(i, null, new FrameLayout(context)).findViewById(R.id.service_time_info)).getText().toString();
        }
        return Arrays.asList(texts);
    }
}
