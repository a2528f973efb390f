/*
 * Mutable latitude and longitude pair: the constructor stores both values and the setters replace
 * either one later.
 */
package com.ximalaya.ting.android.adsdk.external.bean;

public class XmAdLocation {
    private double latitude;
    private double longitude;

    /**
     * The 0.0 assignments are replaced at once, so the fields end up holding exactly the
     * arguments.
     */
    public XmAdLocation(double latitude, double longitude) {
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
