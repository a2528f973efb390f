/*
 * Adds a creation time in epoch milliseconds to an XmAdLocation. The Location and XmAdLocation
 * constructors copy latitude and longitude and stamp the current time, while the third constructor
 * takes an explicit time.
 */
package com.ximalaya.ting.android.adsdk.model.location;

import android.location.Location;

import com.ximalaya.ting.android.adsdk.external.bean.XmAdLocation;

public final class TimedLocation extends XmAdLocation {
	public long createdAt;

	public TimedLocation(Location location) {
		super(location.getLatitude(), location.getLongitude());
		createdAt = System.currentTimeMillis();
	}

	private long getCreatedAt() {
		return createdAt;
	}

	public TimedLocation(XmAdLocation location) {
		super(location.getLatitude(), location.getLongitude());
		createdAt = System.currentTimeMillis();
	}

	public TimedLocation(double latitude, double longitude, long createdAt) {
		super(latitude, longitude);
		this.createdAt = createdAt;
	}

}
