/*
 * Fetches every location from the network service, turns the response body into stop entities with
 * LocationsParser, and hands them to the callback. Only getAllStops does work here: the cache and
 * lookup methods either do nothing or return null.
 */
package com.torvonia.data.source.stop;

import com.torvonia.data.FirebaseAnalyticsProvider;
import com.torvonia.data.StopRepository;
import com.torvonia.data.net.VLService;
import com.torvonia.data.net.parser.LocationsParser;

import java.util.List;

public class StopRemoteDataSource implements StopRepository {

    private final VLService vlService;
    private FirebaseAnalyticsProvider firebaseAnalyticsProvider;

    public StopRemoteDataSource(VLService vlService, FirebaseAnalyticsProvider firebaseAnalyticsProvider) {
        this.vlService = vlService;
        this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
    }

    @Override
    public void getAllStops(LoadStopsCallback callback) {
        // The lambda runs when the service delivers the body. A null or empty body produces no
        // callback at all, so the caller is never told that nothing was loaded.
        vlService.getAllLocations((locationsResultBody -> {
            if (locationsResultBody != null && !locationsResultBody.equals("")) {
                // The analytics provider is passed to the parser together with the body.
                callback.onStopsLoaded(LocationsParser.parse(locationsResultBody, firebaseAnalyticsProvider));
            }
        }));
    }

    @Override
    public void cacheStops(List<StopEntity> stops) {

    }

    @Override
    public List<String> getAllLineNames() {
        return null;
    }

    @Override
    public StopEntity getStop(String lineCode, String stopName) {
        return null;
    }

    @Override
    public String getStopCode(String line, String stopName) {
        return null;
    }

    @Override
    public String getStopName(String lineCode, String stopCode) {
        return null;
    }

    @Override
    public void getStopsByLineCode(String lineCode, LoadStopsCallback callback) {

    }
}
