/* Stand-in for Google Maps' UiSettings: it keeps the switches it is given. */
package com.google.android.gms.maps;

public class UiSettings {
    boolean compassEnabled;
    boolean zoomControlsEnabled;
    boolean myLocationButtonEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
