/*
 * Checks how a card's journeys are split and ordered once a response is parsed and mapped. The
 * `next5` helper wraps journey fragments from `journey` in a response envelope, parses them with
 * `Next5Parser` for the Ballarat to Southern Cross pair, and maps the result against a favourite
 * with `Next5.map`. Departure times are set relative to the current clock, so each run checks the
 * split against the real "now". Descriptions are read from the mapped journeys.
 */
package com.torvonia.myline.model;

import static org.junit.Assert.assertEquals;

import com.torvonia.data.net.parser.Next5Parser;
import com.torvonia.data.source.favourite.FavouriteEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A card's journeys: departed ones are the previous 5, the rest the next 5, each in departure order. */
@RunWith(RobolectricTestRunner.class)
public class Next5Test {
    @Test
    public void splitsJourneysIntoPreviousAndNextByDepartureTime() throws Exception {
        long now = System.currentTimeMillis();
        // The four departures are given out of order (+120, -60, +30, -90 minutes), so the
        // asserted lists (-90, -60 before and +30, +120 after) show that the mapping sorts each
        // side rather than keeping input order.
        String journeys = journey(now + 120 * 60000) + journey(now - 60 * 60000) + journey(now + 30 * 60000) + journey(now - 90 * 60000);
        Next5 next5 = next5(journeys);

        assertEquals(Next5.STATE_SUCCESS, next5.getState());
        assertEquals(2, next5.getPrevious5Journey().size());
        // Whole minutes are compared because the formatted time drops milliseconds. Dropping them
        // never crosses a minute boundary, so both sides divide down to the same minute.
        assertEquals(minutes(now - 90 * 60000), minutes(next5.getPrevious5Journey().get(0).getDepartTime().getTime()));
        assertEquals(minutes(now - 60 * 60000), minutes(next5.getPrevious5Journey().get(1).getDepartTime().getTime()));
        assertEquals(2, next5.getNext5Journey().size());
        assertEquals(minutes(now + 30 * 60000), minutes(next5.getNext5Journey().get(0).getDepartTime().getTime()));
        assertEquals(minutes(now + 120 * 60000), minutes(next5.getNext5Journey().get(1).getDepartTime().getTime()));
    }

    /** A journey to a station whose name starts with "Station" is described with that name. */
    @Test
    public void describesAJourneyToAStationNamedStationSomething() throws Exception {
        // The destination becomes "Station Pier" and a matching ServiceDestination element is
        // added right after it. The expected description then reads "Towards Station Pier".
        String journey = journey(System.currentTimeMillis() + 30 * 60000).replace("Melbourne, Southern Cross</a:Destination>",
                "Station Pier</a:Destination><a:ServiceDestination>Station Pier</a:ServiceDestination>");
        assertEquals("Towards Station Pier", next5(journey).getNext5Journey().get(0).getJourneyDescription().toString());
    }

    private static Next5 next5(String journeys) throws Exception {
        // The service is marked active so that the parser sees a live service alongside the
        // journeys.
        String xml = "<GetNextPrevious5JourneysResponse><GetNextPrevious5JourneysResult><a:Journeys>" + journeys
                + "</a:Journeys><a:ServiceIsActive>true</a:ServiceIsActive></GetNextPrevious5JourneysResult></GetNextPrevious5JourneysResponse>";
        FavouriteEntity favourite = new FavouriteEntity();
        favourite.setId(7);
        // The origin and destination passed to the parser match the Origin and Destination written
        // into every leg by `journey`.
        return Next5.map(Next5Parser.parse(xml, "Ballarat", "Melbourne, Southern Cross"), favourite);
    }

    private static long minutes(long millis) {
        // Integer division floors, so any two instants within the same clock minute give the same
        // value.
        return millis / 60000;
    }

    private static String journey(long departure) {
        // The pattern has no zone, so the time is written in the JVM's default zone. Arrival is
        // given the same time as departure.
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(departure));
        return "<a:Journey><a:Legs><a:Leg><a:DepartureTime>" + time + "</a:DepartureTime><a:ArrivalTime>" + time + "</a:ArrivalTime>"
                + "<a:Origin>Ballarat</a:Origin><a:Destination>Melbourne, Southern Cross</a:Destination><a:ServiceType>Train</a:ServiceType></a:Leg></a:Legs></a:Journey>";
    }
}
