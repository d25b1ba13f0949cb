/*
 * Runs a form screen for entering one family member: nickname, name, sex, birth and death dates,
 * phones, address, photos, comments and an optional GPS position. The launching intent decides
 * whether this is the very first person, which blocks leaving the screen, or a relative of an
 * existing person whose id and relation are kept for saving. Photos from the camera or the picker
 * are written as PNG files into a TEMP folder on external storage, and their file names are kept
 * in a list, as are typed comments; each list is shown through its own adapter, which is rebuilt
 * after every change. Results from the date picker, image viewer, comment viewer and location
 * settings come back through onActivityResult, keyed by request codes held in ShowPersonal.
 * Pressing OK with a non-empty nickname writes the PERSONAL, RELATIONSHIP, IMAGE and COMMENT rows,
 * renames TEMP to the new person's id, schedules a birthday or death-day alarm and closes the
 * screen.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class AddPersonal extends Activity {
	/**
	 * Drives the two sex check images and the default avatar drawing, and is saved as "male" or
	 * "female" on OK.
	 */
	boolean isMale=true; // true=ผู้ชาย, false=ผู้หญิง
	/**
	 * While true, neither the exit button nor the back key closes the screen, so the first person
	 * can only leave through a successful OK.
	 */
	boolean addFirstPersonal=false; // ตรวจเช็คว่าเพิ่มสมาชิกเป็น first ตอนเริ่มต้นโปรแกรมหรือไม่?
	/**
	 * Stays empty for the first person; otherwise holds "parent", "wife" or "child" and picks
	 * which RELATIONSHIP row OK writes.
	 */
	String add=""; // การเพิ่มสมาชิก (parent, wife, child)
	/**
	 * Id of the existing person taken from whichever of the parent_of, wife_of or child_of extras
	 * was not -1.
	 */
	int personal_id_as=0; // ไอดีของอ้างอิงถึงคนเก่าที่เชื่อมความสัมพันธ์
	String last_name=""; // ข้อมูลนามสกุล
	/**
	 * Holds bare file names, not paths; every reader resolves them against the
	 * MyFamily_Images/TEMP folder on external storage.
	 */
	ArrayList<String> list_image_in_gallery; // สร้างลิสต์สำหรับชื่อรูปภาพ
	/**
	 * File name inside TEMP chosen as the avatar through ShowImage's SET result; while empty, the
	 * avatar shows the drawing for the current sex. Stored as-is in the AVATAR column.
	 */
	String avatar_source=""; // แหล่งข้อมูลของรูปภาพ
	/**
	 * Stays null if the map could not be obtained in setOnClick, and setMap then only shows an
	 * error toast.
	 */
	GoogleMap map; // การเป็น googlemap
	/**
	 * Updated by the location listener and reset to 0.0 when the map switch is turned off; OK
	 * stores "lat,lng" only when both are non-zero, e.g. 13.75 and 100.5 give "13.75,100.5",
	 * otherwise an empty GPS value.
	 */
	double latitude=0.0;
	double longtitude=0.0;
	/**
	 * Comment texts not yet saved; each becomes one COMMENT row on OK, in list order.
	 */
	ArrayList<String> listComment;
	/**
	 * Index last selected by the up and down arrows; setComment resets it to the list size so
	 * scrolling starts from the end.
	 */
	int comment_scroll_select=0;
	/**
	 * Toggled by the dead check box; it chooses the DEADDAY value and whether OK schedules a
	 * birthday or a death-day alarm.
	 */
	boolean dead=false;
	
    /**
     * Requires an extras bundle. For a relative, the extras are checked in the order parent_of,
     * wife_of, child_of and the first one not equal to -1 wins, so the caller must pass -1 for the
     * others; if all three are -1, add stays empty and no relationship is saved. getInt returns 0
     * for a missing key, which would count as a match.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.add_personal);	
    		
    		// ตรวจเช็คว่าเพิ่มสมาชิกเป็น first หรือไม่?
    		if (this.getIntent().getExtras().getBoolean("AddFirstPersonal", false)) {
    			addFirstPersonal=true;
    			TextView title=(TextView)findViewById(R.id.add_personal_title);
    			title.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/thaisanslite.otf"));
    			title.setText(R.string.who_are_you);
    		}
    		else {
    			addFirstPersonal=false;
    			TextView title=(TextView)findViewById(R.id.add_personal_title);
    			title.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/thaisanslite.otf"));
    			title.setText(R.string.add_personal);
    			
    			// รับนามสกุลจาก intent
    				last_name=this.getIntent().getExtras().getString("last_name");
    			
    			// รับค่าการเพิ่ม (parent,wife,child)
    				int parent_of_personal_id=this.getIntent().getExtras().getInt("parent_of");
    				int wife_of_personal_id=this.getIntent().getExtras().getInt("wife_of");
    				int child_of_personal_id=this.getIntent().getExtras().getInt("child_of");
    				if (parent_of_personal_id!=-1) {
    					add="parent";
    					personal_id_as=parent_of_personal_id;
    				}
    				else if (wife_of_personal_id!=-1) {
    					add="wife";
    					personal_id_as=wife_of_personal_id;
    					// A spouse is given the opposite sex of the person passed in the isMale
    					// extra; this must run before setView, which draws the sex checks and the
    					// avatar from isMale.
    					isMale=!this.getIntent().getExtras().getBoolean("isMale");
    				}
    				else if (child_of_personal_id!=-1) {
    					add="child";
    					personal_id_as=child_of_personal_id;
    				}
    		}
    		
    		// setView creates the image and comment lists before setOnClick installs listeners
    		// that use them.
    		setView();
    		setOnClick();
    }
    
    // ส่วนของการแสดงผล
    private void setView() {
    		// ข้อความ
    		Typeface typeface=Typeface.createFromAsset(getAssets(),"fonts/thaisanslite.otf");
    		// Each label gets the same font, loaded once from assets for the whole method.
    		TextView tv2=(TextView)findViewById(R.id.textView2); tv2.setTypeface(typeface);
    		TextView tv3=(TextView)findViewById(R.id.textView3); tv3.setTypeface(typeface);
    		TextView tv4=(TextView)findViewById(R.id.textView4); tv4.setTypeface(typeface);
    		TextView tv5=(TextView)findViewById(R.id.textView5); tv5.setTypeface(typeface);
    		TextView tv6=(TextView)findViewById(R.id.textView6); tv6.setTypeface(typeface);
    		TextView tv7=(TextView)findViewById(R.id.textView7); tv7.setTypeface(typeface);
    		TextView tv8=(TextView)findViewById(R.id.textView8); tv8.setTypeface(typeface);
    		TextView tv9=(TextView)findViewById(R.id.textView9); tv9.setTypeface(typeface);
    		TextView tv10=(TextView)findViewById(R.id.textView10); tv10.setTypeface(typeface);
    		TextView tv11=(TextView)findViewById(R.id.textView11); tv11.setTypeface(typeface);
    		TextView tv12=(TextView)findViewById(R.id.textView12); tv12.setTypeface(typeface);
    		TextView tv13=(TextView)findViewById(R.id.textView13); tv13.setTypeface(typeface);
    		TextView tv14=(TextView)findViewById(R.id.textView14); tv14.setTypeface(typeface);
    		TextView tv15=(TextView)findViewById(R.id.textView15); tv15.setTypeface(typeface);
    		TextView tv16=(TextView)findViewById(R.id.textView16); tv16.setTypeface(typeface);
    		
    		// ผ้ชาย-ผู้หญิง
    		ImageView male,female; 
    		male=(ImageView)findViewById(R.id.add_personal_male);
    		female=(ImageView)findViewById(R.id.add_personal_female);
    		
    		//-----------------------------------------------
    		// ตรวจสอบว่าเพศอะไร
    		if (isMale) {
    			male.setImageResource(R.drawable.add_personal_first_check);
    			female.setImageResource(R.drawable.add_personal_first_uncheck);
    		}
    		else {
    			male.setImageResource(R.drawable.add_personal_first_uncheck);
    			female.setImageResource(R.drawable.add_personal_first_check);
    		}
    		//-----------------------------------------------
    		
    		// ฟอร์ม
    		EditText add_personal_nick_name=(EditText)findViewById(R.id.add_personal_nick_name);
    		add_personal_nick_name.setTypeface(typeface);
    		EditText add_personal_name=(EditText)findViewById(R.id.add_personal_name);
    		add_personal_name.setTypeface(typeface);
    		EditText add_personal_last_name=(EditText)findViewById(R.id.add_personal_last_name);
    		// Prefilled from the last_name extra; for the first person the field starts empty.
    		add_personal_last_name.setText(last_name);
    		add_personal_last_name.setTypeface(typeface);
    		EditText add_personal_birth=(EditText)findViewById(R.id.add_personal_birth);
    		add_personal_birth.setTypeface(typeface);
    		EditText add_personal_dead=(EditText)findViewById(R.id.add_personal_dead);
    		add_personal_dead.setTypeface(typeface);
    		EditText add_personal_mobile_tel=(EditText)findViewById(R.id.add_personal_mobile_tel);
    		add_personal_mobile_tel.setTypeface(typeface);
    		EditText add_personal_home_tel=(EditText)findViewById(R.id.add_personal_home_tel);
    		add_personal_home_tel.setTypeface(typeface);
    		EditText add_personal_address=(EditText)findViewById(R.id.add_personal_address);
    		add_personal_address.setTypeface(typeface);
    		
    		Button add_personal_ok=(Button)findViewById(R.id.add_personal_ok);
    		add_personal_ok.setTypeface(typeface);
    		
    		setAvatar(); // แสดงรูป avatar
    		
    		// ลิสต์คอมเม้น
    		EditText add_personal_comment=(EditText)findViewById(R.id.add_personal_comment);
    		add_personal_comment.setTypeface(typeface);
    		
    		// เซ็ต gallery ของรูป
    		list_image_in_gallery=new ArrayList<String>();
    		setGallery();
    		
    		// เซ็ต listView ของ comment
    		listComment=new ArrayList<String>();
    		setComment();
    }
    
    // ส่วนของการแสดงรูปภาพ Avatar
    private void setAvatar() {
    		// Loads TEMP/avatar_source when a source is set and that file exists; in every other
    		// case it falls back to the male or female drawing chosen by isMale.
    		ImageView avatar=(ImageView)findViewById(R.id.add_personal_avatar);
    		
    		// ตรวจสอบปัจจัยต่างๆก่อน
    		if (avatar_source=="") {
	    		// set picture by sex
	    		if (isMale) avatar.setImageResource(R.drawable.avatar_male);
	    		else avatar.setImageResource(R.drawable.avatar_female);
    		}
    		else {
    			// ตรวจสอบ path ก่อนว่ามี path เดิมของสมาชิกอยู่มั้ย
    			File path=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/TEMP/");
    			File file=new File(path,avatar_source);
    			if (file.exists()) {
    				Bitmap bm=BitmapFactory.decodeFile(String.valueOf(file));
        			avatar.setImageBitmap(bm);
    			}
    			else { // ถ้าไม่มีรูป
    				if (isMale) avatar.setImageResource(R.drawable.avatar_male);
    				else avatar.setImageResource(R.drawable.avatar_female);
    			}
    		}
    }
    
    // สร้าง Adapter ของ Gallery
    class Gallery_Adapter extends BaseAdapter {
    		/**
    		 * One gallery cell per stored file name.
    		 */
    		@Override
		public int getCount() {
			return list_image_in_gallery.size();
		}

		@Override
		public Object getItem(int position) {
			// Nothing here reads items or ids; the click listener takes the file name straight
			// from list_image_in_gallery by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a new 140x160 pixel ImageView on each call, without reusing convertView, and
		 * decodes the full file from TEMP for the given position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// สร้าง imageView
			ImageView iv=new ImageView(AddPersonal.this);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setLayoutParams(new Gallery.LayoutParams(140,160));
			
			// ใส่รูป
			File path=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/TEMP/");
			File file=new File(path,list_image_in_gallery.get(position));
			Bitmap bm=BitmapFactory.decodeFile(String.valueOf(file));
			iv.setImageBitmap(bm);
			
			return iv;
		}
    }
        
    // ส่วนของการเซ็ต gallery
    private void setGallery() {
    		// Called again after every photo change, so a new adapter replaces the old one and the
    		// gallery redraws from the current list.
    		Gallery gallery=(Gallery)findViewById(R.id.add_personal_gallery);
    		gallery.setSpacing(1);
    		gallery.setAdapter(new Gallery_Adapter());
    		
    		// With two or more photos, the second one (index 1) is selected instead of the first.
    		if (list_image_in_gallery.size()>=2) gallery.setSelection(1);
    		
    		// Opens ShowImage with "TEMP" in place of a person id, together with the tapped file
    		// name; its DELETE or SET answer is handled under return_show_image in
    		// onActivityResult.
    		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=new Intent(AddPersonal.this,ShowImage.class);
	    			i.putExtra("id_personal", "TEMP");
	    			i.putExtra("source", list_image_in_gallery.get(position));
	    			startActivityForResult(i, ShowPersonal.return_show_image);
			}	
    		});
    	}
    
    /**
     * Shows each comment as a plain TextView in the app font, at 28sp when the screen's xdpi is
     * above 700 and at 16sp otherwise.
     */
    class Comment_Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listComment.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv=new TextView(AddPersonal.this);
			tv.setText(listComment.get(position));
			tv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/thaisanslite.otf"));
			if (getResources().getDisplayMetrics().xdpi>700) tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
			else tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			return tv;
		}
    }
    
    /**
     * Called after every comment change; it attaches a fresh adapter and re-registers the arrow
     * and item listeners, each replacing the previous one.
     */
    private void setComment() {
    		final ListView listCommentView=(ListView)findViewById(R.id.add_personal_list_comment);
    		listCommentView.setAdapter(new Comment_Adapter());
    		
    		// Starting at the list size makes the first up press jump back by four, e.g. 10
    		// comments give 10 then 6.
    		comment_scroll_select=listComment.size();
    		
    		ImageView comment_up=(ImageView)findViewById(R.id.add_personal_comment_up);
    		// Scrolls the list toward its last comment so a newly added one is visible.
    		listCommentView.setSelection(listComment.size());
    		comment_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Up arrow trace with 10 comments: 10 goes to 6 (clamped to size-4), then 5, 4, 3,
				// and once below 4 it snaps to 0. With fewer than four comments any press lands on
				// 0.
				if (comment_scroll_select<4) {
					comment_scroll_select=0;
					listCommentView.setSelection(comment_scroll_select);
				}
				else if (comment_scroll_select>(listComment.size()-4)) {
					comment_scroll_select=listComment.size()-4;
					listCommentView.setSelection(comment_scroll_select);
				}
				else {
					comment_scroll_select--;
					listCommentView.setSelection(comment_scroll_select);
				}
			}
    		});
    		
    		ImageView comment_down=(ImageView)findViewById(R.id.add_personal_comment_down);
    		listCommentView.setSelection(listComment.size());
    		comment_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Down arrow trace with 10 comments: 0 snaps to 4, then 5, 6, 7, and anything
				// above size-4 (6) jumps to the end at 10. With fewer than four comments size-4 is
				// negative, so every press goes to the end.
				if (comment_scroll_select>(listComment.size()-4)) {
					comment_scroll_select=listComment.size();
					listCommentView.setSelection(comment_scroll_select);
				}
				else if (comment_scroll_select<4) {
					comment_scroll_select=4;
					listCommentView.setSelection(comment_scroll_select);
				}
				else {
					comment_scroll_select++;
					listCommentView.setSelection(comment_scroll_select);
				}
			}
    		});
    		
    		// Opens ShowComment with id 0 and the tapped text; the edit or delete answer finds the
    		// comment again by its text, not by position.
    		listCommentView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i=new Intent(AddPersonal.this,ShowComment.class);
				i.putExtra("id_personal", 0);
				i.putExtra("comment", listComment.get(position));
				startActivityForResult(i, ShowPersonal.return_show_comment);
			}
    		});
    }
    
    // ส่วนของการเซ็ต onClick และ onTouch
    private void setOnClick() {
    		// เซ็ตปุ่ม exit
    		final ImageView exit=(ImageView)findViewById(R.id.add_personal_exit);
    		// Swaps to the hover image on touch down and back on touch up; returning true consumes
    		// the touch, and the screen closes only when this is not the first person.
    		exit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					exit.setImageResource(R.drawable.exit_hover);
				}
				else if (event.getAction()==MotionEvent.ACTION_UP) {
					exit.setImageResource(R.drawable.exit_a);
					if (!addFirstPersonal) AddPersonal.this.finish();
				}
				return true;
			}	
    		});
    		
    		// เซ็ต nick_name,name,last_name
    		final EditText nick_name=(EditText)findViewById(R.id.add_personal_nick_name);
    		final EditText name=(EditText)findViewById(R.id.add_personal_name);
    		final EditText last_name=(EditText)findViewById(R.id.add_personal_last_name);
    		
    		// เซ็ตปุ่ม calendar
    		final EditText birth_date=(EditText)findViewById(R.id.add_personal_birth);
    		final ImageView calendar_select=(ImageView)findViewById(R.id.add_personal_birth_select);
    		// Passes the current birth text under "birth" to SelectBirthDay; the chosen day, month
    		// and year come back under return_date_birth.
    		calendar_select.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					calendar_select.setImageResource(R.drawable.add_personal_first_calendar_horver);
				}
				else if (event.getAction()==MotionEvent.ACTION_UP) {
					calendar_select.setImageResource(R.drawable.add_personal_first_calendar_a);
					Intent intent=new Intent(AddPersonal.this, SelectBirthDay.class);
					intent.putExtra("birth", birth_date.getText().toString());
					startActivityForResult(intent, ShowPersonal.return_date_birth);
				}
				return true;
			}
    		});
    		
    		// ตั้งค่าปุ่มตาย
    		final ImageView dead_check=(ImageView)findViewById(R.id.add_personal_dead_check);
    		final ImageView dead_select=(ImageView)findViewById(R.id.add_personal_dead_select);
    		final EditText dead_text=(EditText)findViewById(R.id.add_personal_dead);
    		final ImageView dead_rip=(ImageView)findViewById(R.id.add_personal_rip);
    		// Both directions clear the death date text; the RIP overlay is shown only while dead
    		// is true.
    		dead_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dead) { // ถ้ากำลังตาย
					dead=false;
					dead_check.setImageResource(R.drawable.add_personal_first_uncheck);
					dead_text.setText("");
					dead_rip.setImageBitmap(null);
				}
				else { // ถ้ายังไม่ตาย
					dead=true;
					dead_check.setImageResource(R.drawable.add_personal_first_check);
					dead_text.setText("");
					dead_rip.setImageResource(R.drawable.avatar_rip);
				}
			}
    		});
    		//------------------------------------
    		dead_select.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					dead_select.setImageResource(R.drawable.add_personal_first_calendar_horver);
				}
				else if (event.getAction()==MotionEvent.ACTION_UP) {
					dead_select.setImageResource(R.drawable.add_personal_first_calendar_a);
					if (dead) {
						Intent intent=new Intent(AddPersonal.this, SelectBirthDay.class);
						intent.putExtra("dead", dead_text.getText().toString());
						startActivityForResult(intent, ShowPersonal.return_date_dead);
					}
					else {
						dead_text.setText("");
					}
				}
				return true;
			}
    		});
    		
    		// เลือกเพศ
    		final ImageView avatar=(ImageView)findViewById(R.id.add_personal_avatar);
    		final ImageView male,female;
    		male=(ImageView)findViewById(R.id.add_personal_male);
    		female=(ImageView)findViewById(R.id.add_personal_female);
    		// The avatar drawing is switched only while no photo has been chosen as the avatar.
    		male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				male.setImageResource(R.drawable.add_personal_first_check);
				female.setImageResource(R.drawable.add_personal_first_uncheck);
				isMale=true;
				if (avatar_source.isEmpty()) avatar.setImageResource(R.drawable.avatar_male);
			}
    		});
    		female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				female.setImageResource(R.drawable.add_personal_first_check);
				male.setImageResource(R.drawable.add_personal_first_uncheck);
				isMale=false;
				if (avatar_source.isEmpty()) avatar.setImageResource(R.drawable.avatar_female);
			}
    		});
    		
    		// ใส่เบอร์โทร
    		final EditText mobile_phone=(EditText)findViewById(R.id.add_personal_mobile_tel);
    		final EditText home_phone=(EditText)findViewById(R.id.add_personal_home_tel);
    		
    		// ใส่ที่อยู่
    		final EditText address=(EditText)findViewById(R.id.add_personal_address);
    		
    		// เปิดกล้อง
    		final ImageView choose_camera=(ImageView)findViewById(R.id.add_personal_camera_choose);
    		// The capture intent is sent without an output location, so the camera result carries
    		// only a small bitmap in its "data" extra, which the camera branch of onActivityResult
    		// saves.
    		choose_camera.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					choose_camera.setImageResource(R.drawable.add_personal_first_camera_hover);
				}
				else if (event.getAction()==MotionEvent.ACTION_UP) {
					choose_camera.setImageResource(R.drawable.add_personal_first_camera_a);
					Intent i=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(i,ShowPersonal.return_camera);
				}
				return true;
			}
    		});
    		
    		// เลือก Gallery
    		final ImageView choose_gallery=(ImageView)findViewById(R.id.add_personal_gallery_choose);
    		// Lets the user pick any image from external media; the returned content Uri is
    		// decoded and resized in onActivityResult.
    		choose_gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					choose_gallery.setImageResource(R.drawable.add_personal_first_gallery_hover);
				}
				else if (event.getAction()==MotionEvent.ACTION_UP) {
					choose_gallery.setImageResource(R.drawable.add_personal_first_gallery_a);
					Intent i=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i,ShowPersonal.return_gallery);
				}
				return true;
			}
    		});
    		
    		// สร้างปุ่มที่ลงตำแหน่ง
    		final ImageView switch_map=(ImageView)findViewById(R.id.add_personal_switch_map);
    		final RelativeLayout space_map=(RelativeLayout)findViewById(R.id.add_personal_space_map);
    		// If the fragment or its map is missing, the exception is swallowed, map stays null
    		// and the switch gets no click listener at all.
    		MapFragment mapFragment=(MapFragment)getFragmentManager().findFragmentById(R.id.add_personal_map);
    		try { // ในกรณีที่เครื่องมีปัญหาอาจทำให้ map เป็น null
	    		map=mapFragment.getMap();
	    		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	    		map.setMyLocationEnabled(true);
	    		switch_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds "on" or "off" as set by this listener and by the return_enable_map
				// result. Turning off hides the map, zeroes the coordinates so OK stores an empty
				// GPS value, and removes the location listener.
				if (switch_map.getTag()=="on") { // start off
					switch_map.setImageResource(R.drawable.add_personal_first_switch_map_off);
					switch_map.setTag("off");
					
					// ปิด map
					space_map.setVisibility(View.INVISIBLE);
					
					latitude=0.0;
					longtitude=0.0;
					map.setOnMyLocationChangeListener(null);
				}
				else { // start on
					// เช็ค setting
					LocationManager lm=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
					// The map is started only when the GPS provider is enabled; otherwise location
					// settings open, and the return_enable_map branch checks GPS again when the
					// user comes back.
					if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) { // ถ้าเปิด
						setMap();
						switch_map.setImageResource(R.drawable.add_personal_first_switch_map_on);
						switch_map.setTag("on");
						
						// เปิด map
						space_map.setVisibility(View.VISIBLE);
					}
					else { // ถ้าปิด
						Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, ShowPersonal.return_enable_map);
					}
				}
			}
	    		});
    		} catch (Exception ex) {}
    		
    		// เพิ่ม comment
    		final ImageView add_comment=(ImageView)findViewById(R.id.add_personal_comment_add);
    		final EditText et_comment=(EditText)findViewById(R.id.add_personal_comment);
    		// Only non-empty text is added; setComment then redraws the list and scrolls to the
    		// end, and the field is cleared and the keyboard hidden.
    		add_comment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) add_comment.setImageResource(R.drawable.add_personal_first_comment_hover);
				else if (event.getAction()==MotionEvent.ACTION_UP) {
					add_comment.setImageResource(R.drawable.add_personal_first_comment_a);
					
					if (et_comment.getText().length()>0) {
						listComment.add(et_comment.getText().toString());
						setComment();
						et_comment.setText("");
						
						// ซ่อนคีย์บอร์ด
						InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_comment.getWindowToken(),0);
					}	
				}
				return true;
			}
    		});
    		
    		// ตกลง
    		Button ok=(Button)findViewById(R.id.add_personal_ok);
    		// With an empty nickname, pressing OK does nothing and shows no message.
    		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// เซฟข้อมูล
				if (!nick_name.getText().toString().isEmpty()) {
					// ตรวจสอบเพศ
					String sex="";
					if (isMale) sex="male";
					else sex="female";
					
					// All writes below go through this one database handle, which is closed before
					// the alarm is scheduled.
					DataBaseOpenHelper dbHelper=new DataBaseOpenHelper(AddPersonal.this);
					SQLiteDatabase db=dbHelper.getWritableDatabase();
					
					// เซฟข้อมูลของสมาชิก
					ContentValues values=new ContentValues();
					values.put("SEX",sex);
					values.put("NICKNAME",nick_name.getText().toString());
					values.put("NAME",name.getText().toString());
					values.put("LASTNAME",last_name.getText().toString());
					values.put("BIRTHDAY",birth_date.getText().toString());
					// ข้อมูลตาย
					if (dead) {
						// A dead person without a date gets the literal text "NULL", not an SQL
						// null; a living person gets an empty string.
						if (dead_text.getText().toString().isEmpty()) values.put("DEADDAY","NULL");
						else values.put("DEADDAY",dead_text.getText().toString());
					}
					else values.put("DEADDAY","");
					//---------------------
					values.put("MOBILEPHONE",mobile_phone.getText().toString());
					values.put("HOMEPHONE",home_phone.getText().toString());
					values.put("ADDRESS",address.getText().toString());
					values.put("AVATAR",avatar_source);
					if (latitude!=0.0 && longtitude!=0.0) values.put("GPS",latitude+","+longtitude);
					else values.put("GPS","");
					// The id returned by insert keys every relationship, image and comment row,
					// the renamed photo folder and the alarm's request code.
					long personal_id=db.insert("PERSONAL", null, values);
					
					if (!addFirstPersonal) {
						// เซฟความสัมพันธ์
						if (add=="parent") { // เป็น parent นั่นคือการรัน wife กับ child
							values=new ContentValues();
							values.put("PERSONAL_ID",personal_id_as);
							values.put("PERSONAL_ID_AS",personal_id);
							values.put("RELATION","CHILD");
							db.insert("RELATIONSHIP", null, values);
						}
						else if (add=="wife") { // เป็น wife นั่นคือการรัน husband
							values=new ContentValues();
							values.put("PERSONAL_ID",personal_id);
							values.put("PERSONAL_ID_AS",personal_id_as);
							values.put("RELATION","WIFE");
							db.insert("RELATIONSHIP", null, values);
						}
						else if (add=="child") { // เป็น child นั่นคือการรัน parent
							values=new ContentValues();
							values.put("PERSONAL_ID",personal_id);
							values.put("PERSONAL_ID_AS",personal_id_as);
							values.put("RELATION","CHILD");
							db.insert("RELATIONSHIP", null, values);
						}
					}
					//--------------------
					
					// เปลี่ยนชื่อ path ของรูปจาก "TEMP" เป็น id_personal
					File path=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/TEMP");
					File path_to=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/"+personal_id);
					path_to.delete();
					path.renameTo(path_to);
					
					// เปลี่ยน avatar_source ใน PERSONAL
					values=new ContentValues();
					values.put("AVATAR",avatar_source);
					db.update("PERSONAL", values, "ID="+personal_id, new String[] {});
					
					// บันทึกภาพอื่นๆใน gallery
					for (int i=0;i<list_image_in_gallery.size();i++) {
						values=new ContentValues();
						values.put("PERSONAL_ID", personal_id);
						values.put("SOURCE", list_image_in_gallery.get(i));
						db.insert("IMAGE", null, values);
					}
					
					// บันทึก comment
					for (int index_comment=0;index_comment<listComment.size();index_comment++) {
						values=new ContentValues();
						values.put("PERSONAL_ID", personal_id);
						values.put("COMMENT_TEXT", listComment.get(index_comment));
						db.insert("COMMENT", null, values);
					}
					Toast.makeText(AddPersonal.this, R.string.add_personal_finish, Toast.LENGTH_SHORT).show();
					//-----------------------
					db.close();
					
					// ทั่ว
					String[] bt;
					// Dates are stored as "day/monthName/year", as built in onActivityResult, so
					// bt[1] is matched against this month-name array and its index becomes
					// Calendar.MONTH.
					String[] m=getResources().getStringArray(R.array.month);
					
					// ตั้งการเตือนของวันเกิด
					if (!birth_date.getText().toString().isEmpty() && !dead) {
						bt=birth_date.getText().toString().split("/");
						int month=0;
						for (month=0;month<m.length;month++) {
							if (m[month].equals(bt[1])) break;
						}
						
						// กำหนดการแจ้งเตือน
						Calendar calendar=Calendar.getInstance();
						Calendar now=Calendar.getInstance();
						calendar.set(Calendar.MONTH,month);
						// bt[0] is the day part of the date text and is parsed as an integer.
						calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(bt[0]));
						calendar.set(Calendar.HOUR, ShowPersonal.ALARM_HOUR);
						calendar.set(Calendar.MINUTE, ShowPersonal.ALARM_MINUTE);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.AM_PM,Calendar.AM);
						
						Intent intent_alarm=new Intent(AddPersonal.this,AlarmBirthDay.class);
						intent_alarm.putExtra("personal_id", (int)personal_id);
						intent_alarm.putExtra("action", "birth");
						// Using the person id as the request code gives each member a separate
						// PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
						PendingIntent pendingIntent=PendingIntent.getBroadcast(AddPersonal.this,(int)personal_id,intent_alarm,PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
						// Cancelling first removes any earlier alarm already registered under the
						// same person id.
						am.cancel(pendingIntent);
						// If this year's date has already passed, the year is moved to next year.
						// RTC alarms do not wake the device; they are delivered at the next
						// wake-up.
						if (calendar.after(now)) am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
						else {
							calendar.set(Calendar.YEAR,now.get(Calendar.YEAR)+1);
							am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
						}
					}// ตั้งการเตือนของวันตาย
					else if (dead && !dead_text.getText().toString().isEmpty()) {
						bt=dead_text.getText().toString().split("/");
						int month=0;
						for (month=0;month<m.length;month++) {
							if (m[month].equals(bt[1])) break;
						}
						
						// กำหนดการแจ้งเตือน
						Calendar calendar=Calendar.getInstance();
						Calendar now=Calendar.getInstance();
						calendar.set(Calendar.MONTH,month);
						calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(bt[0]));
						calendar.set(Calendar.HOUR, ShowPersonal.ALARM_HOUR);
						calendar.set(Calendar.MINUTE, ShowPersonal.ALARM_MINUTE);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.AM_PM,Calendar.AM);
						
						Intent intent_alarm=new Intent(AddPersonal.this,AlarmBirthDay.class);
						intent_alarm.putExtra("personal_id", (int)personal_id);
						intent_alarm.putExtra("action", "dead");
						PendingIntent pendingIntent=PendingIntent.getBroadcast(AddPersonal.this,(int)personal_id,intent_alarm,PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
						am.cancel(pendingIntent);
						if (calendar.after(now)) am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
						else {
							calendar.set(Calendar.YEAR,now.get(Calendar.YEAR)+1);
							am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
						}
					}
					
					// Finishing returns to whichever screen started this form.
					AddPersonal.this.finish(); 
				}
			}
    		});
    }
    
    // ส่วนของการเซ็ต map
    private void setMap() {
    		// Each location fix clears the map, animates the camera to the fix at zoom 12, drops
    		// an orange marker and stores the coordinates that OK will save.
    		if (map!=null) {
    			// เซ็ตแจ้งสถานที่
    			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
			    		// ล้าง google map
			            map.clear();
			        	
			    		// ขยับ camera ไปยังตำแหน่ง
			            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
			                new LatLng(location.getLatitude(), location.getLongitude()), 12.0f));
				    
				    // ใส่ marker
				    map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()))
					    .title(getResources().getString(R.string.position))
					    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
					
					// ใส่ค่าตำแหน่ง
					latitude=location.getLatitude();
					longtitude=location.getLongitude();
				}
		    });
    		}
    		else Toast.makeText(this, R.string.error_no_google_map, Toast.LENGTH_LONG).show();
    }
    
    // ส่วนรับผล
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		// Rebuilds the birth text as "day/month/year" from the picker's three string extras,
    		// then redraws the avatar.
    		if (resultCode==RESULT_OK && requestCode==ShowPersonal.return_date_birth) { // ปฎิทินวันเกิด
    			if (data!=null) {
    				// เซฟวันเดือนปี
    				String date=data.getStringExtra("day")+"/"+data.getStringExtra("month")+"/"+data.getStringExtra("year");
    				EditText birth_date=(EditText)findViewById(R.id.add_personal_birth);
    				birth_date.setText(date);
    				
    				setAvatar();
    			}
    		}
    		else if (resultCode==RESULT_OK && requestCode==ShowPersonal.return_date_dead) { // ปฎิทินวันตาย
    			if (data!=null) {
    				// เซฟวันเดือนปี
    				String date=data.getStringExtra("day")+"/"+data.getStringExtra("month")+"/"+data.getStringExtra("year");
    				EditText dead_date=(EditText)findViewById(R.id.add_personal_dead);
    				dead_date.setText(date);
    			}
    		}
    		else if (resultCode==RESULT_OK && requestCode==ShowPersonal.return_camera) { // เปิดกล้อง
    			// Saves the camera's bitmap as a full-quality PNG named by the current time in
    			// milliseconds. The name is added to the list only if the write succeeds, but the
    			// gallery is rebuilt either way.
    			Bitmap bm=(Bitmap)data.getExtras().get("data");
    			
    			File path=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/TEMP");
    	   		path.mkdirs(); // สร้าง path 
    	   		
    			// สร้าง file
    			File file=new File(path,Calendar.getInstance().getTimeInMillis()+".png");
    			
    			try {
    				file.createNewFile();
    				FileOutputStream out=new FileOutputStream(file);
    				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
    				out.flush();
    				out.close();
    				
    				list_image_in_gallery.add(file.getName());
    			} catch (Exception ex) { ex.printStackTrace(); }
    			
    			setGallery();
    		}
    		else if (resultCode==RESULT_OK && requestCode==ShowPersonal.return_gallery) { // เปิด gallery
    			// Any failure while reading, scaling or writing the picked image is swallowed, and
    			// the gallery is simply rebuilt without a new entry.
    			try {
	    	   		Uri select=data.getData();
	    	   		InputStream in=getContentResolver().openInputStream(select);
	    	   		Bitmap selectImg=BitmapFactory.decodeStream(in);
	    	   		in.close();
	    	   		
	    	   		File path=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/TEMP");
	    	   		path.mkdirs(); // สร้าง path 
	    	   		
	    	   		// ปรับขนาดให้เหมาะสม
	    			Matrix m = new Matrix();
	    			// ScaleToFit.CENTER keeps the aspect ratio and fits the image into 600x700:
	    			// for example, 1200x1400 becomes 600x700, and 1200x700 becomes 600x350 because
	    			// the smaller scale, 0.5, wins.
	    			m.setRectToRect(new RectF(0, 0, selectImg.getWidth(), selectImg.getHeight()),
	    			         new RectF(0, 0, 600, 700), Matrix.ScaleToFit.CENTER);
	    			selectImg=Bitmap.createBitmap(selectImg, 0, 0, selectImg.getWidth(), selectImg.getHeight(), m, true);
	    	   		
	    			// สร้าง file
	    			File file=new File(path,Calendar.getInstance().getTimeInMillis()+".png");
	    			FileOutputStream out=new FileOutputStream(file);
					selectImg.compress(Bitmap.CompressFormat.PNG, 100, out);
					
					out.flush();
					out.close();
					
					list_image_in_gallery.add(file.getName());
				} catch (Exception e) {}
				
    			setGallery();
    		}
    		else if (resultCode==RESULT_OK && requestCode==ShowPersonal.return_show_image) { // เปิดดูรูป
    			// "NULL" is the default that marks an absent answer. A delete is handled before a
    			// set, so one answer either removes a name from the list or makes it the avatar,
    			// and both views are redrawn afterwards.
    			if (data!=null) {
    				// รับค่ารูปที่ต้องการลบ
    				String delete_source=data.getExtras().getString("DELETE", "NULL");
    				// รับค่า avatar ใหม่
    				String set_source=data.getExtras().getString("SET","NULL");
    				
    				if (!delete_source.equals("NULL")) {
    					// indexOf finds the first entry whose name matches the file name sent
    					// back.
    					int index_is_delete=list_image_in_gallery.indexOf(delete_source);
    	    				list_image_in_gallery.remove(index_is_delete);
    				}
    				else if (!set_source.equals("NULL")) {
    					avatar_source=set_source;
    				}
    				setAvatar();
    				setGallery();
    			}
    		}
    		else if (resultCode==RESULT_OK && requestCode==ShowPersonal.return_show_comment) { // เปิดดู comment
    			// An edit replaces the comment in place at the index of the first entry with the
    			// old text; a delete removes the first matching entry. The list is redrawn even
    			// when no data comes back.
    			if (data!=null) {
    				String comment_from=data.getExtras().getString("update_from", "NULL");
    				String comment_to=data.getExtras().getString("update_to", "NULL");
    				String delete=data.getExtras().getString("delete","NULL");
    				
    				if (comment_from!="NULL" && comment_to!="NULL") {
    					int index_comment=listComment.indexOf(comment_from);
    					listComment.remove(index_comment);
    					listComment.add(index_comment, comment_to);
    				}
    				else if (delete!="NULL") {
    					int index_comment=listComment.indexOf(delete);
    					listComment.remove(index_comment);
    				}
    			}
    			setComment();
    		}
    		else if (resultCode==RESULT_OK && requestCode==ShowPersonal.return_enable_map) { // เปิด GPS
    			// Checks GPS again after returning from location settings and sets the switch tag,
    			// the switch image and the map's visibility to match.
    			LocationManager lm=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
    			final ImageView switch_map=(ImageView)findViewById(R.id.add_personal_switch_map);
    			final RelativeLayout space_map=(RelativeLayout)findViewById(R.id.add_personal_space_map);
    			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) { // ถ้าเปิด
    				setMap();
    				switch_map.setImageResource(R.drawable.add_personal_first_switch_map_on);
    				switch_map.setTag("on");
    				
    				// เปิด map
    				space_map.setVisibility(View.VISIBLE);
    			}
    			else { // ถ้าปิด
    				switch_map.setImageResource(R.drawable.add_personal_first_switch_map_off);
				switch_map.setTag("off");
				
				// ปิด map
				space_map.setVisibility(View.INVISIBLE);
    			}
    		}
    }
    
    // ส่วนที่ไม่ให้ปิดเอง
    @Override
    public void onBackPressed() {
    		// Back is ignored while the first person is being added, so that screen can only be
    		// closed by saving.
    		if (!addFirstPersonal) super.onBackPressed();
    }
}
