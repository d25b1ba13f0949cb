// Stand-in for Google Play services' CameraUpdate (not served here): a change to a camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate {
	CameraPosition apply(CameraPosition camera);
}
