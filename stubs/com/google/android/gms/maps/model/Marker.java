// Stand-in for Google Play services' Marker (not served here).
package com.google.android.gms.maps.model;

public final class Marker {
	private final String title;
	private final LatLng position;

	public Marker(String title, LatLng position) {
		this.title = title;
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}
}
