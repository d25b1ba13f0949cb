/*
 * Checks the person detail activity, opened through show() with a personal_id extra, under a Thai
 * locale unless a test overrides it. Each test stores a person with Family.person, whose later
 * arguments serve as birth date, death date, mobile number and GPS position. It then reads the
 * shown fields, edits them, answers started activities and reads the database back with value.
 * Under the Thai locale, years are Buddhist-era, so expected ages subtract the birth year from the
 * current year plus 543.
 */
package ixbedex.programmer.my_family;

import static ixbedex.programmer.my_family.Family.answer;
import static ixbedex.programmer.my_family.Family.comingYear;
import static ixbedex.programmer.my_family.Family.assertReminder;
import static ixbedex.programmer.my_family.Family.confirm;
import static ixbedex.programmer.my_family.Family.count;
import static ixbedex.programmer.my_family.Family.date;
import static ixbedex.programmer.my_family.Family.fix;
import static ixbedex.programmer.my_family.Family.next;
import static ixbedex.programmer.my_family.Family.person;
import static ixbedex.programmer.my_family.Family.start;
import static ixbedex.programmer.my_family.Family.text;
import static ixbedex.programmer.my_family.Family.touch;
import static ixbedex.programmer.my_family.Family.type;
import static ixbedex.programmer.my_family.Family.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "th")
public class ShowPersonalTest {
	/**
	 * This is the current Gregorian year from the device clock, read once when the class loads, so
	 * expected ages are computed rather than fixed.
	 */
	private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

	private static ShowPersonal show(int id) {
		return start(ShowPersonal.class, new Intent().putExtra("personal_id", id));
	}

	@Test
	public void showsThePersonAndEditModeSavesChangesAndReschedulesTheReminder() {
		int id = person("male", "สมชาย", "5/มีนาคม/2530", "", "0812345678", "");
		ShowPersonal show = show(id);
		assertEquals("สมชาย", text(show, R.id.show_personal_nick_name));
		assertEquals("5/มีนาคม/2530", text(show, R.id.show_personal_birth));
		assertEquals("อายุ " + (THIS_YEAR + 543 - 2530) + " ปี", text(show, R.id.show_personal_age));
		// In view mode the fields are not focusable. Edit makes them focusable and switches the
		// title.
		assertFalse(show.findViewById(R.id.show_personal_nick_name).isFocusable());

		touch(show.findViewById(R.id.show_personal_edit));
		assertEquals(show.getString(R.string.edit_personal), text(show, R.id.show_personal_title));
		assertTrue(show.findViewById(R.id.show_personal_nick_name).isFocusable());
		type(show, R.id.show_personal_nick_name, "ชาย");
		show.findViewById(R.id.show_personal_ok).performClick();
		// After OK, the new nickname is in the table and a save toast shows. The birth reminder is
		// set for 5 March of the coming year, and the activity finishes.
		assertEquals("ชาย", value("NICKNAME FROM PERSONAL WHERE ID=?", "" + id));
		assertEquals(show.getString(R.string.save_finish), ShadowToast.getTextOfLatestToast());
		assertReminder("birth", id, 5, Calendar.MARCH, comingYear(5, Calendar.MARCH));
		assertTrue(show.isFinishing());
	}

	@Test
	public void exitInEditModeRestoresTheShownValues() {
		int id = person("male", "สมชาย", "5/มีนาคม/2530", "", "0812345678", "");
		ShowPersonal show = show(id);
		touch(show.findViewById(R.id.show_personal_edit));
		type(show, R.id.show_personal_nick_name, "ชาย");
		touch(show.findViewById(R.id.show_personal_birth_select));
		// The date picker is answered with day, Thai month name and Buddhist-era year, and the age
		// updates at once.
		answer(show, date("1", "มกราคม", "2550"));
		assertEquals("อายุ " + (THIS_YEAR + 543 - 2550) + " ปี", text(show, R.id.show_personal_age));
		show.findViewById(R.id.show_personal_female).performClick();
		show.findViewById(R.id.show_personal_dead_check).performClick();
		// Exit in edit mode does not finish. It restores nickname, age, title, sex and the dead
		// flag, and leaves edit mode. Only the second exit finishes, and the stored row is
		// unchanged.
		touch(show.findViewById(R.id.show_personal_exit));

		assertFalse(show.isFinishing());
		assertEquals("สมชาย", text(show, R.id.show_personal_nick_name));
		assertEquals("อายุ " + (THIS_YEAR + 543 - 2530) + " ปี", text(show, R.id.show_personal_age));
		assertEquals(show.getString(R.string.detail_personal), text(show, R.id.show_personal_title));
		assertTrue(show.isMale);
		assertFalse(show.isDead);
		assertFalse(show.findViewById(R.id.show_personal_nick_name).isFocusable());
		touch(show.findViewById(R.id.show_personal_exit));
		assertTrue(show.isFinishing());
		// The fields are joined with '|', so an empty DEADDAY leaves a trailing bar.
		assertEquals("male|สมชาย|", value("SEX||'|'||NICKNAME||'|'||DEADDAY FROM PERSONAL"));
	}

