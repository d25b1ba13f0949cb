// Stand-in for Google Play services' CameraUpdateFactory (not served here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	static final float MAX_ZOOM = 21;

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return camera -> new CameraPosition(target, zoom);
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return camera -> new CameraPosition(camera.target, zoom);
	}

	// Centres on the bounds; the zoom shows their larger span across the 360 degrees of zoom 0
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
		LatLng sw = bounds.southwest, ne = bounds.northeast;
		double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
		float zoom = span == 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.log(360 / span) / Math.log(2));
		LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		return newLatLngZoom(centre, zoom);
	}
}
