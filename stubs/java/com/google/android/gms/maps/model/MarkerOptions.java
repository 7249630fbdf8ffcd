/* Stand-in for Google Maps' MarkerOptions: it keeps what it is given. */
package com.google.android.gms.maps.model;

/**
 * Each setter only stores its value and returns this builder; unlike the Google Maps class, this
 * stub has no getters, so its fields are read directly.
 */
public final class MarkerOptions {
    String title;
    String snippet;
    BitmapDescriptor icon;
    LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
