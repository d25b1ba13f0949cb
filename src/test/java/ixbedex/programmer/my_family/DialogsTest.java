/*
 * Robolectric tests for the small screens the app opens over others: the per-person option menu,
 * the delete confirmation, the image and note viewers, the date picker and the settings screen.
 * Each test starts one activity with hand-built extras and clicks or touches its views. It then
 * reads the next started intent, the finishing result, or the database and preferences. Several
 * screens write to the database when given a real person id and only return extras when given TEMP
 * or 0, and both branches are checked.
 */
package ixbedex.programmer.my_family;

import static ixbedex.programmer.my_family.Family.alarm;
import static ixbedex.programmer.my_family.Family.answer;
import static ixbedex.programmer.my_family.Family.confirm;
import static ixbedex.programmer.my_family.Family.count;
import static ixbedex.programmer.my_family.Family.exec;
import static ixbedex.programmer.my_family.Family.next;
import static ixbedex.programmer.my_family.Family.person;
import static ixbedex.programmer.my_family.Family.prefs;
import static ixbedex.programmer.my_family.Family.relate;
import static ixbedex.programmer.my_family.Family.start;
import static ixbedex.programmer.my_family.Family.text;
import static ixbedex.programmer.my_family.Family.touch;
import static ixbedex.programmer.my_family.Family.type;
import static ixbedex.programmer.my_family.Family.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * addParent and addFan switch the parent and spouse options on. addChildBy is the id the
	 * add-child option passes as child_of, as the test shows by using 9 against a personal_id of
	 * 7.
	 */
	private static SelectOptionPersonal options(int id, boolean addParent, boolean addFan) {
		return start(SelectOptionPersonal.class, new Intent().putExtra("personal_id", id).putExtra("isMale", true)
				.putExtra("last_name", "ใจดี").putExtra("addParent", addParent).putExtra("addFan", addFan).putExtra("addChildBy", 9));
	}

	/**
	 * Returns null when the touch started nothing, which is how the disabled options are checked.
	 */
	private static Intent touched(Activity activity, int id) {
		touch(activity.findViewById(id));
		return next(activity);
	}

	/**
	 * A screen that answers must be finishing with RESULT_OK; the returned intent holds its
	 * extras.
	 */
	private static Intent result(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		return Shadows.shadowOf(activity).getResultIntent();
	}

	@Test
	public void optionsOpenTheDetailOrTheAddFormWithTheRightExtrasAndDisabledOnesDoNothing() {
		Intent detail = touched(options(7, true, true), R.id.select_option_personal_detail);
		assertEquals(ShowPersonal.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, detail.getIntExtra("personal_id", 0));

		Intent parent = touched(options(7, true, false), R.id.select_option_personal_add_parent);
		assertEquals(AddPersonal.class.getName(), parent.getComponent().getClassName());
		// Adding a parent passes the person as parent_of and -1 for the other two relations.
		assertEquals("7/-1/-1/ใจดี", parent.getIntExtra("parent_of", 0) + "/" + parent.getIntExtra("wife_of", 0) + "/"
				+ parent.getIntExtra("child_of", 0) + "/" + parent.getStringExtra("last_name"));
		Intent child = touched(options(7, true, false), R.id.select_option_personal_add_child);
		assertEquals("-1/-1/9", child.getIntExtra("parent_of", 0) + "/" + child.getIntExtra("wife_of", 0) + "/" + child.getIntExtra("child_of", 0));
		// The spouse option with addFan false starts nothing.
		assertNull(touched(options(7, true, false), R.id.select_option_personal_add_fan));

		Intent wife = touched(options(7, false, true), R.id.select_option_personal_add_fan);
		// With addFan on, the spouse option fills wife_of and passes isMale through unchanged.
		assertEquals("-1/7/-1/true", wife.getIntExtra("parent_of", 0) + "/" + wife.getIntExtra("wife_of", 0) + "/"
				+ wife.getIntExtra("child_of", 0) + "/" + wife.getBooleanExtra("isMale", false));
		assertNull(touched(options(7, false, true), R.id.select_option_personal_add_parent));
	}

	@Test
	public void deleteAsksConfirmThenRemovesThePersonAndTheirRelations() {
		int me = person("male", "สมชาย", "5/มีนาคม/2530", "", "", ""), wife = person("female", "สมศรี"), son = person("male", "ต้น");
		relate(wife, me, "WIFE");
		relate(son, me, "CHILD");
		ShowPersonal show = start(ShowPersonal.class, new Intent().putExtra("personal_id", me));
		// Saving the person once through ShowPersonal schedules the birthday alarm that the delete
		// must cancel.
		touch(show.findViewById(R.id.show_personal_edit));
		show.findViewById(R.id.show_personal_ok).performClick();
		assertNotNull(alarm(me));
		SelectOptionPersonal options = options(me, true, false);
		Intent ask = touched(options, R.id.select_option_personal_del);
		assertEquals(options.getString(R.string.confirm_delete), ask.getStringExtra("message"));
		// Answering no leaves all three people in place and keeps the menu open.
		answer(options, confirm(false));
		assertEquals(3, count("PERSONAL"));
		assertFalse(options.isFinishing());

		touch(options.findViewById(R.id.select_option_personal_del));
		answer(options, confirm(true));
		assertEquals(0, count("PERSONAL WHERE ID=" + me));
		// Deleting removes relation rows on both sides: the wife row and the son row both point at
		// me through PERSONAL_ID_AS.
		assertEquals(0, count("RELATIONSHIP"));
		assertEquals(2, count("PERSONAL"));
		assertEquals(options.getString(R.string.delete_finish), ShadowToast.getTextOfLatestToast());
		assertTrue(options.isFinishing());
		assertNull(alarm(me));
	}

	private static ShowImage image(String id, String source) {
		return start(ShowImage.class, new Intent().putExtra("id_personal", id).putExtra("source", source));
	}

	@Test
	public void showImageSetsTheAvatarOrDeletesAfterConfirmInTheDatabaseOrForANewPerson() {
		int id = person("female", "สมศรี");
		// IMAGE values go in table order: the person id, then the file name.
		exec("INSERT INTO IMAGE VALUES(" + id + ", 'a.png')");
		ShowImage image = image("" + id, "a.png");
		image.findViewById(R.id.image_set).performClick();
		result(image);
		assertEquals("a.png", value("AVATAR FROM PERSONAL WHERE ID=?", "" + id));

		image = image("" + id, "a.png");
		image.findViewById(R.id.image_del).performClick();
		assertEquals(image.getString(R.string.confirm_delete_image), next(image).getStringExtra("message"));
		answer(image, confirm(false));
		assertEquals(1, count("IMAGE"));
		image.findViewById(R.id.image_del).performClick();
		answer(image, confirm(true));
		result(image);
		assertEquals(0, count("IMAGE"));

		// With TEMP nothing is written; set and delete return the file name as SET or DELETE for
		// AddPersonal to apply.
		image = image("TEMP", "t.png");
		image.findViewById(R.id.image_set).performClick();
		assertEquals("t.png", result(image).getStringExtra("SET"));
		image = image("TEMP", "t.png");
		image.findViewById(R.id.image_del).performClick();
		answer(image, confirm(true));
		assertEquals("t.png", result(image).getStringExtra("DELETE"));
	}

	private static ShowComment comment(int id, String text) {
		return start(ShowComment.class, new Intent().putExtra("id_personal", id).putExtra("comment", text));
	}

	@Test
	public void showCommentEditsCancelsAndDeletesInTheDatabaseOrForANewPerson() {
		int id = person("female", "สมศรี");
		exec("INSERT INTO COMMENT(PERSONAL_ID, COMMENT_TEXT) VALUES(" + id + ", 'ชอบทำอาหาร')");

		ShowComment note = comment(id, "ชอบทำอาหาร");
		note.findViewById(R.id.show_comment_edit).performClick();
		// Edit makes the text field focusable so it can be typed into.
		assertTrue(note.findViewById(R.id.show_comment_comment).isFocusable());
		type(note, R.id.show_comment_comment, "ชอบทำขนม");
		// While editing, del acts as cancel: the original text and the edit label come back, and
		// the screen stays open.
		note.findViewById(R.id.show_comment_del).performClick();
		assertEquals("ชอบทำอาหาร", text(note, R.id.show_comment_comment));
		assertEquals(note.getString(R.string.edit), text(note, R.id.show_comment_edit));
		assertFalse(note.isFinishing());
		note.findViewById(R.id.show_comment_edit).performClick();
		// In edit mode the edit button reads save, and its next click writes the text to the
		// database and finishes.
		assertEquals(note.getString(R.string.save), text(note, R.id.show_comment_edit));
		type(note, R.id.show_comment_comment, "ชอบทำขนม");
		note.findViewById(R.id.show_comment_edit).performClick();
		result(note);
		assertEquals("ชอบทำขนม", value("COMMENT_TEXT FROM COMMENT WHERE PERSONAL_ID=" + id));

		note = comment(id, "ชอบทำขนม");
		note.findViewById(R.id.show_comment_del).performClick();
		// Outside edit mode, del asks for confirmation first.
		assertEquals(note.getString(R.string.confirm_delete_note), next(note).getStringExtra("message"));
		answer(note, confirm(true));
		result(note);
		assertEquals(0, count("COMMENT"));

		// Id 0 is a note of an unsaved person, so changes come back as update_from/update_to and
		// delete extras.
		note = comment(0, "ตลก");
		note.findViewById(R.id.show_comment_edit).performClick();
		type(note, R.id.show_comment_comment, "ตลกมาก");
		note.findViewById(R.id.show_comment_edit).performClick();
		Intent edited = result(note);
		assertEquals("ตลก>ตลกมาก", edited.getStringExtra("update_from") + ">" + edited.getStringExtra("update_to"));
		note = comment(0, "ตลก");
		note.findViewById(R.id.show_comment_del).performClick();
		answer(note, confirm(true));
		assertEquals("ตลก", result(note).getStringExtra("delete"));
	}

	@Test
	public void confirmAnswersYesOrNo() {
		Confirm confirm = start(Confirm.class, new Intent().putExtra("message", "ลบไหม?"));
		assertEquals("ลบไหม?", text(confirm, R.id.confirm_message));
		confirm.findViewById(R.id.confirm_yes).performClick();
		// The default of each getBooleanExtra is the opposite of the expected answer, so a missing
		// extra fails the test.
		assertTrue(result(confirm).getBooleanExtra("confirm", false));
		confirm = start(Confirm.class, new Intent().putExtra("message", "ลบไหม?"));
		confirm.findViewById(R.id.confirm_cancel).performClick();
		assertFalse(result(confirm).getBooleanExtra("confirm", true));
	}

	@Test
	public void selectBirthDayStartsFromTheGivenDateAndReturnsIt() {
		SelectBirthDay select = start(SelectBirthDay.class, new Intent().putExtra("birth", "15/มิถุนายน/1987"));
		assertEquals(select.getString(R.string.select_birth), text(select, R.id.select_birth_day_title));
		// Each group reads up label, current value, down label: the up label shows the previous
		// value and the down label the next one.
		assertEquals("14 15 16|พฤษภาคม มิถุนายน กรกฎาคม|1986 1987 1988", shown(select));
		touch(select.findViewById(R.id.select_brith_day_day_down));
		touch(select.findViewById(R.id.select_brith_day_month_down));
		touch(select.findViewById(R.id.select_brith_day_year_up));
		// Day down goes 15→16, month down goes มิถุนายน→กรกฎาคม, and year up goes 1987→1986.
		select.findViewById(R.id.select_brith_day_ok).performClick();
		Intent picked = result(select);
		assertEquals("16/กรกฎาคม/1986", picked.getStringExtra("day") + "/" + picked.getStringExtra("month") + "/" + picked.getStringExtra("year"));

		// A dead extra, even an empty one, switches the title to the death-day text.
		select = start(SelectBirthDay.class, new Intent().putExtra("dead", ""));
		assertEquals(select.getString(R.string.select_dead), text(select, R.id.select_birth_day_title));
		// a month that is no month name opens as it is
		select = start(SelectBirthDay.class, new Intent().putExtra("birth", "15/May/1987"));
		assertEquals("May", text(select, R.id.select_brith_day_month_text));
	}

	private static String shown(SelectBirthDay s) {
		return text(s, R.id.select_brith_day_day_up_text) + " " + text(s, R.id.select_brith_day_day_text) + " " + text(s, R.id.select_brith_day_day_down_text)
				+ "|" + text(s, R.id.select_brith_day_month_up_text) + " " + text(s, R.id.select_brith_day_month_text) + " " + text(s, R.id.select_brith_day_month_down_text)
				+ "|" + text(s, R.id.select_brith_day_year_up_text) + " " + text(s, R.id.select_brith_day_year_text) + " " + text(s, R.id.select_brith_day_year_down_text);
	}

	@Test
	@Config(qualifiers = "th")
	public void selectBirthDayArrowsWrapDayAndMonthAndBoundTheYear() {
		// The year the picker may not pass is taken here as the Gregorian year plus 543.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR) + 543;
		SelectBirthDay select = start(SelectBirthDay.class, new Intent().putExtra("birth", "1/มกราคม/" + thisYear));
		touch(select.findViewById(R.id.select_brith_day_day_up));
		touch(select.findViewById(R.id.select_brith_day_month_up));
		touch(select.findViewById(R.id.select_brith_day_year_down));
		// Starting from 1 มกราคม of that year, day up wraps 1→31 and month up wraps to ธันวาคม.
		// Year down stays at the bound, which leaves the next-year label blank.
		assertEquals("30 31 1|พฤศจิกายน ธันวาคม มกราคม|" + (thisYear - 1) + " " + thisYear + " ", shown(select));
		touch(select.findViewById(R.id.select_brith_day_day_down));
		touch(select.findViewById(R.id.select_brith_day_month_down));
		// Down wraps back 31→1 and ธันวาคม→มกราคม; the year part of the string is cut off.
		assertEquals("31 1 2|ธันวาคม มกราคม กุมภาพันธ์|", shown(select).substring(0, shown(select).lastIndexOf('|') + 1));

		select = start(SelectBirthDay.class, new Intent().putExtra("birth", "1/มกราคม/1"));
		touch(select.findViewById(R.id.select_brith_day_year_up));
		touch(select.findViewById(R.id.select_brith_day_year_up));
		// Year 1 up gives 0; a second up stays at 0, with an empty label above it.
		assertEquals(" 0 1", shown(select).substring(shown(select).lastIndexOf('|') + 1));
	}

	@Test
	public void showSettingSavesTheNameAndAlarmSwitchesButNotAnEmptyName() {
		SharedPreferences prefs = prefs();
		prefs.edit().putString("NAME_FAMILY", "บ้านใจดี").commit();
		ShowSetting setting = start(ShowSetting.class, new Intent());
		assertEquals("บ้านใจดี", text(setting, R.id.show_setting_name));
		// In fresh preferences the birth alarm reads as on and the death alarm as off, so one
		// click on each gives false and true.
		setting.findViewById(R.id.show_setting_birth_alarm).performClick();
		setting.findViewById(R.id.show_setting_dead_alarm).performClick();
		type(setting, R.id.show_setting_name, "บ้านสุขใจ");
		setting.findViewById(R.id.show_setting_ok).performClick();
		assertEquals("บ้านสุขใจ/false/true", prefs.getString("NAME_FAMILY", "") + "/" + prefs.getBoolean("ALARM_BIRTH", true)
				+ "/" + prefs.getBoolean("ALARM_DEAD", false));
		assertEquals(setting.getString(R.string.setting_finish), ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());

		setting = start(ShowSetting.class, new Intent());
		setting.findViewById(R.id.show_setting_dead_alarm).performClick();
		// An empty name blocks the whole save: the death-alarm click is not stored either, and the
		// screen stays open.
		type(setting, R.id.show_setting_name, "");
		setting.findViewById(R.id.show_setting_ok).performClick();
		assertEquals("บ้านสุขใจ/true", prefs.getString("NAME_FAMILY", "") + "/" + prefs.getBoolean("ALARM_DEAD", false));
		assertFalse(setting.isFinishing());
	}
}
