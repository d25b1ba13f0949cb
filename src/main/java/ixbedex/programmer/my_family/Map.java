/*
 * Shows each person in the PERSONAL table who has a non-empty GPS value as a marker on a map, with
 * the person's avatar image drawn into a small layout and used as the marker icon. Once the map
 * has loaded, the camera fits all markers, but it never zooms closer than level 16. Each marker's
 * title holds the person's ID. Both the info window adapter and the info-window click listener
 * read that ID back: the adapter uses it to re-query the row and fill a detail card, and the
 * listener uses it to open ShowPersonal. The database is closed after the markers are built, so
 * each info window opens its own connection.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;

public class Map extends Activity {
	/**
	 * Null when the fragment's map is not available; no markers or listeners are set up in that
	 * case.
	 */
	GoogleMap map;
	/**
	 * Becomes true once at least one marker has been added; it gates the camera fit, because
	 * LatLngBounds.Builder.build() throws when no point was included.
	 */
	boolean isAdd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		AdRequest adRequest = adBuilder.build();
		mAdView.loadAd(adRequest);

		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		// May return null, which is checked before markers are added and again before the
		// listeners are attached.
		map = mapFragment.getMap();

		SQLiteDatabase db = new DataBaseOpenHelper(this).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM PERSONAL", null);
		// The loop walks the rows by count and advances with moveToNext on every pass, including
		// rows that are skipped for having no GPS value.
		cursor.moveToFirst();

		if (cursor.getCount() > 0) {
			if (map != null) {
				Bitmap icon;
				LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
				for (int i = 0; i < cursor.getCount(); i++) {
					// Rows with an empty GPS value get no marker and are left out of the camera
					// bounds.
					if (!cursor.getString(cursor.getColumnIndex("GPS"))
							.isEmpty()) {
						MarkerOptions marker = new MarkerOptions();
						LatLng position = new LatLng(0, 0);

						// GPS is expected as "lat,long"; for example, "13.75,100.5" gives
						// LatLng(13.75, 100.5).
						String[] latLong = cursor.getString(
								cursor.getColumnIndex("GPS"))
								.split(",");

						// If the value has no comma or a part is not a number, the exception is
						// swallowed and the position stays (0,0); that marker is still added and
						// included in the bounds.
						try {
							position = new LatLng(Double.parseDouble(latLong[0]),
									Double.parseDouble(latLong[1]));
						} catch (Exception e) {
						}

						// With no avatar file name, a default drawable is chosen by SEX; any value
						// other than "male" gets the female image.
						if (cursor.getString(cursor.getColumnIndex("AVATAR"))
								.isEmpty()) {
							if (cursor.getString(cursor.getColumnIndex("SEX"))
									.equals("male")) {
								icon = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.avatar_male);
							} else {
								icon = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.avatar_female);
							}
						} else {
							try {
								// Avatars are read from <external
								// storage>/MyFamily_Images/<ID>/<AVATAR>.
								File path = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/MyFamily_Images/"
										+ cursor.getString(cursor
												.getColumnIndex("ID")) + "/");
								icon = BitmapFactory
										.decodeFile(String.valueOf(new File(
												path, cursor.getString(cursor
														.getColumnIndex("AVATAR")))));
								// decodeFile returns null for a missing or undecodable file;
								// throwing here sends that case to the same default-by-sex
								// fallback as any other failure.
								if (icon == null) throw new Exception("no avatar");
							} catch (Exception e) {
								if (cursor.getString(
										cursor.getColumnIndex("SEX")).equals(
										"male")) {
									icon = BitmapFactory.decodeResource(
											getResources(),
											R.drawable.avatar_male);
								} else {
									icon = BitmapFactory.decodeResource(
											getResources(),
											R.drawable.avatar_female);
								}
							}
						}

						// The layout is inflated with no parent and is never attached to a window,
						// so its layout params, measure and layout all have to be set by hand
						// before it can be drawn.
						RelativeLayout view_marker = (RelativeLayout) getLayoutInflater()
								.inflate(R.layout.map_avatar, null, false);
						ImageView avatar = (ImageView) view_marker
								.findViewById(R.id.avartar);
						avatar.setImageBitmap(icon);
						DisplayMetrics displayMetrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(
								displayMetrics);
						view_marker.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						view_marker.measure(displayMetrics.widthPixels,
								displayMetrics.heightPixels);
						// Without measure and layout, the measured width and height would be 0,
						// and createBitmap throws on a zero size.
						view_marker.layout(0, 0, displayMetrics.widthPixels,
								displayMetrics.heightPixels);

						// Render the inflated avatar layout into a bitmap for the marker icon
						view_marker.buildDrawingCache();
						// The bitmap takes the measured size of the layout; ARGB_8888 keeps any
						// transparent areas around the avatar.
						Bitmap avatar_marker = Bitmap.createBitmap(
								view_marker.getMeasuredWidth(),
								view_marker.getMeasuredHeight(),
								Bitmap.Config.ARGB_8888);

						Canvas canvas = new Canvas(avatar_marker);
						view_marker.draw(canvas);

						marker.icon(BitmapDescriptorFactory
								.fromBitmap(avatar_marker));
						marker.position(position);
						// The title carries the numeric ID string, which the info window and the
						// click handler both pass to Integer.parseInt, so it must stay a plain
						// integer.
						marker.title(cursor.getString(cursor.getColumnIndex("ID")));
						map.addMarker(marker);

						latLngBounds.include(marker.getPosition());
						isAdd = true;
					}
					cursor.moveToNext();
				}
				if (isAdd) {
					LatLngBounds bounds = latLngBounds.build();
					final CameraUpdate cameraUpdate = CameraUpdateFactory
							.newLatLngBounds(bounds, 100);
					// newLatLngBounds needs the map view to have a size, so the camera move waits
					// until the map reports it has loaded.
					map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
						@Override
						public void onMapLoaded() {
							map.moveCamera(cameraUpdate);
							// A single marker, or markers very close together, would make the
							// bounds zoom in very far; the zoom is capped at 16.
							if (map.getCameraPosition().zoom > 16) {
								map.moveCamera(CameraUpdateFactory.zoomTo(16));
							}
						}
					});
				}
			}
		}
		// Closed before the listeners are attached; the callbacks below open their own connection
		// each time.
		cursor.close();
		db.close();
		if (map == null) return;
		// getInfoWindow returns a complete custom window, so getInfoContents is only consulted
		// when getInfoWindow returns null, which never happens here.
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(Marker marker) {
				int id = Integer.parseInt(marker.getTitle());
				View view = getLayoutInflater().inflate(R.layout.map_info, null, false);
				// The font is loaded again from assets each time a window is built.
				Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/thaisanslite.otf");
				
				SQLiteDatabase db = new DataBaseOpenHelper(Map.this).getReadableDatabase();
				// Fetches the marker's person by ID with a bound parameter.
				Cursor cur = db.rawQuery("SELECT * FROM PERSONAL WHERE ID=? ",new String[] { String.valueOf(id) });
				cur.moveToFirst();
				
				TextView map_info_text_view_1 = (TextView) view.findViewById(R.id.map_info_text_view_1); map_info_text_view_1.setTypeface(typeface);
				TextView map_info_text_view_2 = (TextView) view.findViewById(R.id.map_info_text_view_2); map_info_text_view_2.setTypeface(typeface);
				TextView map_info_text_view_3 = (TextView) view.findViewById(R.id.map_info_text_view_3); map_info_text_view_3.setTypeface(typeface);
				TextView map_info_text_view_4 = (TextView) view.findViewById(R.id.map_info_text_view_4); map_info_text_view_4.setTypeface(typeface);
				TextView map_info_text_view_5 = (TextView) view.findViewById(R.id.map_info_text_view_5); map_info_text_view_5.setTypeface(typeface);
				TextView map_info_text_view_6 = (TextView) view.findViewById(R.id.map_info_text_view_6); map_info_text_view_6.setTypeface(typeface);
				TextView map_info_text_view_7 = (TextView) view.findViewById(R.id.map_info_text_view_7); map_info_text_view_7.setTypeface(typeface);
				TextView map_info_text_view_8 = (TextView) view.findViewById(R.id.map_info_text_view_8); map_info_text_view_8.setTypeface(typeface);
				TextView map_info_text_view_9 = (TextView) view.findViewById(R.id.map_info_text_view_9); map_info_text_view_9.setTypeface(typeface);
				TextView map_info_text_view_10 = (TextView) view.findViewById(R.id.map_info_text_view_10); map_info_text_view_10.setTypeface(typeface);
				
				ImageView map_info_male = (ImageView) view.findViewById(R.id.map_info_male);
				ImageView map_info_female = (ImageView) view.findViewById(R.id.map_info_female);
				EditText map_info_nick_name = (EditText) view.findViewById(R.id.map_info_nick_name);
				EditText map_info_name = (EditText) view.findViewById(R.id.map_info_name);
				EditText map_info_last_name = (EditText) view.findViewById(R.id.map_info_last_name);
				EditText map_info_birth = (EditText) view.findViewById(R.id.map_info_birth);
				EditText map_info_mobile_tel = (EditText) view.findViewById(R.id.map_info_mobile_tel);
				ImageView map_info_mobile = (ImageView) view.findViewById(R.id.map_info_mobile);
				EditText map_info_home_tel = (EditText) view.findViewById(R.id.map_info_home_tel);
				ImageView map_info_home = (ImageView) view.findViewById(R.id.map_info_home);
				EditText map_info_address = (EditText) view.findViewById(R.id.map_info_address);
				// If no row matches the ID, the inflated view is returned with its default,
				// unfilled contents.
				if(cur.getCount()>0){
					// The two images act as a male/female indicator: one shows the checked
					// drawable and the other the unchecked one.
					if (cur.getString(cur.getColumnIndex("SEX")).equals("male")) {
						map_info_male.setImageResource(R.drawable.add_personal_first_check);
						map_info_female.setImageResource(R.drawable.add_personal_first_uncheck);
					}else{
						map_info_male.setImageResource(R.drawable.add_personal_first_uncheck);
						map_info_female.setImageResource(R.drawable.add_personal_first_check);
					}
				    map_info_nick_name.setText(cur.getString(cur.getColumnIndex("NICKNAME")));map_info_nick_name.setTypeface(typeface);
				    map_info_name.setText(cur.getString(cur.getColumnIndex("NAME")));map_info_name.setTypeface(typeface);
				    map_info_last_name.setText(cur.getString(cur.getColumnIndex("LASTNAME")));map_info_last_name.setTypeface(typeface);
				    map_info_birth.setText(cur.getString(cur.getColumnIndex("BIRTHDAY")));map_info_birth.setTypeface(typeface);
				    map_info_mobile_tel.setText(cur.getString(cur.getColumnIndex("MOBILEPHONE")));map_info_mobile_tel.setTypeface(typeface);
				    map_info_home_tel.setText(cur.getString(cur.getColumnIndex("HOMEPHONE")));map_info_home_tel.setTypeface(typeface);
				    map_info_address.setText(cur.getString(cur.getColumnIndex("ADDRESS")));map_info_address.setTypeface(typeface);
				    
				    map_info_mobile.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dials only when the number field is non-empty; ACTION_DIAL opens the
							// dialer with the trimmed number but does not place the call.
							if(!map_info_mobile_tel.getText().toString().isEmpty()){
								startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+map_info_mobile_tel.getText().toString().trim())));
							}
						}
					});
				    
				    map_info_home.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!map_info_home_tel.getText().toString().isEmpty()){
								startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+map_info_home_tel.getText().toString().trim())));
							}
						}
					});
				}
				// The text has already been copied into the views, so the cursor and database can
				// be closed before the view is returned.
				cur.close();
				db.close();
				return view;
			}
			
			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Opens the person's detail screen, passing the ID from the marker title as the
				// int extra "personal_id".
				Intent intent = new Intent(Map.this, ShowPersonal.class);
				intent.putExtra("personal_id", Integer.parseInt(marker.getTitle()));
				startActivity(intent);
			}
		});
	}
}
