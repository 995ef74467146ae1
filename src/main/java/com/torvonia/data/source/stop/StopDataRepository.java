/*
 * Wraps a remote stop source with an in-memory index of stations grouped by line code. getAllStops
 * only forwards to the remote source, so callers must pass the loaded list to cacheStops before
 * any lookup here returns something, because every lookup reads only the cache. Stops that are not
 * of type station, or list no lines, are dropped. A stop on several lines is stored under each of
 * its line codes, and the same object is shared by those lists.
 */
package com.torvonia.data.source.stop;

import com.valrarix.utilities.LineUtils;
import com.torvonia.data.StopRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StopDataRepository implements StopRepository {

    private final StopRepository stopRemoteDataSource;

    // Stops grouped by line code
    private Map<String, List<StopEntity>> stopsCache;
    /**
     * Only the initial capacity of the cache map; more line codes than this can still be added.
     */
    private static final int NUM_OF_LINES = 5;

    public StopDataRepository(StopRepository stopRemoteDataSource)  {
        this.stopRemoteDataSource = stopRemoteDataSource;
        stopsCache = new HashMap<>(NUM_OF_LINES);
    }

    @Override
    public void getAllStops(LoadStopsCallback callback) {
        stopRemoteDataSource.getAllStops(callback);
    }

    @Override
    public void cacheStops(List<StopEntity> stops) {
        // Appends to the cache. Nothing checks for duplicates, so caching the same list twice
        // stores each stop twice under each of its lines.
        for (StopEntity stop : stops) {
            cacheStop(stop);
        }
    }

    @Override
    public List<String> getAllLineNames() {
        List<String> lineNames = new ArrayList<>();
        // Names come from the cache keys, so before cacheStops runs this returns an empty list.
        // Each code is turned back into a name, its first letter is uppercased, and the result is
        // sorted alphabetically.
        for (String lineCode : stopsCache.keySet()) {
            lineNames.add(capitalizeLineName(LineUtils.lineCodeToName(lineCode)));
        }
        Collections.sort(lineNames);
        return lineNames;
    }

    @Override
    public void getStopsByLineCode(String lineCode, LoadStopsCallback callback) {
        // When the code is null or not cached, the callback is never called, so a caller waiting
        // on it gets no answer.
        if (lineCode != null && stopsCache.containsKey(lineCode)) {
            callback.onStopsLoaded(stopsCache.get(lineCode));
        }
    }

    @Override
    public String getStopCode(String lineCode, String stopName) {
        if (lineCode != null && stopsCache.containsKey(lineCode)) {
            // Returns the first stop on the line whose name matches ignoring case, or null when
            // none matches or the line is unknown.
            for (StopEntity stop : stopsCache.get(lineCode)) {
                if (stop.getName().equalsIgnoreCase(stopName)) {
                    return stop.getCode();
                }
            }
        }
        return null;
    }

    @Override
    public String getStopName(String lineCode, String stopCode) {
        if (lineCode != null && stopsCache.containsKey(lineCode)) {
            for (StopEntity stop : stopsCache.get(lineCode)) {
                if (stop.getCode().equalsIgnoreCase(stopCode)) {
                    return stop.getName();
                }
            }
        }
        return null;
    }

    @Override
    public StopEntity getStop(String lineCode, String stopName) {
        if (lineCode != null && stopsCache.containsKey(lineCode)) {
            for (StopEntity stop : stopsCache.get(lineCode)) {
                if (stop.getName().equalsIgnoreCase(stopName)) {
                    return stop;
                }
            }
        }
        return null;
    }

    private void cacheStop(StopEntity stopEntity) {
        // Only stops typed station, matched ignoring case, that list at least one line reach the
        // cache.
        if (stopEntity.getLines() == null || stopEntity.getLines().length <= 0 || !stopEntity.getType().equalsIgnoreCase("station")) {
            return;
        }
        for (String lineName : stopEntity.getLines()) {
            // The cache is keyed by code, not name. For example, a station listing two lines is
            // added to the list of each line's code.
            String lineCode = LineUtils.lineNameToCode(lineName);
            if (stopsCache.containsKey(lineCode)) {
                stopsCache.get(lineCode).add(stopEntity);
            } else {
                List<StopEntity> formattedStops = new ArrayList<>();
                formattedStops.add(stopEntity);
                stopsCache.put(lineCode, formattedStops);
            }
        }
    }

    private String capitalizeLineName(String lineName) {
        // Uppercases only the first character. An empty name throws
        // StringIndexOutOfBoundsException at substring(0, 1).
        return lineName.substring(0, 1).toUpperCase() + lineName.substring(1);
    }

}
