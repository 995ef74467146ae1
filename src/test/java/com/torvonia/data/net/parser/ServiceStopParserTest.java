/*
 * Tests how ServiceStopParser reads a GetJourneyStops answer into stops in document order. Both an
 * i:nil element and an empty element leave a time null, and child elements may come in any order.
 * A missing service identifier reads as an empty string. Text that is not XML yields an empty
 * list, and a cut-off answer yields the stops completed before the cut.
 */
package com.torvonia.data.net.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.data.source.serivceStop.ServiceStopEntity;
import com.torvonia.myline.utils.Application;
import com.valrarix.utilities.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The stop list keeps a missing time missing, in document order; text that is not XML gives no stops, a broken answer the stops before the break. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStopParserTest {
    @Test
    public void missingTimesStayMissingAndOtherTextGivesNoStops() {
        // Analytics provider from the Robolectric application, passed to each parse.
        FirebaseAnalyticsProvider analytics = Application.get(RuntimeEnvironment.getApplication()).getFirebaseAnalyticsProvider();
        // Three stops. The first has a nil arrival. The second has an empty arrival and a nil
        // departure and is a Coach. The third lists its times before its name and has no service
        // identifier or type.
        String xml = "<GetJourneyStopsResponse xmlns=\"http://tempuri.org/\"><GetJourneyStopsResult xmlns:a=\"urn:x\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<a:Stop><a:LocationName>Ballarat</a:LocationName><a:ServiceIdentifier>8012</a:ServiceIdentifier><a:ServiceType>Train</a:ServiceType>"
                + "<a:ArrivalTime i:nil=\"true\"/><a:DepartureTime>2030-06-01T08:15:00</a:DepartureTime></a:Stop>"
                + "<a:Stop><a:LocationName>Ballan</a:LocationName><a:ServiceIdentifier>8012</a:ServiceIdentifier><a:ServiceType>Coach</a:ServiceType>"
                + "<a:ArrivalTime></a:ArrivalTime><a:DepartureTime i:nil=\"true\"/></a:Stop>"
                + "<a:Stop><a:DepartureTime i:nil=\"true\"/><a:ArrivalTime>2030-06-01T09:35:00</a:ArrivalTime><a:LocationName>Melbourne, Southern Cross</a:LocationName></a:Stop>"
                + "</GetJourneyStopsResult></GetJourneyStopsResponse>";

        List<ServiceStopEntity> stops = ServiceStopParser.parse(xml, analytics);

        assertEquals(3, stops.size());
        // A nil arrival reads as null.
        assertNull(stops.get(0).getArrivalTime());
        // The departure keeps its clock time, formatted here as 08:15.
        assertEquals("08:15", DateUtils.ToString(stops.get(0).getDepartTime(), "HH:mm"));
        assertEquals("Train", stops.get(0).getType());
        assertNull(stops.get(1).getArrivalTime());
        // An empty element gives null just as nil does.
        assertNull(stops.get(1).getDepartTime());
        assertEquals("Coach", stops.get(1).getType());
        // Reordered child elements still land in the right fields.
        assertEquals("Melbourne, Southern Cross", stops.get(2).getLocationName());
        assertEquals("09:35", DateUtils.ToString(stops.get(2).getArrivalTime(), "HH:mm"));
        assertNull(stops.get(2).getDepartTime());
        // No ServiceIdentifier element gives an empty string rather than null.
        assertEquals("", stops.get(2).getServiceIdentifier());

        // Plain error text from the service is not XML and gives no stops, not an exception.
        assertTrue(ServiceStopParser.parse("Web Service Error", analytics).isEmpty());
        // A broken answer keeps the stops read before the break.
        assertEquals(1, ServiceStopParser.parse("<GetJourneyStopsResponse><GetJourneyStopsResult><a:Stop><a:LocationName>Ballan</a:LocationName></a:Stop>"
                + "<a:Stop><a:LocationName>Lara", analytics).size());
    }
}
