/*
 * Stand-in for the Maps API v1 MapController (maps.jar, which no registry serves). The only
 * caller keeps an unused field of this type, so the class is empty.
 */
package com.google.android.maps;

public class MapController {
}
