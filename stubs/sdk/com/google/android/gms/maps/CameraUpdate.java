/*
 * Stand-in for the Google Maps API's CameraUpdate (play-services-maps cannot be on the class
 * path here): a new target, a new zoom, or both; null leaves that part unchanged.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
