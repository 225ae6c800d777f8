/*
 * Latitude, longitude and accuracy passed to partner adapters, fixed at construction. It holds the
 * same three values as TapAdLocation, with no range check.
 */
package com.tapsdk.tapad.group.adapter;

public class AdapterLocation {
    private final double latitude;
    private final double longitude;
    private final double accuracy;

    public AdapterLocation(double latitude, double longitude, double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }
}
