/*
 * Static helpers shared by the tests. They write rows straight into the app's database, read
 * single values back, fake finger touches and GPS fixes, and reach into Robolectric's shadows for
 * started intents, activity results, alarms and preferences. Each database helper opens its own
 * connection through DataBaseOpenHelper and closes it, so rows written here are seen by the
 * activity under test and the other way round. start, next and answer are used in that order
 * around a screen that opens another one for a result.
 */
package ixbedex.programmer.my_family;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

// Test helper: rows as the app stores them, touches as a finger makes them, results as Android hands them.
class Family {

	/**
	 * Fills every PERSONAL column, with empty strings for the unused ones and a NAME built from
	 * the nickname (แดง gives ชื่อแดง). Returns the new row id, or -1 if SQLite refused the
	 * insert.
	 */
	static int person(String sex, String nick, String birth, String dead, String mobile, String gps) {
		ContentValues v = new ContentValues();
		v.put("SEX", sex);
		v.put("NICKNAME", nick);
		v.put("NAME", "ชื่อ" + nick);
		v.put("LASTNAME", "ใจดี");
		v.put("BIRTHDAY", birth);
		v.put("DEADDAY", dead);
		v.put("MOBILEPHONE", mobile);
		v.put("HOMEPHONE", "");
		v.put("ADDRESS", "");
		v.put("AVATAR", "");
		v.put("GPS", gps);
		try (SQLiteDatabase db = db()) {
			return (int) db.insert("PERSONAL", null, v);
		}
	}

	static int person(String sex, String nick) {
		return person(sex, nick, "", "", "", "");
	}

	/**
	 * Values go in RELATIONSHIP's column order: the person, the person they relate to, then the
	 * relation name.
	 */
	static void relate(int personalId, int personalIdAs, String relation) {
		exec("INSERT INTO RELATIONSHIP VALUES(" + personalId + ", " + personalIdAs + ", '" + relation + "')");
	}

	static SQLiteDatabase db() {
		return new DataBaseOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * sql is a table name, optionally followed by WHERE; count("RELATIONSHIP WHERE
	 * RELATION='WIFE'") runs SELECT COUNT(*) FROM RELATIONSHIP WHERE RELATION='WIFE'.
	 */
	static int count(String sql, String... args) {
		return Integer.parseInt(value("COUNT(*) FROM " + sql, args));
	}

	// First column of "SELECT <sql>"
	static String value(String sql, String... args) {
		try (SQLiteDatabase db = db()) {
			// stringForQuery reads the first row: a NULL cell comes back as null, and a query with
			// no rows throws.
			return DatabaseUtils.stringForQuery(db, "SELECT " + sql, args);
		}
	}

	// The app's own preferences file
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.bass.MyFamily", Context.MODE_PRIVATE);
	}

	static void touch(View view) {
		// A down and an up at the same instant reach the view's touch listener, which performClick
		// would not call.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass lets callers pass bare intents; setup takes the activity through create, start
		// and resume.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	static Intent next(Activity activity) {
		// Consumes the intent, and returns null if the activity started nothing more.
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	// Hands the activity the result of the last screen it started for a result
	static void answer(Activity activity, Intent result) {
		// Uses the pending request's own intent so the activity gets back the request code it
		// asked with; the result intent may be null.
		Shadows.shadowOf(activity).receiveResult(Shadows.shadowOf(activity).peekNextStartedActivityForResult().intent,
				Activity.RESULT_OK, result);
	}

	static Intent confirm(boolean yes) {
		return new Intent().putExtra("confirm", yes);
	}

	// What SelectBirthDay hands back
	static Intent date(String day, String month, String year) {
		return new Intent().putExtra("day", day).putExtra("month", month).putExtra("year", year);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	// The device's GPS sends a fix to whoever listens
	static void fix(Activity activity, double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		Shadows.shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
		// Runs the queued main-thread work so the location callback has happened before the caller
		// checks anything.
		idle();
	}

	static void exec(String sql) {
		try (SQLiteDatabase db = db()) {
			db.execSQL(sql);
		}
	}

	// The year of the next 7:00 on day/month, this year's or the next
	static int comingYear(int day, int month) {
		// at keeps the current milliseconds. Before 7:00 on that day the result is this year; from
		// 7:00 on it is next year.
		Calendar now = Calendar.getInstance(), at = Calendar.getInstance();
		at.set(now.get(Calendar.YEAR), month, day, 7, 0, 0);
		return now.get(Calendar.YEAR) + (at.after(now) ? 0 : 1);
	}

	// The alarm scheduled for the person
	static ShadowAlarmManager.ScheduledAlarm alarm(int id) {
		AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(am).getScheduledAlarms()) {
			// A saved intent without personal_id reads as 0, so alarm(0) would also match such
			// alarms.
			if (Shadows.shadowOf(alarm.operation).getSavedIntent().getIntExtra("personal_id", 0) == id) {
				return alarm;
			}
		}
		return null;
	}

	// The person's alarm must be the reminder "action" on day/month at 7:00 of the given year
	static void assertReminder(String action, int id, int day, int month, int year) {
		ShadowAlarmManager.ScheduledAlarm alarm = alarm(id);
		Intent intent = Shadows.shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmBirthDay.class.getName(), intent.getComponent().getClassName());
		assertEquals(action, intent.getStringExtra("action"));
		assertEquals(id, intent.getIntExtra("personal_id", 0));
		// RTC means the trigger time is wall-clock time.
		assertEquals(AlarmManager.RTC, alarm.type);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// The month is Calendar's zero-based value, and the minutes are zero-padded to match
		// "7:00".
		assertEquals(year + "/" + month + "/" + day + " 7:00",
				at.get(Calendar.YEAR) + "/" + at.get(Calendar.MONTH) + "/" + at.get(Calendar.DAY_OF_MONTH) + " "
						+ at.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", at.get(Calendar.MINUTE)));
	}
}
