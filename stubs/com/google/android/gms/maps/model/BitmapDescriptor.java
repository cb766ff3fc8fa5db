// Stand-in for Google Maps' BitmapDescriptor: a marker icon, here a default pin of one hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
