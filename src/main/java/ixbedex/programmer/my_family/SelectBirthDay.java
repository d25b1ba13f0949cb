/*
 * Shows a dialog-style screen where the user steps through a day, month and year with arrow
 * images, then returns the chosen values to the caller. onCreate reads an optional "birth" or
 * "dead" extra, splits it on slashes into the day, month and year fields and sets has_date. Only
 * after that does it call setView, which reads those fields once to fill the initial texts. Each
 * column shows its value with the previous value above it and the next value below it. The arrow
 * touch handlers rewrite all three texts in place, so the TextViews hold the selection, and OK
 * sends the shown strings back with RESULT_OK.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class SelectBirthDay extends Activity {
	/**
	 * Parts of the incoming extra, read only by setView. The month must equal an entry of
	 * R.array.month exactly to be found there.
	 */
	String day;
	String month;
	String year;
	/**
	 * Set in onCreate before setView runs. When false, setView starts day and month from today and
	 * the year from a language-based default instead of these fields.
	 */
	boolean has_date = false;
	/**
	 * Starting year when no date was passed in: the TH value is used when the UI language is "th",
	 * and the EN value otherwise.
	 */
	int DEFAULT_YEAR_TH = 2555;
	int DEFAULT_YEAR_EN = 2010;
	boolean isBirth = true;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_birth_day);
		Bundle b = this.getIntent().getExtras();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (b != null) {
			TextView title = (TextView) findViewById(R.id.select_birth_day_title);
			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/thaisanslite.otf");
			title.setTypeface(typeface);
			// A missing key yields the default "NULL". The birth value is tested first, so it
			// decides the title and the date when both extras are present.
			String birth = b.getString("birth", "NULL");
			String dead = b.getString("dead", "NULL");
			String[] date = null;
			if (birth != "NULL") {
				isBirth = true;
				date = birth.split("/");
				title.setText(R.string.select_birth);
			} else if (dead != "NULL") {
				isBirth = false;
				date = dead.split("/");
				title.setText(R.string.select_dead);
			}
			// Three slash-separated parts map to day, month and year in that order. Any other
			// count leaves has_date false, so the screen starts from today's date.
			if (date.length == 3) {
				day = date[0];
				month = date[1];
				year = date[2];
				has_date = true;
			} else {
				/*
				 * ไม่เก็บข้อมูลวันเดือนปี ไม่เซ็ทข้อมูลวันเดือนปี
				 */
				has_date = false;
			}
		}
		// This call must follow the parsing above, because setView reads has_date, day, month and
		// year only once, while it fills the initial texts.
		setView();
	}

	public void setView() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/thaisanslite.otf");
		final ImageView exit = (ImageView) findViewById(R.id.select_brith_day_exit);
		// Returning true consumes ACTION_DOWN so that the later ACTION_UP still reaches this
		// listener. The hover image shows while the image is pressed, and on release the activity
		// finishes without setting a result.
		exit.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					exit.setImageResource(R.drawable.exit_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					exit.setImageResource(R.drawable.exit_a);
					finish();
				}
				return true;
			}
		});
		final Calendar calendar = Calendar.getInstance();
		final TextView day_up_text = (TextView) findViewById(R.id.select_brith_day_day_up_text);
		final ImageView day_up = (ImageView) findViewById(R.id.select_brith_day_day_up);
		final TextView day_text = (TextView) findViewById(R.id.select_brith_day_day_text);
		final ImageView day_down = (ImageView) findViewById(R.id.select_brith_day_day_down);
		final TextView day_down_text = (TextView) findViewById(R.id.select_brith_day_day_down_text);
		day_up_text.setTypeface(typeface);
		day_text.setTypeface(typeface);
		day_down_text.setTypeface(typeface);
		if (!has_date) {
			/*
			 * ไม่มีการรับวันเดือนปีเข้ามา
			 */
			day_text.setText("" + calendar.get(Calendar.DAY_OF_MONTH));
			// Wraps on a 31-day cycle whatever the real month length: day 1 shows 31 above and 2
			// below, and day 31 shows 30 above and 1 below.
			if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
				day_up_text.setText("31");
				day_down_text.setText("2");
			} else if (calendar.get(Calendar.DAY_OF_MONTH) == 31) {
				day_up_text.setText("30");
				day_down_text.setText("1");
			} else {
				day_up_text.setText("" + (calendar.get(Calendar.DAY_OF_MONTH) - 1));
				day_down_text.setText("" + (calendar.get(Calendar.DAY_OF_MONTH) + 1));
			}
		} else {
			/*
			 * มีการรับวันเดือนปีที่ start activity
			 */

			day_text.setText(day);
			// The passed day must be numeric or parseInt throws. In this branch an edge day leaves
			// the missing neighbour blank: day 1 has nothing above it and day 31 nothing below it.
			int day_int = Integer.parseInt(day);
			if (day_int == 1) {
				day_up_text.setText("");
				day_down_text.setText("2");
			} else if (day_int == 31) {
				day_up_text.setText("30");
				day_down_text.setText("");
			} else {
				day_up_text.setText("" + (day_int - 1));
				day_down_text.setText("" + (day_int + 1));
			}
		}
		// The up arrow steps the day backwards. Example: from 1 the value becomes 0, wraps to 31,
		// and the neighbours become 30 above and 1 below.
		day_up.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					day_up.setImageResource(R.drawable.select_brith_day_arrow_up_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					day_up.setImageResource(R.drawable.select_brith_day_arrow_up_a);
					// Skipped while the centre text is empty, so parseInt never receives an empty
					// string.
					if (!day_text.getText().toString().isEmpty()) {
						int day = Integer.parseInt(day_text.getText().toString()) - 1;
						if (day >= 32) {
							day = 1;
						} else if (day <= 0) {
							day = 31;
						}
						day_text.setText("" + day);
						if (day == 1) {
							day_up_text.setText("31");
							day_down_text.setText("" + (day + 1));
						} else if (day == 31) {
							day_up_text.setText("" + (day - 1));
							day_down_text.setText("1");
						} else {
							day_up_text.setText("" + (day - 1));
							day_down_text.setText("" + (day + 1));
						}
					}
				}
				return true;
			}
		});
		// Mirrors the up arrow but steps forwards. Example: from 31 the value becomes 32, wraps to
		// 1, and shows 31 above and 2 below.
		day_down.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					day_down.setImageResource(R.drawable.select_brith_day_arrow_down_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					day_down.setImageResource(R.drawable.select_brith_day_arrow_down_a);
					if (!day_text.getText().toString().isEmpty()) {
						int day = Integer.parseInt(day_text.getText().toString()) + 1;
						if (day >= 32) {
							day = 1;
						} else if (day <= 0) {
							day = 31;
						}
						day_text.setText("" + day);
						if (day == 1) {
							day_up_text.setText("31");
							day_down_text.setText("" + (day + 1));
						} else if (day == 31) {
							day_up_text.setText("" + (day - 1));
							day_down_text.setText("1");
						} else {
							day_up_text.setText("" + (day - 1));
							day_down_text.setText("" + (day + 1));
						}
					}
				}
				return true;
			}
		});
		// Names are indexed 0 to 11 like Calendar.MONTH, so the array needs at least twelve
		// entries. The displayed name, not an index, is the month state that the handlers search
		// for.
		final String m[] = getResources().getStringArray(R.array.month);
		final TextView month_up_text = (TextView) findViewById(R.id.select_brith_day_month_up_text);
		final ImageView month_up = (ImageView) findViewById(R.id.select_brith_day_month_up);
		final TextView month_text = (TextView) findViewById(R.id.select_brith_day_month_text);
		final ImageView month_down = (ImageView) findViewById(R.id.select_brith_day_month_down);
		final TextView month_down_text = (TextView) findViewById(R.id.select_brith_day_month_down_text);
		month_up_text.setTypeface(typeface);
		month_text.setTypeface(typeface);
		month_down_text.setTypeface(typeface);
		if (!has_date) {
			/*
			 * ไม่มีการเก็บวันเดือนปี
			 */
			month_text.setText(m[calendar.get(Calendar.MONTH)]);
			// Today's month index picks the three names, and index 0 and index 11 take their
			// neighbour from the other end of the array.
			if (calendar.get(Calendar.MONTH) == 0) {
				month_up_text.setText(m[11]);
				month_down_text.setText(m[1]);
			} else if (calendar.get(Calendar.MONTH) == 11) {
				month_up_text.setText(m[10]);
				month_down_text.setText(m[0]);
			} else {
				month_up_text.setText(m[calendar.get(Calendar.MONTH) - 1]);
				month_down_text.setText(m[calendar.get(Calendar.MONTH) + 1]);
			}
		} else {
			/*
			 * มีการเก็บวันเดือนปี
			 */
			month_text.setText(month);
			int i = 0;
			// Linear search for the passed name. If no entry matches, i ends at 12, and the i >=
			// 11 branch shows m[10] above and m[0] below around the unmatched text.
			while (i <= 11 && !m[i].equals(month)) {
				i++;
			}
			if (i == 0) {
				month_up_text.setText(m[11]);
				month_down_text.setText(m[1]);
			} else if (i >= 11) {
				month_up_text.setText(m[10]);
				month_down_text.setText(m[0]);
			} else {
				month_up_text.setText(m[i - 1]);
				month_down_text.setText(m[i + 1]);
			}
		}
		month_up.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					month_up.setImageResource(R.drawable.select_brith_day_arrow_up_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					month_up.setImageResource(R.drawable.select_brith_day_arrow_up_a);
					// Finds the index of the shown name, then steps back one. Index 0 becomes -1
					// and wraps to 11. An unmatched name leaves i at 12, so the step lands on 11.
					int i = 0;
					while (i <= 11 && !m[i].equals(month_text.getText().toString())) {
						i++;
					}
					i--;
					if (i > 11) {
						i = 0;
					} else if (i < 0) {
						i = 11;
					}
					month_text.setText(m[i]);
					if (i == 0) {
						month_up_text.setText(m[11]);
						month_down_text.setText(m[1]);
					} else if (i == 11) {
						month_up_text.setText(m[10]);
						month_down_text.setText(m[0]);
					} else {
						month_up_text.setText(m[i - 1]);
						month_down_text.setText(m[i + 1]);
					}
				}
				return true;
			}
		});
		month_down.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					month_down.setImageResource(R.drawable.select_brith_day_arrow_down_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					month_down.setImageResource(R.drawable.select_brith_day_arrow_down_a);
					// Same search, but stepping forward. Index 11 becomes 12 and wraps to 0, and
					// an unmatched name (i at 12) becomes 13 and also wraps to 0.
					int i = 0;
					while (i <= 11 && !m[i].equals(month_text.getText().toString())) {
						i++;
					}
					i++;
					if (i > 11) {
						i = 0;
					} else if (i < 0) {
						i = 11;
					}
					month_text.setText(m[i]);
					if (i == 0) {
						month_up_text.setText(m[11]);
						month_down_text.setText(m[1]);
					} else if (i == 11) {
						month_up_text.setText(m[10]);
						month_down_text.setText(m[0]);
					} else {
						month_up_text.setText(m[i - 1]);
						month_down_text.setText(m[i + 1]);
					}
				}
				return true;
			}
		});

		final TextView year_up_text = (TextView) findViewById(R.id.select_brith_day_year_up_text);
		final ImageView year_up = (ImageView) findViewById(R.id.select_brith_day_year_up);
		final TextView year_text = (TextView) findViewById(R.id.select_brith_day_year_text);
		final ImageView year_down = (ImageView) findViewById(R.id.select_brith_day_year_down);
		final TextView year_down_text = (TextView) findViewById(R.id.select_brith_day_year_down_text);
		year_up_text.setTypeface(typeface);
		year_text.setTypeface(typeface);
		year_down_text.setTypeface(typeface);
		// With no date passed in, the year starts at a fixed default chosen by UI language rather
		// than at the current calendar year.
		if (!has_date) {
			/*
			 * ไม่มีการเก็บวันเดือนปี
			 */
			if ("th".equals(getResources().getConfiguration().locale.getLanguage())) {
				/*
				 * พ.ศ.
				 */
				year_text.setText("" + DEFAULT_YEAR_TH);
				year_up_text.setText("" + (DEFAULT_YEAR_TH - 1));
				year_down_text.setText("" + (DEFAULT_YEAR_TH + 1));
			} else {
				/*
				 * ค.ศ.
				 */
				year_text.setText("" + DEFAULT_YEAR_EN);
				year_up_text.setText("" + (DEFAULT_YEAR_EN - 1));
				year_down_text.setText("" + (DEFAULT_YEAR_EN + 1));
			}
		} else {
			year_text.setText(year);
			// The passed year must be numeric. It is shown without clamping, so its neighbours are
			// simply one less and one more.
			int year_int = Integer.parseInt(year);
			year_up_text.setText("" + (year_int - 1));
			year_down_text.setText("" + (year_int + 1));
		}
		year_up.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					year_up.setImageResource(R.drawable.select_brith_day_arrow_up_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					year_up.setImageResource(R.drawable.select_brith_day_arrow_up_a);
					if (!year_text.getText().toString().isEmpty()) {
						// The up arrow decrements the year. When the UI language is Thai,
						// year_translate raises the upper bound to the calendar year plus 543,
						// which keeps the bound in the same numbering as DEFAULT_YEAR_TH.
						int year = Integer.parseInt(year_text.getText().toString()) - 1;
						int year_translate;
						if ("th".equals(getResources().getConfiguration().locale.getLanguage())) {
							/*
							 * พ.ศ.
							 */
							year_translate = 543;
						} else {
							/*
							 * ค.ศ.
							 */
							year_translate = 0;
						}
						// Values strictly between 0 and the bound show both neighbours. At or past
						// the bound, the text is pinned to the bound with a blank below it. At 0
						// or less, it is pinned to 0 with a blank above it. Example: from 1 the
						// result is 0, which takes the last branch and shows 0 with 1 below.
						if (year < calendar.get(Calendar.YEAR) + year_translate && year > 0) {
							year_text.setText("" + year);
							year_up_text.setText("" + (year - 1));
							year_down_text.setText("" + (year + 1));
						} else if (year >= calendar.get(Calendar.YEAR) + year_translate) {
							year_text.setText("" + (calendar.get(Calendar.YEAR) + year_translate));
							year_up_text.setText("" + (calendar.get(Calendar.YEAR) + year_translate - 1));
							year_down_text.setText("");
						} else if (year <= 0) {
							year_text.setText("0");
							year_up_text.setText("");
							year_down_text.setText("1");
						}

					}
				}
				return true;
			}
		});
		year_down.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					year_down.setImageResource(R.drawable.select_brith_day_arrow_down_hover);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					year_down.setImageResource(R.drawable.select_brith_day_arrow_down_a);
					if (!year_text.getText().toString().isEmpty()) {
						// The down arrow increments the year with the same clamping. From the
						// bound minus one, the result equals the bound and takes the pinned
						// branch. Pressing again from the bound gives bound plus one, which pins
						// to the bound once more.
						int year = Integer.parseInt(year_text.getText().toString()) + 1;
						int year_translate;
						if ("th".equals(getResources().getConfiguration().locale.getLanguage())) {
							/*
							 * พ.ศ.
							 */
							year_translate = 543;
						} else {
							/*
							 * ค.ศ.
							 */
							year_translate = 0;
						}
						if (year < calendar.get(Calendar.YEAR) + year_translate && year > 0) {
							year_text.setText("" + year);
							year_up_text.setText("" + (year - 1));
							year_down_text.setText("" + (year + 1));
						} else if (year >= calendar.get(Calendar.YEAR) + year_translate) {
							year_text.setText("" + (calendar.get(Calendar.YEAR) + year_translate));
							year_up_text.setText("" + (calendar.get(Calendar.YEAR) + year_translate - 1));
							year_down_text.setText("");
						} else if (year <= 0) {
							year_text.setText("0");
							year_up_text.setText("");
							year_down_text.setText("1");
						}

					}
				}
				return true;
			}
		});
		// The typeface is applied here as well so the button matches the three columns.
		final Button ok = (Button) findViewById(R.id.select_brith_day_ok);
		ok.setTypeface(typeface);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// All three centre texts must be non-empty before a result is sent. The extras are
				// the displayed strings, so the month is a name from the array and the year is the
				// number as shown, including any Thai offset.
				if (!day_text.getText().toString().isEmpty() && !month_text.getText().toString().isEmpty() && !year_text.getText().toString().isEmpty()) {
					i.putExtra("day", day_text.getText().toString());
					i.putExtra("month", month_text.getText().toString());
					i.putExtra("year", year_text.getText().toString());
					// The result is set before finish, so the caller receives RESULT_OK with these
					// extras. The exit image instead finishes without a result.
					setResult(RESULT_OK, i);
					finish();
				} else {
					/*
					 * วันเดือนปีที่เลือกไม่สมบูรณ์
					 */
					Toast.makeText(SelectBirthDay.this, R.string.day_no_empty, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

}
