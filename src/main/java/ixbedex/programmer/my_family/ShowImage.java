/*
 * Shows one stored photo of a person, read from MyFamily_Images/<id>/<source> on external storage,
 * with buttons to delete it or make it the avatar. When id_personal is "TEMP" nothing is written
 * and the choice goes back in the result intent under SET or DELETE; otherwise PERSONAL.AVATAR or
 * the matching IMAGE row is changed directly. Deletion waits for Confirm's answer in
 * onActivityResult.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

public class ShowImage extends Activity {
	/**
	 * id_personal is a string so it can hold "TEMP" as well as a row id; source is the file name
	 * inside the person's folder.
	 */
	String id_personal = "", source = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		id_personal = this.getIntent().getExtras().getString("id_personal");
		source = this.getIntent().getExtras().getString("source");

		File path = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/MyFamily_Images/" + id_personal + "/");
		File file = new File(path, source);
		// decodeFile returns null when the file is missing or cannot be decoded, and the view then
		// shows no image.
		Bitmap bm = BitmapFactory.decodeFile(String.valueOf(file));
		ImageView im = (ImageView) findViewById(R.id.image_show);
		im.setImageBitmap(bm);
		Typeface thaiFont = Typeface.createFromAsset(
				getAssets(),
				"fonts/thaisanslite.otf");
		Button del = (Button) findViewById(R.id.image_del), set = (Button) findViewById(R.id.image_set);
		del.setTypeface(thaiFont);
		set.setTypeface(thaiFont);
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ShowImage.this, Confirm.class);
				i.putExtra("confirm", "delete_personal");
				i.putExtra("message",
						getResources().getString(R.string.confirm_delete_image));
				ShowImage.this.startActivityForResult(i, ShowPersonal.return_confirm);
			}
		});
		set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (id_personal.equals("TEMP") == false) {
					SQLiteDatabase db = new DataBaseOpenHelper(ShowImage.this).getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("AVATAR", source);
					// The where clause has no ? placeholder, so the argument array is empty.
					db.update("PERSONAL", values, "ID=" + id_personal, new String[] {});
					db.close();
					setResult(RESULT_OK);
				} else {
					Intent i = new Intent();
					i.putExtra("SET", source);
					setResult(RESULT_OK, i);
				}
				ShowImage.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ShowPersonal.return_confirm) {
			if (data != null) {
				// The default here is true: a result without a confirm flag counts as confirmed,
				// and only an explicit false stops the delete.
				if (data.getBooleanExtra("confirm", true)) {
					if (id_personal.equals("TEMP") == false) {
						SQLiteDatabase db = new DataBaseOpenHelper(ShowImage.this).getWritableDatabase();
						// Only the IMAGE row matching this person and file name is removed.
						db.delete("IMAGE", "PERSONAL_ID=" + id_personal + " AND SOURCE=?", new String[] { source });
						db.close();
						ShowImage.this.setResult(RESULT_OK);
					} else {
						Intent i = new Intent();
						i.putExtra("DELETE", source);
						ShowImage.this.setResult(RESULT_OK, i);
					}
					ShowImage.this.finish();
				}
			}
		}
	}
}
