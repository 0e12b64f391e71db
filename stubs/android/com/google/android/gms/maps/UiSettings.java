// Stand-in for Google Play services maps (not served here): the map's on-screen controls and gestures.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls, myLocationButton, compass = true, rotateGestures = true, zoomGestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
