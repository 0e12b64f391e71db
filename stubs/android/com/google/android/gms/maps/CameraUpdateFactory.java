// Stand-in for Google Play services maps (not served here). Zoom levels follow the usual tiling: at zoom z
// the world is 256 * 2^z pixels wide.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MAX_ZOOM = 21f;

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, Math.min(zoom, MAX_ZOOM));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double usableWidth = Math.max(1, width - 2 * padding), usableHeight = Math.max(1, height - 2 * padding);
        double zoom = MAX_ZOOM;
        if (lngSpan > 0) zoom = Math.min(zoom, log2(usableWidth * 360 / (256 * lngSpan)));
        // Treats latitude as linear, 180 degrees over the world's height, unlike the Mercator maps
        // of Play services, so tall bounds zoom differently.
        if (latSpan > 0) zoom = Math.min(zoom, log2(usableHeight * 180 / (256 * latSpan)));
        return new CameraUpdate(bounds.getCenter(), (float) Math.max(0, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
