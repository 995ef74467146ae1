/*
 * Stand-in for the Google Maps API's GoogleMap (play-services-maps cannot be on the class path
 * here): it renders nothing, but keeps the map type, markers and camera, and with the
 * my-location layer on, passes GPS fixes from LocationManager to the OnMyLocationChangeListener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing: it keeps the map type, markers and camera only for describe(), and runs the
 * onChange runnable after marker and camera changes. The my-location listener gets GPS fixes only
 * while the layer is enabled, a listener is set and attach() has supplied a context;
 * updateLocationUpdates() starts or stops the updates whenever one of these three changes.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final LocationListener gpsListener = this::onFix;
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 2;
    private boolean myLocationEnabled;
    private OnMyLocationChangeListener myLocationListener;
    private LocationManager locationManager;
    private boolean listening;
    private Runnable onChange;

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationUpdates();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
        updateLocationUpdates();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        changed();
    }

    public void clear() {
        markers.clear();
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        if (update.zoom != null) zoom = update.zoom;
        changed();
    }

    /** No animation: the camera goes straight to the end state. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** What a renderer would draw, as text. */
    String describe() {
        StringBuilder text = new StringBuilder("Map (type ").append(mapType).append(")\ncentre ")
                .append(cameraTarget).append(", zoom ").append(zoom)
                .append("\n").append(markers.size()).append(" markers");
        for (int i = 0; i < markers.size() && i < 5; i++) {
            text.append("\n- ").append(markers.get(i).getTitle()).append(" @ ").append(markers.get(i).getPosition());
        }
        return text.toString();
    }

    void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    /** Context for location updates while the fragment is attached; null detaches. */
    void attach(Context context) {
        if (locationManager != null && listening) locationManager.removeUpdates(gpsListener);
        listening = false;
        locationManager = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        updateLocationUpdates();
    }

    private void updateLocationUpdates() {
        boolean want = myLocationEnabled && myLocationListener != null && locationManager != null;
        if (want == listening) return;
        // The library throws SecurityException from setMyLocationEnabled when location permission
        // is missing; this stub catches it and carries on.
        try {
            if (want) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener, Looper.getMainLooper());
                listening = true;
                Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last != null) new Handler(Looper.getMainLooper()).post(() -> onFix(last));
            } else {
                locationManager.removeUpdates(gpsListener);
                listening = false;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            listening = false; // no permission or no GPS provider: no my-location fixes
        }
    }

    private void onFix(Location location) {
        OnMyLocationChangeListener listener = myLocationListener;
        if (listener != null && myLocationEnabled) listener.onMyLocationChange(location);
    }

    private void changed() {
        if (onChange != null) onChange.run();
    }
}
