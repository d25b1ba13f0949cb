/*
 * Shows one PERSONAL row, chosen by the personal_id extra, and lets the user switch into an edit
 * mode that saves it back. onCreate loads the layout, then setView fills the fields and calls
 * setComment, setAvatar and setGallery; each of these opens its own database connection and
 * rebuilds its own list field. setOnClick then wires the handlers, which share the edit_mode flag:
 * entering edit mode snapshots the shown values into plain fields, exit restores them, and OK
 * writes them to PERSONAL and schedules a yearly reminder. Results from the pickers, camera,
 * gallery, image and comment screens return through onActivityResult, which stores files and rows
 * and refreshes the affected views.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class ShowPersonal extends Activity {
	//variable in intent
	int id_personal = 0;
	//variable in string
	ArrayList<String> listComment;
	/**
	 * File names from the IMAGE table whose files exist and can be read. setGallery rebuilds it,
	 * and Gallery_Adapter and the gallery click handler index it by position.
	 */
	ArrayList<String> list_image_in_gallery;
	/**
	 * Gallery position to restore after setGallery rebuilds the adapter. Each gallery click
	 * updates it, so coming back from ShowImage keeps the same item selected. It starts at 1 and
	 * is applied only when it is not above the list size.
	 */
	int gallery_select = 1;
	/**
	 * Coordinates come from the GPS column or from the latest location fix. The confirm branch
	 * resets both to 0, and the navigation button treats a 0 in either one as no position.
	 */
	double latitude = 0;
	double longtitude = 0;
	//map
	GoogleMap map;
	/**
	 * Index passed to ListView.setSelection by the comment arrows. setComment resets it to the
	 * comment count, so the list starts at its end.
	 */
	int comment_scroll_select = 0;
	/**
	 * True from an edit touch until exit or OK closes the screen. It gates the sex, death and date
	 * handlers and decides whether OK saves or only finishes.
	 */
	boolean edit_mode = false;
	/**
	 * setAvatar sets this to "has" whenever the AVATAR column is non-empty. While it stays empty,
	 * the sex toggles and exit swap in the default male or female avatar.
	 */
	String avatar_source = "";
	/**
	 * Current sex choice. OK saves it as "male" or "female", and setView sets it from the SEX
	 * column.
	 */
	boolean isMale = true;
	/**
	 * This field and the string fields down to address form a snapshot taken when edit mode
	 * starts. The exit handler uses it to put the views back without saving.
	 */
	boolean isMaleOld = true;
	String nick_name = "";
	String name = "";
	String last_name = "";
	String birth = "";
	/**
	 * Whether the person is marked dead. It decides whether DEADDAY is saved empty, as "NULL" or
	 * as a date, and which reminder OK schedules.
	 */
	boolean isDead = false;
	boolean isDeadOld = false;
	String dead = "";
	String mobile_tel = "";
	String home_tel = "";
	String address = "";
	//request_code
	static final int return_date_birth = 100;
	/**
	 * Each request code tags one startActivityForResult call so onActivityResult can tell which
	 * screen returned.
	 */
	static final int return_camera = 101;
	static final int return_gallery = 102;
	static final int return_show_image = 103;
	static final int return_show_comment = 104;
	static final int return_date_dead = 105;
	static final int return_confirm = 106;
	static final int return_select_option_personal = 107;
	static final int return_setting = 108;
	static final int return_enable_map = 109;
	//setting alarm
	static final int ALARM_HOUR = 7;
	/**
	 * Reminders fire at ALARM_HOUR:ALARM_MINUTE, with seconds set to 0, in the morning of the
	 * stored day and month.
	 */
	static final int ALARM_MINUTE = 0;
	static final int ALARM_AM_PM = Calendar.AM;
	
	/**
	 * The launching intent must carry extras, because getExtras() would be null otherwise and
	 * getInt would throw. A missing key yields id 0. setView fills the screen before setOnClick
	 * attaches handlers to the same views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id_personal = getIntent().getExtras().getInt("personal_id",0);
		Log.e("Show Personal", "" + id_personal);
		setContentView(R.layout.show_personal);
		setView();
		setOnClick();
	}
	/**
	 * Loads the person's row once and copies every column into its view, applying the asset font
	 * to labels and fields. Work that depends on the row, including the map and the calls to
	 * setComment, setAvatar and setGallery, runs only when the query finds a row. With no row,
	 * only the fonts and title are set. The cursor and database are closed in both cases.
	 */
	private void setView() {
		Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/thaisanslite.otf");
		SQLiteDatabase db = new DataBaseOpenHelper(ShowPersonal.this).getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM PERSONAL WHERE ID=? ", new String[] { String.valueOf(id_personal) } );
		cur.moveToFirst();
		TextView tv2 = (TextView) findViewById(R.id.textView2);
		tv2.setTypeface(typeface);
		TextView tv3 = (TextView) findViewById(R.id.textView3);
		tv3.setTypeface(typeface);
		TextView tv4 = (TextView) findViewById(R.id.textView4);
		tv4.setTypeface(typeface);
		TextView tv5 = (TextView) findViewById(R.id.textView5);
		tv5.setTypeface(typeface);
		TextView tv6 = (TextView) findViewById(R.id.textView6);
		tv6.setTypeface(typeface);
		TextView tv7 = (TextView) findViewById(R.id.textView7);
		tv7.setTypeface(typeface);
		TextView tv8 = (TextView) findViewById(R.id.textView8);
		tv8.setTypeface(typeface);
		TextView tv9 = (TextView) findViewById(R.id.textView9);
		tv9.setTypeface(typeface);
		TextView tv10 = (TextView) findViewById(R.id.textView10);
		tv10.setTypeface(typeface);
		TextView tv11 = (TextView) findViewById(R.id.textView11);
		tv11.setTypeface(typeface);
		TextView tv12 = (TextView) findViewById(R.id.textView12);
		tv12.setTypeface(typeface);
		TextView tv13 = (TextView) findViewById(R.id.textView13);
		tv13.setTypeface(typeface);
		TextView tv14 = (TextView) findViewById(R.id.textView14);
		tv14.setTypeface(typeface);
		TextView tv15 = (TextView) findViewById(R.id.textView15);
		tv15.setTypeface(typeface);
		TextView tv16 = (TextView) findViewById(R.id.textView16);
		tv16.setTypeface(typeface);
		Button show_personal_ok = (Button) findViewById(R.id.show_personal_ok);
		show_personal_ok.setTypeface(typeface);
		TextView title = (TextView) findViewById(R.id.show_personal_title);
		title.setTypeface(typeface);
		title.setText(R.string.detail_personal);
		// moveToFirst on an empty cursor does not throw, but reading columns would, so every
		// column read stays inside this count check.
		if(cur.getCount()>0){
			ImageView male = (ImageView) findViewById(R.id.show_personal_male);
			ImageView female = (ImageView) findViewById(R.id.show_personal_female);
			// Only the exact text "male" counts as male. Any other SEX value, "female" included,
			// shows the female check.
			if(cur.getString(cur.getColumnIndex("SEX")).equals("male")){
				isMale = true;
				male.setImageResource(R.drawable.add_personal_first_check);
				female.setImageResource(R.drawable.add_personal_first_uncheck);
			}else{
				isMale = false;
				male.setImageResource(R.drawable.add_personal_first_uncheck);
				female.setImageResource(R.drawable.add_personal_first_check);
			}
			EditText nick_name = (EditText) findViewById(R.id.show_personal_nick_name);
			nick_name.setTypeface(typeface);
			nick_name.setText(cur.getString(cur.getColumnIndex("NICKNAME")));
			EditText name = (EditText) findViewById(R.id.show_personal_name);
			name.setTypeface(typeface);
			name.setText(cur.getString(cur.getColumnIndex("NAME")));
			EditText last_name = (EditText) findViewById(R.id.show_personal_last_name);
			last_name.setTypeface(typeface);
			last_name.setText(cur.getString(cur.getColumnIndex("LASTNAME")));
			EditText birth = (EditText) findViewById(R.id.show_personal_birth);
			birth.setTypeface(typeface);
			birth.setText(cur.getString(cur.getColumnIndex("BIRTHDAY")));
			EditText dead = (EditText) findViewById(R.id.show_personal_dead);
			dead.setTypeface(typeface);
			ImageView dead_check = (ImageView) findViewById(R.id.show_personal_dead_check);
			ImageView dead_rip = (ImageView) findViewById(R.id.show_personal_rip);
			// DEADDAY has three states. Empty means alive. The literal "NULL" means dead with no
			// date, which shows a checked box, the RIP image and an empty date field. Any other
			// text is the death date itself.
			if(cur.getString(cur.getColumnIndex("DEADDAY")).isEmpty()){
				dead_check.setImageResource(R.drawable.add_personal_first_uncheck);
				dead_rip.setImageBitmap(null);
				isDead = false;
			}else{
				dead_check.setImageResource(R.drawable.add_personal_first_check);
				dead_rip.setImageResource(R.drawable.avatar_rip);
				if(cur.getString(cur.getColumnIndex("DEADDAY")).equals("NULL")){
					dead.setText("");
				}else{
					dead.setText(cur.getString(cur.getColumnIndex("DEADDAY")));
				}
				isDead = true;
			}
			// Age is computed from the texts just placed in the fields. A "NULL" death therefore
			// passes an empty date, and setAge shows no age.
			setAge(birth.getText().toString(),isDead,dead.getText().toString());
			EditText mobile_tel = (EditText) findViewById(R.id.show_personal_mobile_tel);
			mobile_tel.setTypeface(typeface);
			mobile_tel.setText(cur.getString(cur.getColumnIndex("MOBILEPHONE")));
			EditText home_tel = (EditText) findViewById(R.id.show_personal_home_tel);
			home_tel.setTypeface(typeface);
			home_tel.setText(cur.getString(cur.getColumnIndex("HOMEPHONE")));
			EditText address = (EditText) findViewById(R.id.show_personal_address);
			address.setTypeface(typeface);
			address.setText(cur.getString(cur.getColumnIndex("ADDRESS")));
			EditText comment = (EditText) findViewById(R.id.show_personal_comment);
			comment.setTypeface(typeface);
			final RelativeLayout space_map = (RelativeLayout) findViewById(R.id.show_personal_space_map);
			final ImageView switch_map = (ImageView) findViewById(R.id.show_personal_switch_map);
			// When getMap returns null, the whole map block is skipped, and the switch and map
			// area stay as the layout defines them.
			map = ((MapFragment) getFragmentManager().findFragmentById(R.id.show_personal_map)).getMap();
			if(map!=null){
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				map.setMyLocationEnabled(true);
				// An empty GPS column means no stored position. The switch is tagged "off" and the
				// map area hidden, and the switch handler reads this tag to choose its action.
				if(cur.getString(cur.getColumnIndex("GPS")).isEmpty()){
					switch_map.setImageResource(R.drawable.add_personal_first_switch_map_off);
					switch_map.setTag("off");
					space_map.setVisibility(View.INVISIBLE);
				}else{
					switch_map.setImageResource(R.drawable.add_personal_first_switch_map_on);
					switch_map.setTag("on");
					space_map.setVisibility(View.VISIBLE);
					// GPS is stored as "lat,long" by setMap. For example, "13.75,100.5" gives
					// latitude 13.75 and longitude 100.5. A parse failure or a missing comma is
					// swallowed, which leaves the coordinates at their previous values, 0 on first
					// load.
					String[] latLong = cur.getString(cur.getColumnIndex("GPS")).split(",");
					try {
						latitude = Double.parseDouble(latLong[0]);
						longtitude = Double.parseDouble(latLong[1]);
					} catch (Exception e) {
					}
					// The my-location layer is switched off, so the camera shows the stored marker
					// at zoom 12 rather than following the device.
					map.setMyLocationEnabled(false);
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longtitude), 12));
					map.addMarker(new MarkerOptions()
					//title Marker
					.position(new LatLng(latitude, longtitude)).title(getResources().getString(R.string.position))
					//icon
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
				}
			}
			// Each of these opens its own connection and rebuilds its own list, so they can run
			// while this cursor is still open.
			setComment();
			setAvatar();
			setGallery();
		}
		cur.close();
		db.close();
	}
	/**
	 * Re-queries the row to choose the avatar. An empty AVATAR gives the default drawable for the
	 * stored SEX. Otherwise the named file in the person's folder is decoded, and the same default
	 * is used if the file is gone. avatar_source becomes "has" in both non-empty cases, so the sex
	 * toggles then leave the avatar alone.
	 */
	private void setAvatar() {
		ImageView avatar = (ImageView) findViewById(R.id.show_personal_avatar);
		SQLiteDatabase db = new DataBaseOpenHelper(ShowPersonal.this).getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM PERSONAL WHERE ID=? ", new String[] { String.valueOf(id_personal) } );
		cur.moveToFirst();
		if(cur.getCount()>0){
			if(cur.getString(cur.getColumnIndex("AVATAR")).isEmpty()){
				if(cur.getString(cur.getColumnIndex("SEX")).equals("male")){
					avatar.setImageResource(R.drawable.avatar_male);
				}else{
					avatar.setImageResource(R.drawable.avatar_female);
				}
			}else{
				// Images live under external storage in MyFamily_Images/<id>/. The gallery, its
				// adapter and the camera and gallery results all use the same layout.
				File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/" + id_personal + "/");
				File file = new File(path, cur.getString(cur.getColumnIndex("AVATAR")));
				if(file.exists()){
					Bitmap bm = BitmapFactory.decodeFile(String.valueOf(file));
					avatar.setImageBitmap(bm);
					avatar_source = "has";
				}else{
					if(cur.getString(cur.getColumnIndex("SEX")).equals("male")){
						avatar.setImageResource(R.drawable.avatar_male);
					}else{
						avatar.setImageResource(R.drawable.avatar_female);
					}
					avatar_source = "has";
				}
			}
		}
		cur.close();
		db.close();
	}
	/**
	 * Shows age in whole years from the third part of dates split on "/". For a dead person it is
	 * the death year minus the birth year, for example 2020 minus 1990 gives 30. For a living
	 * person it is the current year minus the birth year. Day and month are ignored, so the figure
	 * can be one more than the exact age. A non-numeric year part makes parseInt throw.
	 */
	private void setAge(String birth_date,boolean isDead,String dead_date) {
		TextView age = (TextView) findViewById(R.id.show_personal_age);
		age.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/thaisanslite.otf"));
		Calendar calendar = Calendar.getInstance();
		String[] birth = birth_date.split("/");
		String[] dead = dead_date.split("/");
		if(isDead){
			// Both dates must split into exactly three parts, and a negative difference is shown
			// as blank.
			if(birth.length==3&&dead.length==3){
				int age_int = Integer.parseInt(dead[2]) - Integer.parseInt(birth[2]);
				if(age_int>=0){
					age.setText(getResources().getString(R.string.age) +" "+ age_int + " " + getResources().getString(R.string.year));
				}else{
					age.setText("");
				}
			}else{
				age.setText("");
			}
		}else{
			if(birth.length==3){
				//locales
				if(getResources().getConfiguration().locale.getLanguage()=="th"){
					age.setText(getResources().getString(R.string.age) +" "+ (((calendar.get(Calendar.YEAR))+543) - Integer.parseInt(birth[2])) + " "
							+ getResources().getString(R.string.year));
				}else{
					age.setText(getResources().getString(R.string.age) +" "+ (calendar.get(Calendar.YEAR) - Integer.parseInt(birth[2])) + " "
							+ getResources().getString(R.string.year));
				}
			}else{
				age.setText("");
			}
		}
	}
	/**
	 * Rebuilds list_image_in_gallery from this person's IMAGE rows. Only sources whose file
	 * exists, is a regular file and is readable are kept, so rows for missing files are skipped
	 * but not deleted. A new adapter is set and the saved position restored. A click records its
	 * position and opens ShowImage with the id as a String and the file name.
	 */
	private void setGallery() {
		final Gallery gallery = (Gallery) findViewById(R.id.show_personal_gallery);
		gallery.setSpacing(1);
		list_image_in_gallery = new ArrayList<String>();
		SQLiteDatabase db = new DataBaseOpenHelper(ShowPersonal.this).getReadableDatabase();
		// id_personal is an int, so the concatenated query holds only digits and needs no bind
		// argument.
		Cursor cur = db.rawQuery("SELECT * FROM IMAGE WHERE PERSONAL_ID=" + id_personal, new String[]{});
		cur.moveToFirst();
		if(cur.getCount()>0){
			do {
				//check file exists
				File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/" + id_personal + "/");
				File file = new File(path, cur.getString(cur.getColumnIndex("SOURCE")));
				if(file.exists()&&file.isFile()&&file.canRead()){
					list_image_in_gallery.add(cur.getString(cur.getColumnIndex("SOURCE")));
				}
			} while (cur.moveToNext());
		}
		cur.close();
		db.close();
		gallery.setAdapter(new Gallery_Adapter());
		// The saved position is only applied when it is not larger than the list size. With an
		// empty list, the default of 1 is skipped.
		if(gallery_select<=list_image_in_gallery.size()){
			gallery.setSelection(gallery_select);
		}
		// Setting the listener on each rebuild replaces the previous one, so clicks always read
		// the current list.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				gallery.setSelection(position);
				gallery_select = position;
				Intent i = new Intent(ShowPersonal.this,ShowImage.class);
				i.putExtra("id_personal", String.valueOf(id_personal));
				i.putExtra("source", list_image_in_gallery.get(position));
				startActivityForResult(i, return_show_image);
			}
		});
	}
	/**
	 * Reloads every COMMENT_TEXT for this person into listComment, sets a fresh adapter and
	 * selects index size to show the end. The up arrow snaps to 0 below 4, to size-4 above size-4,
	 * and otherwise steps back one. The down arrow snaps to size above size-4, to 4 below 4, and
	 * otherwise steps forward one. Clicking a comment opens ShowComment, and the
	 * return_show_comment result runs this method again.
	 */
	private void setComment() {
		final ListView listCommentView = (ListView) findViewById(R.id.show_personal_list_comment);
		listComment = new ArrayList<String>();
		SQLiteDatabase db = new DataBaseOpenHelper(ShowPersonal.this).getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM COMMENT WHERE PERSONAL_ID=" + id_personal, new String[]{});
		cur.moveToFirst();
		if(cur.getCount()>0){
			do {
				listComment.add(cur.getString(cur.getColumnIndex("COMMENT_TEXT")));
			} while (cur.moveToNext());
		}
		cur.close();
		db.close();
		listCommentView.setAdapter(new Comment_Adapter());
		// With 10 comments the index starts at 10. Up moves it to 6, then 5. Down from 5 goes to
		// 6, then 7, then jumps to 10. With 3 comments, up goes straight to 0 and down back to 3.
		comment_scroll_select = listComment.size();
		ImageView comment_up = (ImageView) findViewById(R.id.show_personal_comment_up);
		listCommentView.setSelection(listComment.size());
		comment_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(comment_scroll_select<4){
					comment_scroll_select = 0;
					listCommentView.setSelection(comment_scroll_select);
				}else if(comment_scroll_select>listComment.size()-4){
					comment_scroll_select = listComment.size()-4;
					listCommentView.setSelection(comment_scroll_select);
				}else{
					comment_scroll_select--;
					listCommentView.setSelection(comment_scroll_select);
				}
			}
		});
		ImageView comment_down = (ImageView) findViewById(R.id.show_personal_comment_down);
		listCommentView.setSelection(listComment.size());
		comment_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(comment_scroll_select>listComment.size()-4){
					comment_scroll_select = listComment.size();
					listCommentView.setSelection(comment_scroll_select);
				}else if(comment_scroll_select<4){
					comment_scroll_select = 4;
					listCommentView.setSelection(comment_scroll_select);
				}else{
					comment_scroll_select++;
					listCommentView.setSelection(comment_scroll_select);
				}
			}
		});
		listCommentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				//call view comment when select comment from list comment
				Intent i = new Intent(ShowPersonal.this,ShowComment.class);
				i.putExtra("id_personal", id_personal);
				// listComment holds only texts, so ShowComment gets the int person id and the
				// comment text rather than a row id.
				i.putExtra("comment", listComment.get(position));
				startActivityForResult(i, return_show_comment);
			}
		});
	}
	/**
	 * Looks up the views once and attaches every handler, which capture the final locals. Touch
	 * handlers show a hover drawable on ACTION_DOWN, act on ACTION_UP and return true to consume
	 * the whole gesture. Sex, death and date handlers act only in edit mode. Dialling, camera,
	 * gallery, map, navigation and adding comments work in either mode.
	 */
	private void setOnClick() {
		final TextView title = (TextView) findViewById(R.id.show_personal_title);
		final ImageView male = (ImageView) findViewById(R.id.show_personal_male);
		final ImageView female = (ImageView) findViewById(R.id.show_personal_female);
		//edit text
		final EditText et_nick_name = (EditText) findViewById(R.id.show_personal_nick_name);
		final EditText et_name = (EditText) findViewById(R.id.show_personal_name);
		final EditText et_last_name = (EditText) findViewById(R.id.show_personal_last_name);
		final EditText et_birth = (EditText) findViewById(R.id.show_personal_birth);
		final ImageView birth_select = (ImageView) findViewById(R.id.show_personal_birth_select);
		//dead
		final ImageView dead_check = (ImageView) findViewById(R.id.show_personal_dead_check);
		final EditText et_dead = (EditText) findViewById(R.id.show_personal_dead);
		final ImageView dead_select = (ImageView) findViewById(R.id.show_personal_dead_select);
		final ImageView dead_rip = (ImageView) findViewById(R.id.show_personal_rip);
		final EditText et_mobile = (EditText) findViewById(R.id.show_personal_mobile_tel);
		final EditText et_home = (EditText) findViewById(R.id.show_personal_home_tel);
		final EditText et_address = (EditText) findViewById(R.id.show_personal_address);
		final ImageView avatar = (ImageView) findViewById(R.id.show_personal_avatar);
		//change sex
		male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(edit_mode){
					male.setImageResource(R.drawable.add_personal_first_check);
					female.setImageResource(R.drawable.add_personal_first_uncheck);
					isMale = true;
					// The default avatar is swapped only when AVATAR is empty; a stored photo is
					// kept whichever sex is chosen.
					if(avatar_source.isEmpty()){
						avatar.setImageResource(R.drawable.avatar_male);
					}
				}
			}
		});
		female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(edit_mode){
					female.setImageResource(R.drawable.add_personal_first_check);
					male.setImageResource(R.drawable.add_personal_first_uncheck);
					isMale = false;
					if(avatar_source.isEmpty()){
						avatar.setImageResource(R.drawable.avatar_female);
					}
				}
			}
		});
		// The birth picker is sent the current text as the "birth" extra, and its result comes
		// back through return_date_birth.
		birth_select.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					birth_select.setImageResource(R.drawable.add_personal_first_calendar_horver);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					birth_select.setImageResource(R.drawable.add_personal_first_calendar_a);
					if(edit_mode){
						Intent intent = new Intent(ShowPersonal.this, SelectBirthDay.class);
						intent.putExtra("birth", et_birth.getText().toString());
						startActivityForResult(intent, return_date_birth);
					}
				}
				return true;
			}
		});
		// Both directions clear the date field. A newly marked death therefore starts without a
		// date and is saved as "NULL" unless a date is picked.
		dead_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(edit_mode){
					if(isDead){
						isDead = false;
						dead_check.setImageResource(R.drawable.add_personal_first_uncheck);
						dead_rip.setImageBitmap(null);
						et_dead.setText("");
					}else{
						isDead = true;
						dead_check.setImageResource(R.drawable.add_personal_first_check);
						et_dead.setText("");
						dead_rip.setImageResource(R.drawable.avatar_rip);
					}
				}
			}
		});
		// The same SelectBirthDay screen serves the death date, sent as the "dead" extra. It opens
		// only when the person is marked dead; otherwise the touch just clears the field.
		dead_select.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dead_select.setImageResource(R.drawable.add_personal_first_calendar_horver);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					dead_select.setImageResource(R.drawable.add_personal_first_calendar_a);
					if(edit_mode){
						if(isDead){
							Intent intent = new Intent(ShowPersonal.this, SelectBirthDay.class);
							intent.putExtra("dead", et_dead.getText().toString());
							startActivityForResult(intent, return_date_dead);
						}else{
							et_dead.setText("");
						}
					}
				}
				return true;
			}
		});
		// mobile_text is the same view as et_mobile, looked up again for this handler.
		final ImageView mobile = (ImageView) findViewById(R.id.show_personal_mobile);
		final EditText mobile_text = (EditText) findViewById(R.id.show_personal_mobile_tel);
		mobile.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					mobile.setImageResource(R.drawable.tel_hover);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					mobile.setImageResource(R.drawable.tel_a);
					// An empty number is ignored. ACTION_DIAL opens the dialer with the trimmed
					// number and does not place the call.
					if(!mobile_text.getText().toString().isEmpty()){
						Intent i = new Intent(Intent.ACTION_DIAL);
						i.setData(Uri.parse("tel:"+mobile_text.getText().toString().trim()));
						startActivity(i);
					}
				}
				return true;
			}
		});
		final ImageView home = (ImageView) findViewById(R.id.show_personal_home);
		final EditText home_text = (EditText) findViewById(R.id.show_personal_home_tel);
		home.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					home.setImageResource(R.drawable.tel_hover);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					home.setImageResource(R.drawable.tel_a);
					if(!home_text.getText().toString().isEmpty()){
						Intent i = new Intent(Intent.ACTION_DIAL);
						i.setData(Uri.parse("tel:"+home_text.getText().toString().trim()));
						startActivity(i);
					}
				}
				return true;
			}
		});
		//call to camera
		final ImageView choose_camera = (ImageView) findViewById(R.id.show_personal_camera_choose);
		// ACTION_IMAGE_CAPTURE is started with no output URI, so the camera returns only a small
		// bitmap in the "data" extra, which onActivityResult saves.
		choose_camera.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					choose_camera.setImageResource(R.drawable.add_personal_first_camera_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					choose_camera.setImageResource(R.drawable.add_personal_first_camera_a);
					Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(i, return_camera);
				}
				return true;
			}
		});
		//call to gallery
		final ImageView choose_gallery = (ImageView) findViewById(R.id.show_personal_gallery_choose);
		// Picks from the external images provider. The returned content URI is read and scaled in
		// onActivityResult.
		choose_gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					choose_gallery.setImageResource(R.drawable.add_personal_first_gallery_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					choose_gallery.setImageResource(R.drawable.add_personal_first_gallery_a);
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, return_gallery);
				}
				return true;
			}
		});
		//select map
		final ImageView switch_map = (ImageView) findViewById(R.id.show_personal_switch_map);
		final RelativeLayout space_map = (RelativeLayout) findViewById(R.id.show_personal_space_map);
		switch_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the map is on, a Confirm screen is shown first. Only a confirmed
				// return_confirm result turns the map off and clears GPS.
				if(switch_map.getTag() == "on"){
					Intent i = new Intent(ShowPersonal.this,Confirm.class);
					i.putExtra("confirm", "delete_personal");
					i.putExtra("message", getResources().getString(R.string.confirm_change_position));
					startActivityForResult(i, return_confirm);
				}else{
					// With GPS enabled, setMap starts tracking and the map is shown at once.
					// Otherwise the location settings open, and return_enable_map checks again on
					// return.
					LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						setMap();
						switch_map.setImageResource(R.drawable.add_personal_first_switch_map_on);
    					switch_map.setTag("on");
    					space_map.setVisibility(View.VISIBLE);
					}else{
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, return_enable_map);
					}
				}
			}
		});
		//call to navigation
		ImageView navigation = (ImageView) findViewById(R.id.show_personal_navigation);
		navigation.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					navigation.setImageResource(R.drawable.add_personal_first_navigation_hover);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					navigation.setImageResource(R.drawable.add_personal_first_navigation_a);
					// A 0 in either coordinate counts as no position, so nothing is launched until
					// the map has stored a position.
					if(latitude!=0&&longtitude!=0){
						Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
								Uri.parse("google.navigation:q=" + latitude + "," + longtitude));
						startActivity(i);
					}
				}
				return true;
			}
		});
		final EditText comment = (EditText) findViewById(R.id.show_personal_comment);
		ImageView add_comment = (ImageView) findViewById(R.id.show_personal_comment_add);
		add_comment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					add_comment.setImageResource(R.drawable.add_personal_first_comment_hover);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					add_comment.setImageResource(R.drawable.add_personal_first_comment_a);
					// Empty text is ignored. Otherwise a COMMENT row is inserted, setComment
					// reloads the list and scrolls to the end, and the field is cleared and the
					// keyboard hidden.
					if(!comment.getText().toString().isEmpty()){
						SQLiteDatabase db = new DataBaseOpenHelper(ShowPersonal.this).getWritableDatabase();
						ContentValues values = new ContentValues();
						values.put("PERSONAL_ID", id_personal);
						values.put("COMMENT_TEXT", comment.getText().toString());
						db.insert("COMMENT",null,values);
						db.close();
						setComment();
						comment.setText("");
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					}
				}
				return true;
			}
		});
		final Button ok = (Button) findViewById(R.id.show_personal_ok);
		// Outside edit mode, OK only closes the screen. In edit mode it writes sex, names, dates,
		// phones and address to PERSONAL. Avatar and GPS are saved elsewhere. It then replaces the
		// person's reminder and finishes.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(edit_mode){
					SQLiteDatabase db = new DataBaseOpenHelper(ShowPersonal.this).getWritableDatabase();
					ContentValues values = new ContentValues();
					String sex = "";
					if(isMale){
						sex = "male";
					}else{
						sex = "female";
					}
					values.put("SEX", sex);
					values.put("NICKNAME", et_nick_name.getText().toString());
					values.put("NAME", et_name.getText().toString());
					values.put("LASTNAME", et_last_name.getText().toString());
					values.put("BIRTHDAY", et_birth.getText().toString());
					// This encoding must match setView. Alive is saved as "", dead without a date
					// as "NULL", and dead with a date as the date text.
					if(isDead){
						if(et_dead.getText().toString().isEmpty()){
							values.put("DEADDAY", "NULL");
						}else{
							values.put("DEADDAY", et_dead.getText().toString());
						}
					}else{
						values.put("DEADDAY", "");
					}
					values.put("MOBILEPHONE", et_mobile.getText().toString());
					values.put("HOMEPHONE", et_home.getText().toString());
					values.put("ADDRESS", et_address.getText().toString());
					db.update("PERSONAL", values, "ID=?",new String[]{String.valueOf(id_personal)});
					Toast.makeText(ShowPersonal.this, R.string.save_finish, Toast.LENGTH_SHORT).show();
					String[] m = getResources().getStringArray(R.array.month);
					//set alarm birth day
					if(!et_birth.getText().toString().isEmpty()&&!isDead){
						String[] birth_text = et_birth.getText().toString().split("/");
						int month = 0;
						// The month index is found by matching the middle date part against
						// R.array.month. A match at index 2 sets Calendar.MONTH 2, the third
						// month. No match leaves month equal to the array length. The date needs
						// at least a day and a month part separated by "/".
						for(; month<m.length;month++) {
							if(m[month].equals(birth_text[1])){
								break;
							}
						}
						// Both calendars start at the current time, so the reminder first falls in
						// the current year. Milliseconds are kept from now.
						Calendar calendar = Calendar.getInstance();
						Calendar now = Calendar.getInstance() ;
						calendar.set(Calendar.MONTH, month);
						calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(birth_text[0]));
						// HOUR 7 with AM_PM set to AM gives 07:00:00 on the chosen day.
						calendar.set(Calendar.HOUR, ALARM_HOUR);
			            calendar.set(Calendar.MINUTE, ALARM_MINUTE);
			            calendar.set(Calendar.SECOND, 0);
			            calendar.set(Calendar.AM_PM, Calendar.AM);
			            
			            Intent intent_alarm = new Intent(ShowPersonal.this, AlarmBirthDay.class);
			            intent_alarm.putExtra("personal_id",id_personal);
			            intent_alarm.putExtra("action","birth");
			            // The request code is the person id, with the same target class. So there
			            // is one PendingIntent per person, and cancel followed by set replaces any
			            // earlier birth or death reminder. FLAG_UPDATE_CURRENT refreshes the
			            // action extra.
			            PendingIntent pendingIntent = PendingIntent.getBroadcast(ShowPersonal.this, id_personal, intent_alarm,PendingIntent.FLAG_UPDATE_CURRENT);
			            AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			            am.cancel(pendingIntent);
			            Log.e("Calendar", calendar.get(Calendar.HOUR) + ":" + 
			            				  calendar.get(Calendar.MINUTE) + " " + 
			            				  calendar.get(Calendar.DAY_OF_MONTH) + "/" + 
			            				  calendar.get(Calendar.MONTH) + "/" + 
			            				  calendar.get(Calendar.YEAR));
			            Log.e("Now", now.get(Calendar.HOUR) + ":" + 
	            				  now.get(Calendar.MINUTE) + " " + 
	            				  now.get(Calendar.DAY_OF_MONTH) + "/" + 
	            				  now.get(Calendar.MONTH) + "/" + 
	            				  now.get(Calendar.YEAR));
			            // If this year's 07:00 has already passed, the reminder moves to next
			            // year. RTC does not wake the device, and the alarm fires once.
			            if(calendar.after(now)){
				            am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
			            }else{
			            	calendar.set(Calendar.YEAR, now.get(Calendar.YEAR)+1);
			            	am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
			            }
					//set alarm dead day
					}else if(isDead&&!et_dead.getText().toString().isEmpty()){
						// Same steps as the birthday branch, using the death date and the action
						// "dead".
						String[] dead_text = et_dead.getText().toString().split("/");
						int month = 0;
						for(; month<m.length;month++) {
							if(m[month].equals(dead_text[1])){
								break;
							}
						}
						Calendar calendar = Calendar.getInstance();
						Calendar now = Calendar.getInstance() ;
						calendar.set(Calendar.MONTH, month);
						calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dead_text[0]));
						calendar.set(Calendar.HOUR, ALARM_HOUR);
			            calendar.set(Calendar.MINUTE, ALARM_MINUTE);
			            calendar.set(Calendar.SECOND, 0);
			            calendar.set(Calendar.AM_PM, Calendar.AM);
			            
			            Intent intent_alarm = new Intent(ShowPersonal.this, AlarmBirthDay.class);
			            intent_alarm.putExtra("personal_id",id_personal);
			            intent_alarm.putExtra("action","dead");
			            PendingIntent pendingIntent = PendingIntent.getBroadcast(ShowPersonal.this, id_personal, intent_alarm,PendingIntent.FLAG_UPDATE_CURRENT);
			            AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			            am.cancel(pendingIntent);
			            if(calendar.after(now)){
				            am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
			            }else{
			            	calendar.set(Calendar.YEAR, now.get(Calendar.YEAR)+1);
			            	am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
			            }
					//no day to remind of, cancel the old alarm
					}else{
						((AlarmManager)getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(ShowPersonal.this, id_personal,
								new Intent(ShowPersonal.this, AlarmBirthDay.class), PendingIntent.FLAG_UPDATE_CURRENT));
					}
					finish();
				}else{
					finish();
				}
			}
		});
		ImageView exit = (ImageView) findViewById(R.id.show_personal_exit);
		// In edit mode, exit restores the snapshot taken on edit, makes the fields read-only again
		// and leaves edit mode without writing anything. Outside edit mode it closes the screen.
		exit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					exit.setImageResource(R.drawable.exit_hover);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					exit.setImageResource(R.drawable.exit_a);
					if(edit_mode){
						edit_mode = false;
						title.setText(R.string.detail_personal);
						ok.setText(R.string.close);
						// Removing focusability turns the text fields back into read-only
						// displays.
						et_nick_name.setFocusable(false);
						et_nick_name.setFocusableInTouchMode(false);
						et_name.setFocusable(false);
						et_name.setFocusableInTouchMode(false);
						et_last_name.setFocusable(false);
						et_last_name.setFocusableInTouchMode(false);
						et_mobile.setFocusable(false);
						et_mobile.setFocusableInTouchMode(false);
						et_home.setFocusable(false);
						et_home.setFocusableInTouchMode(false);
						et_address.setFocusable(false);
						et_address.setFocusableInTouchMode(false);
						if(isMaleOld){
							isMale = true;
							male.setImageResource(R.drawable.add_personal_first_check);
							female.setImageResource(R.drawable.add_personal_first_uncheck);
						}else{
							isMale = false;
							male.setImageResource(R.drawable.add_personal_first_uncheck);
							female.setImageResource(R.drawable.add_personal_first_check);
						}
						et_nick_name.setText(nick_name);
						et_name.setText(name);
						et_last_name.setText(last_name);
						et_birth.setText(birth);
						if(isDeadOld){
							isDead = true;
							dead_check.setImageResource(R.drawable.add_personal_first_check);
							dead_rip.setImageResource(R.drawable.avatar_rip);
						}else{
							isDead = false;
							dead_check.setImageResource(R.drawable.add_personal_first_uncheck);
							dead_rip.setImageBitmap(null);
						}
						// A stored avatar photo is kept; only the default drawable follows the
						// restored sex.
						if(avatar_source.isEmpty()){
							if(isMaleOld){
								avatar.setImageResource(R.drawable.avatar_male);
							}else{
								avatar.setImageResource(R.drawable.avatar_female);
							}
						}
						et_dead.setText(dead);
						et_mobile.setText(mobile_tel);
						et_home.setText(home_tel);
						et_address.setText(address);
						// Age is recomputed from the restored texts, undoing any age change made
						// by a date picked during the edit.
						setAge(birth, isDead, dead);
					}else{
						finish();
					}
				}
				return true;
			}
		});
		ImageView edit = (ImageView) findViewById(R.id.show_personal_edit);
		// Entering edit mode makes the typed fields focusable, focuses the nickname with the
		// cursor at its end and shows the keyboard. It then snapshots all values for exit. Birth
		// and death fields are not made focusable here; in edit mode they change only through the
		// pickers.
		edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					edit.setImageResource(R.drawable.edit_hover);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					edit.setImageResource(R.drawable.edit_a);
					edit_mode = true;
					title.setText(R.string.edit_personal);
					ok.setText(R.string.save);
					et_nick_name.setFocusable(true);
					et_nick_name.setFocusableInTouchMode(true);
					et_nick_name.requestFocus();
					et_nick_name.setSelection(et_nick_name.getText().length());
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(et_nick_name, InputMethodManager.SHOW_IMPLICIT);
					et_name.setFocusable(true);
					et_name.setFocusableInTouchMode(true);
					et_last_name.setFocusable(true);
					et_last_name.setFocusableInTouchMode(true);
					et_mobile.setFocusable(true);
					et_mobile.setFocusableInTouchMode(true);
					et_home.setFocusable(true);
					et_home.setFocusableInTouchMode(true);
					et_address.setFocusable(true);
					et_address.setFocusableInTouchMode(true);
					// The snapshot is taken on each edit touch, so touching edit again while
					// editing resets the restore point to the current values.
					isMaleOld = isMale;
					nick_name = et_nick_name.getText().toString();
					name = et_name.getText().toString();
					last_name = et_last_name.getText().toString();
					birth = et_birth.getText().toString();
					isDeadOld = isDead;
					dead = et_dead.getText().toString();
					mobile_tel = et_mobile.getText().toString();
					home_tel = et_home.getText().toString();
					address = et_address.getText().toString();
				}
				return true;
			}
		});
	}
	/**
	 * Turns on the my-location layer. On each location update it clears the map, recenters on the
	 * fix at zoom 12, adds one orange marker and writes "lat,long" to the GPS column at once,
	 * outside the OK save. Updates continue while the layer stays on, so the stored position
	 * follows the device. With no map, only an error toast is shown.
	 */
	private void setMap() {
		if(map!=null){
			map.setMyLocationEnabled(true);
			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					// Clearing first keeps a single marker and also removes the stored-position
					// marker placed by setView.
					map.clear();
					//Animate camera to current location
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12));
					map.addMarker(new MarkerOptions()
					//title Marker
					.position(new LatLng(location.getLatitude(), location.getLongitude())).title("ที่อยู่")
					//icon
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
					latitude = location.getLatitude();
					longtitude = location.getLongitude();
					SQLiteDatabase db = new DataBaseOpenHelper(ShowPersonal.this).getWritableDatabase();
					ContentValues contentValues = new ContentValues();
					// Written in the same "lat,long" format that setView splits on a comma.
					contentValues.put("GPS",latitude + "," + longtitude);
					db.update("PERSONAL", contentValues,"ID=?",new String[]{String.valueOf(id_personal)});
					db.close();
				}
			});
		}else{
			Toast.makeText(ShowPersonal.this,R.string.error_no_google_map, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Every branch requires RESULT_OK, so a cancelled screen changes nothing. The request codes
	 * differ, so only one branch across the two if chains runs. Date branches build
	 * "day/month/year" from the picker's extras and recompute age. Camera and gallery branches
	 * save a PNG named by the current millis, insert an IMAGE row and rebuild the gallery. The
	 * rest refresh views or update the map.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/// birth
		if(resultCode==Activity.RESULT_OK&&requestCode==return_date_birth){
			if(data!=null){
				String date = data.getStringExtra("day") + "/" + data.getStringExtra("month") + "/" + data.getStringExtra("year");
				EditText birth_date = (EditText) findViewById(R.id.show_personal_birth);
				birth_date.setText(date);
				setAvatar();
				EditText dead_date = (EditText) findViewById(R.id.show_personal_dead);
				// Uses the current isDead flag, so a birth date picked for a dead person is
				// measured against the death date.
				setAge(date, isDead, dead_date.getText().toString());
			}
		/// dead
		}else if(resultCode==Activity.RESULT_OK&&requestCode==return_date_dead){
			if(data!=null){
				String date = data.getStringExtra("day") + "/" + data.getStringExtra("month") + "/" + data.getStringExtra("year");
				EditText dead_date = (EditText) findViewById(R.id.show_personal_dead);
				dead_date.setText(date);
				EditText birth_date = (EditText) findViewById(R.id.show_personal_birth);
				// true is passed because the death picker only opens while isDead is set.
				setAge(birth_date.getText().toString(),true,date);
			}
		}
		/// camera
		if(resultCode==Activity.RESULT_OK&&requestCode==return_camera){
			if(data!=null){
				// Any failure while writing the file or inserting the row is caught and printed,
				// and the gallery is rebuilt either way. A file without a row is not listed,
				// because setGallery starts from the rows.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/" + id_personal);
				path.mkdirs();
				File file = new File(path,Calendar.getInstance().getTimeInMillis()+".png");
				try {
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				SQLiteDatabase db = new DataBaseOpenHelper(ShowPersonal.this).getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("PERSONAL_ID", id_personal);
				values.put("SOURCE", file.getName());
				db.insert("IMAGE",null,values);
				db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				setGallery();
			}
		//// gallery
		}else if(resultCode==Activity.RESULT_OK&&requestCode==return_gallery){
			// A null data or URI, or any failure reading or decoding, is swallowed silently. The
			// gallery is still rebuilt.
			try {
				Uri select = data.getData();
				InputStream in = getContentResolver().openInputStream(select);
				Bitmap selectImg = BitmapFactory.decodeStream(in);
				in.close();
				File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/" + id_personal);
				path.mkdirs();
				// scale image to fit 600x700
				Matrix m = new Matrix();
			    // Scales by the smaller ratio so the image fits 600x700 with its aspect kept. For
			    // example, 1200x1000 uses min(0.5, 0.7) = 0.5 and gives 600x500, while 300x350 is
			    // enlarged to 600x700.
			    m.setRectToRect(new RectF(0, 0, selectImg.getWidth(), selectImg.getHeight()), new RectF(0, 0, 600, 700), Matrix.ScaleToFit.CENTER);
			    selectImg = Bitmap.createBitmap(selectImg, 0, 0, selectImg.getWidth(), selectImg.getHeight(), m, true);
				File file = new File(path,Calendar.getInstance().getTimeInMillis()+".png");
				FileOutputStream out = new FileOutputStream(file);
				selectImg.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				SQLiteDatabase db = new DataBaseOpenHelper(ShowPersonal.this).getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("PERSONAL_ID", id_personal);
				values.put("SOURCE", file.getName());
				db.insert("IMAGE",null,values);
				db.close();
			} catch (Exception e) {}
			setGallery();
		//// select from gallery
		}else if(resultCode==Activity.RESULT_OK&&requestCode==return_show_image){
			// Both the avatar and the gallery are reread from the database and disk, since either
			// may have changed in ShowImage.
			setAvatar();
			setGallery();
		//// select from comment
		}else if(resultCode==Activity.RESULT_OK&&requestCode==return_show_comment){
			setComment();
		//// change position
		}else if(resultCode==Activity.RESULT_OK&&requestCode==return_confirm){
			//click confirm
			if(data!=null){
				// The extra defaults to true, so a RESULT_OK without it still turns the map off.
				if(data.getBooleanExtra("confirm", true)){
					ImageView switch_map = (ImageView) findViewById(R.id.show_personal_switch_map);
					RelativeLayout space_map = (RelativeLayout) findViewById(R.id.show_personal_space_map);
					switch_map.setImageResource(R.drawable.add_personal_first_switch_map_off);
					switch_map.setTag("off");
					space_map.setVisibility(View.INVISIBLE);
					if(map!=null) map.setMyLocationEnabled(false);
					// Zero coordinates stop the navigation button. The empty GPS column makes the
					// next load show the map as off.
					latitude = 0;
					longtitude = 0;
					SQLiteDatabase db = new DataBaseOpenHelper(ShowPersonal.this).getWritableDatabase();
					ContentValues contentValues = new ContentValues();
					contentValues.put("GPS","");
					db.update("PERSONAL", contentValues,"ID=?",new String[]{String.valueOf(id_personal)});
					db.close();
				}
			}
		//// back from location settings
		}else if(resultCode==Activity.RESULT_OK&&requestCode==return_enable_map){
			// GPS is checked again on return, and if it is still off the switch and map stay as
			// they were.
			LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			ImageView switch_map = (ImageView) findViewById(R.id.show_personal_switch_map);
			RelativeLayout space_map = (RelativeLayout) findViewById(R.id.show_personal_space_map);
			if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				setMap();
				switch_map.setImageResource(R.drawable.add_personal_first_switch_map_on);
				switch_map.setTag("on");
				space_map.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Back only finishes the screen, so edits not saved with OK are dropped.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Shows the gallery files by position. getItem returns null and getItemId 0, so listeners must
	 * pair the position with list_image_in_gallery, as setGallery does.
	 */
	class Gallery_Adapter extends BaseAdapter {
		public int getCount() {
			return list_image_in_gallery.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Builds a new 140x160 pixel view for each call and decodes the file at full size from the
		 * person's folder. A failed read leaves that view blank instead of breaking the gallery.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(ShowPersonal.this);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setLayoutParams(new Gallery.LayoutParams(140,160));
			BitmapFactory.Options op = new BitmapFactory.Options();
			try {
				File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/" + id_personal + "/");
				File file = new File(path, list_image_in_gallery.get(position));
				FileInputStream in = new FileInputStream(file);
				Bitmap bm = BitmapFactory.decodeStream(in,null,op);
				in.close();
				iv.setImageBitmap(bm);
			} catch (Exception e) {}
			return iv;
		}
	}
	/**
	 * Shows listComment texts by position with the asset font. getItem and getItemId carry no
	 * data, so the click handler reads listComment directly.
	 */
	class Comment_Adapter extends BaseAdapter {
		public int getCount() {
			return listComment.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(ShowPersonal.this);
			tv.setText(listComment.get(position));
			tv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/thaisanslite.otf"));
			// Screens with xdpi above 700 use 28sp text; all others use 16sp.
			if(getResources().getDisplayMetrics().xdpi>700){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
			}else{
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			}
			return tv;
		}
	}
}