	@Test
	public void telIconsDialAndNavigationOpensTheStoredPosition() {
		ShowPersonal show = show(person("male", "สมชาย", "", "", "081 234 5678", "18.79,98.98"));
		// The mobile number is dialed with its spaces kept. No home number was given, so touching
		// home starts nothing. Navigation uses the stored "lat,lng".
		touch(show.findViewById(R.id.show_personal_mobile));
		Intent dial = next(show);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:081 234 5678", dial.getData().toString());
		touch(show.findViewById(R.id.show_personal_home));
		assertEquals(null, next(show));
		touch(show.findViewById(R.id.show_personal_navigation));
		assertEquals("google.navigation:q=18.79,98.98", next(show).getData().toString());
	}

	@Test
	public void notesAndPhotosAreAddedToTheDatabase() {
		int id = person("female", "สมศรี");
		ShowPersonal show = show(id);
		type(show, R.id.show_personal_comment, "ชอบทำอาหาร");
		touch(show.findViewById(R.id.show_personal_comment_add));
		assertEquals("ชอบทำอาหาร", value("COMMENT_TEXT FROM COMMENT WHERE PERSONAL_ID=" + id));
		assertEquals(1, show.listComment.size());

		touch(show.findViewById(R.id.show_personal_camera_choose));
		answer(show, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		String source = value("SOURCE FROM IMAGE WHERE PERSONAL_ID=" + id);
		// The photo is saved as a file named by its SOURCE row under MyFamily_Images/<id> in
		// external storage, and it joins the gallery list.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MyFamily_Images/" + id + "/" + source).isFile());
		assertEquals(1, show.list_image_in_gallery.size());
	}

	@Test
	public void theDevicesLocationIsStoredAndClearedOnlyAfterConfirm() {
		int id = person("male", "สมชาย");
		ShowPersonal show = show(id);
		// The GPS provider is enabled on the shadow before the switch is turned on. fix then feeds
		// a position, which is stored as "lat,lng".
		ShadowLocationManager gps = Shadows.shadowOf(show.getSystemService(LocationManager.class));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		show.findViewById(R.id.show_personal_switch_map).performClick();
		fix(show, 18.79, 98.98);
		assertEquals("18.79,98.98", value("GPS FROM PERSONAL WHERE ID=?", "" + id));

		show.findViewById(R.id.show_personal_switch_map).performClick();
		// Turning off a stored position asks for confirmation. No keeps it, and yes empties GPS
		// and hides the map space.
		assertEquals(show.getString(R.string.confirm_change_position), next(show).getStringExtra("message"));
		answer(show, confirm(false));
		assertEquals("18.79,98.98", value("GPS FROM PERSONAL WHERE ID=?", "" + id));
		show.findViewById(R.id.show_personal_switch_map).performClick();
		answer(show, confirm(true));
		assertEquals("", value("GPS FROM PERSONAL WHERE ID=?", "" + id));
		assertEquals(View.INVISIBLE, show.findViewById(R.id.show_personal_space_map).getVisibility());
		// cleared, the position is neither taken again nor navigated to
		fix(show, 13.75, 100.5);
		assertEquals("", value("GPS FROM PERSONAL WHERE ID=?", "" + id));
		// Earlier started activities are dropped, so next() can only return something started by
		// the navigation touch.
		Shadows.shadowOf(show).clearNextStartedActivities();
		touch(show.findViewById(R.id.show_personal_navigation));
		assertNull(next(show));
	}

	@Test
	public void ageCountsFromBirthOrFromBirthToDeath() {
		// With only a birth date, the age is the current year minus the birth year. With a death
		// date, it is death year minus birth year, so 2560 - 2500 gives 60. A "NULL" death, a
		// death before birth, or no birth at all gives empty text.
		assertEquals("อายุ " + (THIS_YEAR + 543 - 2500) + " ปี",
				text(show(person("male", "ก", "1/มกราคม/2500", "", "", "")), R.id.show_personal_age));
		assertEquals("อายุ 60 ปี", text(show(person("male", "ข", "1/มกราคม/2500", "2/มกราคม/2560", "", "")), R.id.show_personal_age));
		assertEquals("", text(show(person("male", "ค", "1/มกราคม/2500", "NULL", "", "")), R.id.show_personal_age));
		assertEquals("", text(show(person("male", "ง", "1/มกราคม/2560", "2/มกราคม/2500", "", "")), R.id.show_personal_age));
		assertEquals("", text(show(person("male", "จ")), R.id.show_personal_age));
	}

	@Test
	@Config(qualifiers = "en")
	public void ageOutsideThaiCountsInTheGregorianYear() {
		// Outside Thai the year is taken as Gregorian with no 543 added, yet the text keeps the
		// same prefix.
		assertEquals("อายุ " + (THIS_YEAR - 1987) + " ปี",
				text(show(person("male", "ก", "1/มกราคม/1987", "", "", "")), R.id.show_personal_age));
	}
}
