/*
 * Stand-in for the Google Maps API's LatLng: the real play-services-maps cannot be on the class
 * path (its SupportMapFragment is an androidx Fragment, the caller uses support-v4).
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%.5f,%.5f", latitude, longitude);
    }
}
