/*
 * Tests how LocationsParser reads a GetAllLocations answer into stops. It keeps a location only
 * when it has both a line and a stop type, and it skips elements that are not locations, along
 * with nested children it does not know. A second test checks that caching the empty result of an
 * answer with no accepted location leaves the stop repository with no line names. Each parse gets
 * the application's analytics provider.
 */
package com.torvonia.data.net.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.data.source.stop.StopDataRepository;
import com.torvonia.data.source.stop.StopEntity;
import com.torvonia.myline.utils.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** GetAllLocations answers: the stops start-up caches. */
@RunWith(RobolectricTestRunner.class)
public class LocationsParserTest {
    /**
     * The fixed envelope around the locations, so each test writes only the Location elements.
     */
    private static final String OPEN = "<GetAllLocationsResponse xmlns=\"http://tempuri.org/\"><GetAllLocationsResult xmlns:a=\"urn:x\">";
    private static final String CLOSE = "</GetAllLocationsResult></GetAllLocationsResponse>";

    /**
     * Taken from the Robolectric application and handed to every parse.
     */
    private final FirebaseAnalyticsProvider analytics = Application.get(RuntimeEnvironment.getApplication()).getFirebaseAnalyticsProvider();

    @Test
    public void keepsLocationsWithLineAndTypeAndDropsBadOnes() {
        // Four locations: a complete one, one without a StopType, one without a Line that follows
        // a stray Note and holds a nested Extra element, and one without a VNetStopCode.
        List<StopEntity> stops = LocationsParser.parse(OPEN
                + "<a:Location><a:GPSLatitude>-37.5587</a:GPSLatitude><a:GPSLongitude>143.8597</a:GPSLongitude><a:Line>Ballarat</a:Line><a:LocationName>Ballarat</a:LocationName><a:StopType>Station</a:StopType><a:VNetStopCode>BAT</a:VNetStopCode></a:Location>"
                + "<a:Location><a:Line>Ballarat</a:Line><a:LocationName>No type</a:LocationName></a:Location>"
                + "<a:Note>skipped</a:Note><a:Location><a:StopType>Station</a:StopType><a:LocationName>No line</a:LocationName><a:Extra><a:Inner/></a:Extra></a:Location>"
                + "<a:Location><a:Line>Geelong</a:Line><a:LocationName>Lara</a:LocationName><a:StopType>Station</a:StopType></a:Location>"
                + CLOSE, analytics);
        // Only the first and last locations survive, in document order.
        assertEquals(2, stops.size());
        assertEquals("BAT", stops.get(0).getCode());
        // Latitude is read as a double from the GPSLatitude text.
        assertEquals(-37.5587, stops.get(0).getLocation().getLatitude(), 1e-9);
        assertEquals("Lara", stops.get(1).getName());
        // A missing stop code gives an empty string, not null.
        assertEquals("", stops.get(1).getCode());
    }

    @Test
    public void anAnswerWithNoAcceptedLocationCachesNothing() {
        // The single location has neither line nor type, so the list is empty.
        List<StopEntity> stops = LocationsParser.parse(OPEN + "<a:Location><a:LocationName>Nowhere</a:LocationName></a:Location>" + CLOSE, analytics);
        StopDataRepository repository = new StopDataRepository(null);
        repository.cacheStops(stops);
        // Caching an empty list leaves the repository with no line names at all.
        assertTrue(repository.getAllLineNames().isEmpty());
    }
}
