/*
 * Stand-in for the Google Maps API's marker icon handle (play-services-maps cannot be on the
 * class path here): remembers the drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
