/*
 * Stand-in for the Google Maps API's BitmapDescriptorFactory (play-services-maps cannot be on
 * the class path here).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
