/*
 * Declares stop data access: synchronous lookups of line names, stop codes, stop names and
 * StopEntity values keyed by line code, plus a cache write and callback-based loads of all stops
 * or of one line's stops.
 */
package com.torvonia.data;

import com.torvonia.data.source.stop.StopEntity;

import java.util.List;

public interface StopRepository {
    interface LoadStopsCallback {
        void onStopsLoaded(List<StopEntity> stops);
    }

    List<String> getAllLineNames();
    String getStopCode(String lineCode, String stopName);
    String getStopName(String lineCode, String stopCode);
    StopEntity getStop(String lineCode, String stopCode);

    void cacheStops(List<StopEntity> stops);
    void getAllStops(LoadStopsCallback callback);
    void getStopsByLineCode(String lineCode, LoadStopsCallback callback);
}
