/*
 * Shows one note of a person in a transparent dialog and lets the user edit or delete it. Edit
 * toggles state_edit: the first tap turns the buttons into save and cancel and opens the text for
 * typing, the second tap saves. Delete goes through Confirm and finishes in onActivityResult. When
 * id_personal is 0 nothing is written and the old and new text go back in the result intent for
 * the caller to apply; otherwise the COMMENT rows matching the person and the old text are updated
 * or removed.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowComment extends Activity {
	/**
	 * 0 means the note is handed back to the caller instead of written; a missing extra also reads
	 * as 0.
	 */
	int id_personal = 0;
	/**
	 * Original text; it selects the row to change and is restored when editing is cancelled.
	 */
	String comment = "";
	/**
	 * false means viewing, true means editing; it decides what both buttons do.
	 */
	boolean state_edit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_comment);

		// set transparent background
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// GET DATA
		id_personal = this.getIntent().getExtras().getInt("id_personal");
		comment = this.getIntent().getExtras().getString("comment");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// setView runs on every onStart, so the field is refilled from comment each time the
		// screen shows again, for example after Confirm closes.
		setView();
	}

	private void setView() {
		final ImageView bt_exit = (ImageView) findViewById(R.id.show_comment_exit);
		final EditText et_comment = (EditText) findViewById(R.id.show_comment_comment);
		final Button bt_edit = (Button) findViewById(R.id.show_comment_edit);
		final Button bt_del = (Button) findViewById(R.id.show_comment_del);


		Typeface thaiFont = Typeface.createFromAsset(
				getAssets(),
				"fonts/thaisanslite.otf");
		TextView show_comment_title = (TextView) findViewById(R.id.show_comment_title);
		show_comment_title.setTypeface(thaiFont);


		bt_del.setTypeface(thaiFont);
		bt_edit.setTypeface(thaiFont);

		et_comment.setText(comment);
		et_comment.setTypeface(thaiFont);

		bt_exit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bt_exit.setImageResource(R.drawable.exit_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bt_exit.setImageResource(R.drawable.exit_hover);
					ShowComment.this.finish();
				}
				return true;
			}
		});

		bt_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (state_edit == false) {
					state_edit = true;
					bt_edit.setText(R.string.save);
					bt_del.setText(R.string.cancel);
					et_comment.setFocusable(true);
					et_comment.setFocusableInTouchMode(true);
					et_comment.requestFocus();
					// The cursor goes after the last character; the field holds comment, set in
					// setView.
					et_comment.setSelection(comment.length());
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(et_comment,
							InputMethodManager.SHOW_IMPLICIT);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
					// With id 0 the caller gets update_from (old text) and update_to (new text)
					// and must apply the change itself.
					if (id_personal == 0) {
						Intent i = new Intent();
						i.putExtra("update_from", comment);
						i.putExtra("update_to", et_comment.getText().toString());
						ShowComment.this.setResult(RESULT_OK, i);
					} else {
						SQLiteDatabase db = new DataBaseOpenHelper(
								ShowComment.this).getWritableDatabase();
						ContentValues contentValues = new ContentValues();
						contentValues.put("COMMENT_TEXT",
								et_comment.getText().toString());
						// Rows are matched by person and old text, so every note of this person
						// with exactly that text gets the new text.
						db.update("COMMENT", contentValues, "PERSONAL_ID="
								+ id_personal + " AND COMMENT_TEXT=?",
								new String[] { comment });
						db.close();
						ShowComment.this.setResult(RESULT_OK);
					}
					ShowComment.this.finish();
				}
			}
		});
		bt_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In view mode this button deletes after confirmation; in edit mode it is cancel,
				// which restores the stored text and returns to view mode.
				if (state_edit == false) {

					Intent i = new Intent(ShowComment.this, Confirm.class);
					i.putExtra("confirm", "delete_personal");
					i.putExtra("message",
							getResources().getString(R.string.confirm_delete_note));
					ShowComment.this.startActivityForResult(i, ShowPersonal.return_confirm);
				} else {
					bt_edit.setText(R.string.edit);
					bt_del.setText(R.string.delete);
					et_comment.setFocusable(false);
					et_comment.setFocusableInTouchMode(false);
					et_comment.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
					// Typed changes are dropped by reloading the original comment.
					et_comment.setText(comment);
					state_edit = false;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ShowPersonal.return_confirm) {
			if (data != null) {
				// A result without the confirm flag reads as false, so nothing is deleted.
				if (data.getBooleanExtra("confirm", false)) {
					if (id_personal == 0) {
						Intent i = new Intent();
						// With id 0 the caller gets the removed text under delete and removes the
						// note itself.
						i.putExtra("delete", comment);
						ShowComment.this.setResult(RESULT_OK, i);
					} else {
						SQLiteDatabase db = new DataBaseOpenHelper(
								ShowComment.this).getWritableDatabase();
						db.delete("COMMENT", "PERSONAL_ID=" + id_personal
								+ " AND COMMENT_TEXT=?", new String[] { comment });
						db.close();
						ShowComment.this.setResult(RESULT_OK);
					}
					ShowComment.this.finish();
				}
			}

		}
	}
}
