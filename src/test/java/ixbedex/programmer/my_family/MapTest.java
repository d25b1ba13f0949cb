/*
 * Robolectric tests for the Map screen, read through its map field: the markers, camera position,
 * info-window adapter and click listener the screen sets on it. Each test inserts people with or
 * without a GPS value, then opens the screen.
 */
package ixbedex.programmer.my_family;

import static ixbedex.programmer.my_family.Family.exec;
import static ixbedex.programmer.my_family.Family.next;
import static ixbedex.programmer.my_family.Family.person;
import static ixbedex.programmer.my_family.Family.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void eachPersonWithAPositionGetsAMarkerAndTheCameraFitsThem() {
		int bangkok = person("male", "สมชาย", "", "", "", "13.75,100.5");
		person("male", "ไม่มีที่อยู่");
		int chiangMai = person("female", "สมศรี", "", "", "", "18.79,98.98");
		GoogleMap map = start(Map.class, new Intent()).map;

		// The person without GPS gets no marker; the markers follow insertion order and carry the
		// person id as their title.
		assertEquals(2, map.markers.size());
		assertEquals("" + bangkok, map.markers.get(0).getTitle());
		assertEquals("" + chiangMai, map.markers.get(1).getTitle());
		assertEquals(18.79, map.markers.get(1).getPosition().latitude, 1e-9);
		CameraPosition camera = map.getCameraPosition();
		// The camera target is the midpoint of the marker latitudes and longitudes, here 16.27 and
		// 99.74.
		assertEquals((13.75 + 18.79) / 2, camera.target.latitude, 1e-9);
		assertEquals((100.5 + 98.98) / 2, camera.target.longitude, 1e-9);
		// Fitting two distant points needs a wider view than the cap of 16.
		assertTrue(camera.zoom < 16);
	}

	@Test
	public void theCameraZoomsNoCloserThan16() {
		person("male", "สมชาย", "", "", "", "13.75,100.5");
		// With a single marker the zoom is exactly the cap of 16.
		assertEquals(16, start(Map.class, new Intent()).map.getCameraPosition().zoom, 0);
	}

	@Test
	public void infoWindowShowsThePersonItsPhoneIconsDialAndItsClickOpensShowPersonal() {
		int somchai = person("male", "สมชาย", "5/มีนาคม/2530", "", "0812345678", "13.75,100.5");
		// HOMEPHONE is set separately because person() writes it as empty.
		exec("UPDATE PERSONAL SET HOMEPHONE='053 123456' WHERE ID=" + somchai);
		int somsri = person("female", "สมศรี", "", "", "", "18.79,98.98");
		Map activity = start(Map.class, new Intent());
		GoogleMap map = activity.map;
		Marker first = map.markers.get(0), second = map.markers.get(1);

		View info = map.infoWindowAdapter.getInfoWindow(first);
		assertEquals("สมชาย", ((TextView) info.findViewById(R.id.map_info_nick_name)).getText().toString());
		assertEquals("5/มีนาคม/2530", ((TextView) info.findViewById(R.id.map_info_birth)).getText().toString());
		// Each phone icon opens the dialer with tel: and its own stored number, mobile and home.
		info.findViewById(R.id.map_info_mobile).performClick();
		Intent dial = next(activity);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0812345678", dial.getData().toString());
		info.findViewById(R.id.map_info_home).performClick();
		assertEquals("tel:053 123456", next(activity).getData().toString());

		View empty = map.infoWindowAdapter.getInfoWindow(second);
		empty.findViewById(R.id.map_info_mobile).performClick();
		empty.findViewById(R.id.map_info_home).performClick();
		// Empty numbers make both icons start nothing.
		assertNull(next(activity));

		// Clicking the window itself, not an icon, opens that person's ShowPersonal.
		map.onInfoWindowClickListener.onInfoWindowClick(second);
		Intent open = next(activity);
		assertEquals(ShowPersonal.class.getName(), open.getComponent().getClassName());
		assertEquals(somsri, open.getIntExtra("personal_id", 0));
	}
}
