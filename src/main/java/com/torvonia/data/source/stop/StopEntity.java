package com.torvonia.data.source.stop;

import android.location.Location;

/**
 * One location from GetAllLocations. Not a table; stops are kept in memory only. All values are
 * fixed at construction.
 */
public class StopEntity {
    /**
     * Separates line names when a location serves more than one line.
     */
    private static final String LINE_DELIMITER = ",";

    private String code;
    private String name;
    private String type;
    private double lat;
    private double lon;
    private String line;

    public StopEntity(String code, String name, String type, double lat, double lon, String line) {
        this.code = code;
        this.name = name;
        this.type = type;
        this.lat = lat;
        this.lon = lon;
        this.line = line;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * The line names this stop is on, each trimmed. A name may still be one that LineUtils does not
     * know; the caller maps it to a code.
     */
    public String[] getLines() {
        if (line == null) return null;
        String[] lines = line.split(LINE_DELIMITER);
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].trim();
        }
        return lines;
    }

    /**
     * A new Location on each call, so a caller that keeps or changes it does not affect this stop.
     */
    public Location getLocation() {
        Location location = new Location(name);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }
}
