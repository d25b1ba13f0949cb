/*
 * Robolectric tests that drive the add-person form through its views and check what ends up in the
 * SQLite tables, the image folder and the alarm manager. Each test starts the form with a chosen
 * intent and answers the screens it opens through Family.answer. It then saves with a nickname.
 * save reads back the newest PERSONAL id, so the checks after it look up the row that click just
 * wrote. The cases are the first person, relatives, photos and notes held under TEMP until saving,
 * and the map switch with GPS fixes.
 */
package ixbedex.programmer.my_family;

import static ixbedex.programmer.my_family.Family.answer;
import static ixbedex.programmer.my_family.Family.comingYear;
import static ixbedex.programmer.my_family.Family.assertReminder;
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
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddPersonalTest {

	/**
	 * The AddFirstPersonal flag opens the form for the first person, whose title is the
	 * who_are_you string.
	 */
	private static AddPersonal first() {
		return start(AddPersonal.class, new Intent().putExtra("AddFirstPersonal", true));
	}

	/**
	 * Each id names the person the new one relates to, and -1 marks a relation that is not used;
	 * the tests set one of the three. The last name is handed on so the form opens with it filled
	 * in.
	 */
	private static Intent of(int parentOf, int wifeOf, int childOf) {
		return new Intent().putExtra("parent_of", parentOf).putExtra("wife_of", wifeOf).putExtra("child_of", childOf)
				.putExtra("isMale", true).putExtra("last_name", "ใจดี");
	}

	/**
	 * Returns the largest PERSONAL id, which is the new row when the click saved one; on an empty
	 * table MAX gives NULL and parseInt throws.
	 */
	private static int save(AddPersonal add, String nick) {
		type(add, R.id.add_personal_nick_name, nick);
		add.findViewById(R.id.add_personal_ok).performClick();
		return Integer.parseInt(value("MAX(ID) FROM PERSONAL"));
	}

	@Test
	public void firstPersonIsSavedWithAToastAndABirthdayReminderButNotWithoutANick() {
		AddPersonal add = first();
		assertEquals(add.getString(R.string.who_are_you), text(add, R.id.add_personal_title));
		// No nickname yet, so the click must neither insert a row nor close the form.
		add.findViewById(R.id.add_personal_ok).performClick();
		assertEquals(0, count("PERSONAL"));
		assertFalse(add.isFinishing());

		add.findViewById(R.id.add_personal_female).performClick();
		type(add, R.id.add_personal_name, "สมศรี");
		type(add, R.id.add_personal_last_name, "ใจดี");
		type(add, R.id.add_personal_mobile_tel, "0812345678");
		type(add, R.id.add_personal_address, "เชียงใหม่");
		touch(add.findViewById(R.id.add_personal_birth_select));
		// Touching the birthday field opens SelectBirthDay; answer then hands back its day, month
		// and year as if the user had picked them.
		assertEquals(SelectBirthDay.class.getName(), next(add).getComponent().getClassName());
		answer(add, date("5", "มีนาคม", "2530"));
		int id = save(add, "แดง");

		// The columns are joined with SQLite's ||, which yields NULL if any part is NULL, so this
		// match also shows that the death day and GPS are stored as empty strings.
		assertEquals("female|แดง|สมศรี|ใจดี|5/มีนาคม/2530||0812345678|เชียงใหม่|",
				value("SEX||'|'||NICKNAME||'|'||NAME||'|'||LASTNAME||'|'||BIRTHDAY||'|'||DEADDAY||'|'||MOBILEPHONE||'|'||ADDRESS||'|'||GPS FROM PERSONAL"));
		assertEquals(add.getString(R.string.add_personal_finish), ShadowToast.getTextOfLatestToast());
		// The reminder is at 7:00 on 5 March of this year, or of next year once that moment has
		// passed.
		assertReminder("birth", id, 5, Calendar.MARCH, comingYear(5, Calendar.MARCH));
		assertTrue(add.isFinishing());
	}

	@Test
	public void addingAParentAWifeOrAChildSavesTheRightRelation() {
		int me = person("male", "สมชาย");
		// With wife_of set, the new person is saved as female even though the intent says isMale.
		AddPersonal add = start(AddPersonal.class, of(-1, me, -1));
		assertEquals("ใจดี", text(add, R.id.add_personal_last_name));
		int wife = save(add, "สมศรี");
		assertEquals("female", value("SEX FROM PERSONAL WHERE ID=?", "" + wife));
		// A wife row points from the wife (PERSONAL_ID) to the husband (PERSONAL_ID_AS).
		assertEquals(1, count("RELATIONSHIP WHERE RELATION='WIFE' AND PERSONAL_ID=" + wife + " AND PERSONAL_ID_AS=" + me));

		int parent = save(start(AddPersonal.class, of(me, -1, -1)), "ปู่");
		// Adding a parent stores no separate parent relation: it is a CHILD row with me as
		// PERSONAL_ID and the new parent as PERSONAL_ID_AS.
		assertEquals(1, count("RELATIONSHIP WHERE RELATION='CHILD' AND PERSONAL_ID=" + me + " AND PERSONAL_ID_AS=" + parent));

		int child = save(start(AddPersonal.class, of(-1, -1, me)), "ต้น");
		assertEquals(1, count("RELATIONSHIP WHERE RELATION='CHILD' AND PERSONAL_ID=" + child + " AND PERSONAL_ID_AS=" + me));
		// A child takes its sex from the isMale extra.
		assertEquals("male", value("SEX FROM PERSONAL WHERE ID=?", "" + child));
		assertEquals(3, count("RELATIONSHIP"));
	}

	@Test
	public void photosAndNotesAreKeptInTempThenSavedWithThePerson() throws Exception {
		AddPersonal add = first();
		touch(add.findViewById(R.id.add_personal_camera_choose));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next(add).getAction());
		// The camera hands its picture back as a Bitmap in the data extra.
		answer(add, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		Thread.sleep(5);
		File picked = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(60, 70, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		touch(add.findViewById(R.id.add_personal_gallery_choose));
		assertEquals(Intent.ACTION_PICK, next(add).getAction());
		// The gallery hands back a file Uri; both pictures are written into MyFamily_Images/TEMP
		// because the person has no id yet.
		answer(add, new Intent().setData(Uri.fromFile(picked)));
		File images = new File(Environment.getExternalStorageDirectory(), "MyFamily_Images");
		assertEquals(2, new File(images, "TEMP").list().length);

		AdapterView<?> gallery = add.findViewById(R.id.add_personal_gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		String avatar = add.list_image_in_gallery.get(0), other = add.list_image_in_gallery.get(1);
		gallery.performItemClick(null, 0, 0);
		Intent show = next(add);
		// Before saving, ShowImage gets the folder name TEMP instead of a person id.
		assertEquals("TEMP", show.getStringExtra("id_personal"));
		assertEquals(avatar, show.getStringExtra("source"));
		// SET marks this picture as the avatar, and DELETE then removes the other one from the
		// gallery strip.
		answer(add, new Intent().putExtra("SET", avatar));
		gallery.performItemClick(null, 1, 0);
		answer(add, new Intent().putExtra("DELETE", other));
		assertEquals(1, ((AdapterView<?>) add.findViewById(R.id.add_personal_gallery)).getAdapter().getCount());

		AdapterView<?> notes = add.findViewById(R.id.add_personal_list_comment);
		for (String note : new String[] { "ชอบทำอาหาร", "ตลก" }) {
			type(add, R.id.add_personal_comment, note);
			touch(add.findViewById(R.id.add_personal_comment_add));
		}
		assertEquals(2, notes.getAdapter().getCount());
		notes.performItemClick(null, 0, 0);
		Intent comment = next(add);
		// Notes of an unsaved person are opened with id 0, so ShowComment hands changes back
		// instead of writing them.
		assertEquals(0, comment.getIntExtra("id_personal", -1));
		assertEquals("ชอบทำอาหาร", comment.getStringExtra("comment"));
		// update_from/update_to replaces the text of the first note, and delete drops the second
		// note by its text.
		answer(add, new Intent().putExtra("update_from", "ชอบทำอาหาร").putExtra("update_to", "ชอบทำขนม"));
		notes.performItemClick(null, 1, 0);
		answer(add, new Intent().putExtra("delete", "ตลก"));

		int id = save(add, "แดง");
		// Saving moves the kept picture into a folder named after the new id and removes TEMP;
		// only the avatar gets an IMAGE row and only the edited note gets a COMMENT row.
		assertFalse(new File(images, "TEMP").exists());
		assertTrue(new File(images, id + "/" + avatar).isFile());
		assertEquals(avatar, value("AVATAR FROM PERSONAL WHERE ID=?", "" + id));
		assertEquals(avatar, value("group_concat(SOURCE) FROM IMAGE WHERE PERSONAL_ID=" + id));
		assertEquals("ชอบทำขนม", value("group_concat(COMMENT_TEXT) FROM COMMENT WHERE PERSONAL_ID=" + id));
	}

	@Test
	public void switchingTheMapOnTakesTheDevicesLocationOrOpensLocationSettingsWhenGpsIsOff() {
		AddPersonal add = first();
		ShadowLocationManager gps = Shadows.shadowOf(add.getSystemService(LocationManager.class));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off, the switch sends the user to the location settings instead of showing the
		// map.
		add.findViewById(R.id.add_personal_switch_map).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(add).getAction());
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Coming back from settings with no result data and GPS now on shows the map area.
		answer(add, null);
		assertEquals(View.VISIBLE, add.findViewById(R.id.add_personal_space_map).getVisibility());

		fix(add, 13.75, 100.5);
		int id = save(add, "แดง");
		assertEquals("13.75,100.5", value("GPS FROM PERSONAL WHERE ID=?", "" + id));

		// switched off, later fixes are not kept; switched on again, the next one is
		add = first();
		View map = add.findViewById(R.id.add_personal_switch_map);
		map.performClick();
		fix(add, 13.75, 100.5);
		map.performClick();
		fix(add, 18.79, 98.98);
		// GPS stays an empty string when no fix was kept.
		assertEquals("", value("GPS FROM PERSONAL WHERE ID=?", "" + save(add, "ดำ")));
		add = first();
		map = add.findViewById(R.id.add_personal_switch_map);
		map.performClick();
		fix(add, 13.75, 100.5);
		map.performClick();
		map.performClick();
		fix(add, 18.79, 98.98);
		assertEquals("18.79,98.98", value("GPS FROM PERSONAL WHERE ID=?", "" + save(add, "ขาว")));
	}
}
