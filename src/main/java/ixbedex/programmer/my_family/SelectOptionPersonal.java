/*
 * Shows a transparent option menu for one person: view details, delete, add parent, add spouse or
 * add child. onCreate reads the person's id, flags and last name from the intent extras, greys out
 * add-parent and add-spouse when their flags are false, and wires touch handlers that swap the
 * button image on press and act on release. The view and add actions start another screen and
 * finish this one; delete opens Confirm for a result instead, and onActivityResult removes the
 * person's rows, image folder and alarm.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class SelectOptionPersonal extends Activity {

	/**
	 * Row id of the selected person; used as the PERSONAL and RELATIONSHIP key, the image folder
	 * name and the alarm's request code.
	 */
	int personal_id = 0;
	/**
	 * addFan and addParent decide whether those two buttons are active; isMale is forwarded only
	 * when adding a spouse.
	 */
	boolean is_add_fan = true, is_add_parent = true, isMale = true;
	/**
	 * Sent as child_of when adding a child; it comes from its own extra, addChildBy, not from
	 * personal_id.
	 */
	int add_child_by = 0;
	String last_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_option_personal);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// getExtras() must not be null; a missing int key reads as 0 and a missing boolean as
		// false, so an intent without addParent shows that button disabled.
		personal_id = this.getIntent().getExtras().getInt("personal_id");
		is_add_fan = this.getIntent().getExtras().getBoolean("addFan");

		add_child_by = this.getIntent().getExtras().getInt("addChildBy");
		is_add_parent = this.getIntent().getExtras().getBoolean("addParent");
		isMale = this.getIntent().getExtras().getBoolean("isMale");
		last_name = this.getIntent().getExtras().getString("last_name");

		// Must follow setContentView, since setFont looks up the label views from this layout.
		setFont();

		final ImageView show_personal = (ImageView) findViewById(R.id.select_option_personal_detail);
		final ImageView delete = (ImageView) findViewById(R.id.select_option_personal_del);
		final ImageView add_parent = (ImageView) findViewById(R.id.select_option_personal_add_parent);
		final ImageView add_wife = (ImageView) findViewById(R.id.select_option_personal_add_fan);
		final ImageView add_child = (ImageView) findViewById(R.id.select_option_personal_add_child);
		// A disabled button gets the grey image and no listener, so touching it does nothing.
		if (!is_add_parent) {
			add_parent.setImageResource(R.drawable.select_option_personal_add_parent_disable);
		} else
			add_parent.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Down only shows the hover image and the action runs on up; returning true
					// for down is what keeps the later up event coming to this listener.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						add_parent.setImageResource(R.drawable.select_option_personal_add_parent_hover);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						add_parent.setImageResource(R.drawable.select_option_personal_add_parent_a);

						Intent intent = new Intent(SelectOptionPersonal.this, AddPersonal.class);
						// The new person becomes a parent of personal_id; wife_of and child_of are
						// sent as -1.
						intent.putExtra("parent_of", personal_id);
						intent.putExtra("wife_of", -1);
						intent.putExtra("child_of", -1);
						intent.putExtra("last_name", last_name);
						startActivity(intent);
						// The menu closes, so going back from AddPersonal does not return to it.
						finish();
					}
					return true;
				}
			});

		if (!is_add_fan) {
			add_wife.setImageResource(R.drawable.select_option_personal_add_fan_disable);
		} else
			add_wife.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						add_wife.setImageResource(R.drawable.select_option_personal_add_fan_hover);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						add_wife.setImageResource(R.drawable.select_option_personal_add_fan_a);

						Intent intent = new Intent(SelectOptionPersonal.this, AddPersonal.class);
						intent.putExtra("parent_of", -1);
						intent.putExtra("wife_of", personal_id);
						intent.putExtra("child_of", -1);
						// isMale is sent only in this flow, along with the person id as wife_of.
						intent.putExtra("isMale", isMale);
						intent.putExtra("last_name", last_name);
						startActivity(intent);
						finish();
					}
					return true;
				}
			});

		show_personal.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					show_personal.setImageResource(R.drawable.select_option_personal_detail_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					show_personal.setImageResource(R.drawable.select_option_personal_detail_a);

					// Viewing needs only the id; no flags or last name are passed.
					Intent intent = new Intent(SelectOptionPersonal.this, ShowPersonal.class);
					intent.putExtra("personal_id", personal_id);
					startActivity(intent);
					finish();
				}
				return true;
			}
		});
		// delete personal
		delete.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					delete.setImageResource(R.drawable.select_option_personal_delete_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					delete.setImageResource(R.drawable.select_option_personal_delete_a);

					Intent i = new Intent(SelectOptionPersonal.this, Confirm.class);
					i.putExtra("confirm", "delete_personal");
					i.putExtra("message", getResources().getString(R.string.confirm_delete));
					// Unlike the other buttons the menu is not finished, because onActivityResult
					// must receive Confirm's answer.
					startActivityForResult(i, ShowPersonal.return_confirm);
				}
				return true;
			}
		});

		add_child.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					add_child.setImageResource(R.drawable.select_option_personal_add_child_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					add_child.setImageResource(R.drawable.select_option_personal_add_child_a);

					Intent intent = new Intent(SelectOptionPersonal.this, AddPersonal.class);
					intent.putExtra("parent_of", -1);
					intent.putExtra("wife_of", -1);
					// The child is linked through add_child_by, so parent_of and wife_of stay -1.
					intent.putExtra("child_of", add_child_by);
					intent.putExtra("last_name", last_name);
					startActivity(intent);
					finish();
				}
				return true;
			}
		});

	}

	/**
	 * Loads the font from the app's assets and applies it to the five option labels.
	 */
	private void setFont() {
		Typeface thaiFont = Typeface.createFromAsset(
				getAssets(),
				"fonts/thaisanslite.otf");
		TextView select_option_personal_text_detail = (TextView) findViewById(R.id.select_option_personal_text_detail);
		select_option_personal_text_detail.setTypeface(thaiFont);
		TextView select_option_personal_text_delete = (TextView) findViewById(R.id.select_option_personal_text_delete);
		select_option_personal_text_delete.setTypeface(thaiFont);
		TextView select_option_personal_text_add_parent = (TextView) findViewById(R.id.select_option_personal_text_add_parent);
		select_option_personal_text_add_parent.setTypeface(thaiFont);
		TextView select_option_personal_text_add_fan = (TextView) findViewById(R.id.select_option_personal_text_add_fan);
		select_option_personal_text_add_fan.setTypeface(thaiFont);
		TextView select_option_personal_text_add_child = (TextView) findViewById(R.id.select_option_personal_text_add_child);
		select_option_personal_text_add_child.setTypeface(thaiFont);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a Confirm result whose confirm extra is true deletes; a cancel, a null data intent
		// or a missing flag (read as false) changes nothing and keeps the menu open.
		if (requestCode == ShowPersonal.return_confirm) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle.getBoolean("confirm", false)) {
					SQLiteDatabase db = new DataBaseOpenHelper(this)
							.getWritableDatabase();
					// Links are removed where the person is PERSONAL_ID and where it is
					// PERSONAL_ID_AS, so no relationship row still points to the id; the person
					// row goes last.
					db.delete("RELATIONSHIP", "PERSONAL_ID=" + personal_id, null);
					db.delete("RELATIONSHIP", "PERSONAL_ID_AS=" + personal_id, null);
					db.delete("PERSONAL", "ID=" + personal_id, null);
					db.close();
					// delete picture folder
					File path = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/MyFamily_Images/" + personal_id + "/");
					// listFiles returns null when the folder is missing or unreadable, which skips
					// the loop; files go first because File.delete removes only an empty
					// directory.
					File[] images = path.listFiles();
					if (images != null) for (File image : images) image.delete();
					path.delete();
					// cancel the birth or dead day alarm
					((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, personal_id,
							new Intent(this, AlarmBirthDay.class), PendingIntent.FLAG_UPDATE_CURRENT));
					// The alarm cancel above builds a PendingIntent with personal_id as request
					// code and an AlarmBirthDay intent, so it matches and cancels this person's
					// alarm.
					Toast.makeText(this, R.string.delete_finish, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}

	}

}
