/*
 * Drives the family-tree Screen activity under Robolectric. Each test stores people and
 * relationships through the Family helpers, starts Screen, and reads the laid-out grid back. The
 * private helpers find boxes by the name view they hold and connectors by their image view. They
 * look people up in screen.listPersonal, whose row and column give each person's cell and whose
 * first entry is the tree's root. Taps, back presses and answers to started activities are checked
 * against the intents Screen starts and the layout it redraws.
 */
package ixbedex.programmer.my_family;

import static ixbedex.programmer.my_family.Family.answer;
import static ixbedex.programmer.my_family.Family.confirm;
import static ixbedex.programmer.my_family.Family.exec;
import static ixbedex.programmer.my_family.Family.idle;
import static ixbedex.programmer.my_family.Family.next;
import static ixbedex.programmer.my_family.Family.person;
import static ixbedex.programmer.my_family.Family.prefs;
import static ixbedex.programmer.my_family.Family.relate;
import static ixbedex.programmer.my_family.Family.start;
import static ixbedex.programmer.my_family.Family.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

	// The boxes of the grid, by the text they show
	private static List<View> boxes(Screen screen) {
		// A grid child counts as a box only if it holds a name text view, so children without one
		// are left out.
		List<View> boxes = new ArrayList<>();
		for (int i = 0; i < screen.grid.getChildCount(); i++) {
			if (screen.grid.getChildAt(i).findViewById(R.id.screen_text_name) != null) {
				boxes.add(screen.grid.getChildAt(i));
			}
		}
		return boxes;
	}

	private static View box(Screen screen, String text) {
		for (View box : boxes(screen)) {
			// Matches on the start of the text, so a test can pass only the bracketed nickname,
			// such as "[ต้น]", while the box's text goes on past it. The first match wins, and
			// null means no box starts that way.
			if (((TextView) box.findViewById(R.id.screen_text_name)).getText().toString().startsWith(text)) {
				return box;
			}
		}
		return null;
	}

	// The connectors' images, by resource
	private static List<Integer> connectors(Screen screen) {
		List<Integer> images = new ArrayList<>();
		for (int i = 0; i < screen.grid.getChildCount(); i++) {
			ImageView connect = screen.grid.getChildAt(i).findViewById(R.id.image_connect);
			if (connect != null) {
				// Records, through Robolectric's shadow, the drawable resource each connector was
				// created from, so tests can count connectors or check that one resource never
				// appears.
				images.add(Shadows.shadowOf(connect.getDrawable()).getCreatedFromResId());
			}
		}
		return images;
	}

	private static void assertACellEach(Screen screen) {
		Set<String> cells = new HashSet<>();
		for (Personal p : screen.listPersonal) {
			// Row 0 marks someone kept off the grid, as mum's parents are before re-rooting, so
			// only placed people must hold distinct "row,col" keys. A duplicate key makes Set.add
			// return false and fails the assert.
			if (p.getRow() != 0) {
				assertTrue("two people in one cell", cells.add(p.getRow() + "," + p.getCol()));
			}
		}
	}

	private static Personal shown(Screen screen, int id) {
		for (Personal p : screen.listPersonal) {
			if (p.getId() == id) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void firstRunOpensAddPersonalForTheFirstPerson() {
		// With no one stored yet, the first activity Screen starts must be AddPersonal, flagged as
		// adding the first person.
		Intent add = next(start(Screen.class, new Intent()));
		assertEquals(AddPersonal.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getBooleanExtra("AddFirstPersonal", false));
	}

	@Test
	public void treeShowsEachPersonAsABoxWithMarksJoinedByConnectors() {
		// The mother's fourth argument is the slot ShowPersonalTest uses for the death date, so
		// her box is expected to show a bitmap in its screen_rip image while the father's stays
		// empty.
		int father = person("male", "สมชาย"), mother = person("female", "สมหญิง", "", "1/มกราคม/2560", "", "");
		int son = person("male", "ต้น");
		relate(mother, father, "WIFE");
		relate(son, father, "CHILD");
		Screen screen = start(Screen.class, new Intent());

		assertEquals(3, boxes(screen).size());
		// Box text begins with the nickname in brackets and continues with more of the name, as
		// here.
		View motherBox = box(screen, "[สมหญิง] ชื่อสมหญิง");
		assertNotNull(((BitmapDrawable) ((ImageView) motherBox.findViewById(R.id.screen_rip)).getDrawable()).getBitmap());
		assertNull(((BitmapDrawable) ((ImageView) box(screen, "[สมชาย]").findViewById(R.id.screen_rip)).getDrawable()).getBitmap());
		assertNotNull(((ImageView) box(screen, "[ต้น]").findViewById(R.id.screen_avatar)).getDrawable());
		// the wife beside her husband, the son two rows below
		Personal f = shown(screen, father), m = shown(screen, mother), s = shown(screen, son);
		// Cells step by two: the wife sits two columns right of her husband in his row, and the
		// son sits two rows below his father.
		assertEquals(f.getRow(), m.getRow());
		assertEquals(f.getCol() + 2, m.getCol());
		assertEquals(f.getRow() + 2, s.getRow());
		assertEquals(3, connectors(screen).size());

		// drawn: the tree's ScrollView has room, and each box stands inside the grid apart from the others
		idle();
		// idle() runs first so the pending layout pass is done before any height or bounds are
		// read. The space view's grandparent is the tree's ScrollView, and a zero height would
		// mean the tree got no room.
		assertTrue(((View) screen.space.getParent().getParent()).getHeight() > 0);
		List<Rect> drawn = new ArrayList<>();
		for (View box : boxes(screen)) {
			Rect r = new Rect();
			box.getHitRect(r);
			// getHitRect gives the box's bounds in the grid's coordinates, so containment in a
			// rect from (0,0) to the grid's size checks that no box is cut off.
			assertTrue(new Rect(0, 0, screen.grid.getWidth(), screen.grid.getHeight()).contains(r));
			for (Rect other : drawn) {
				// Each new box is tested against every box checked before it, so every pair is
				// compared exactly once.
				assertFalse("two boxes overlap", Rect.intersects(r, other));
			}
			drawn.add(r);
		}
	}

	@Test
	public void switchModeLaysTheSamePeopleOutAsAGridAndBack() {
		int father = person("male", "สมชาย");
		relate(person("female", "สมหญิง"), father, "WIFE");
		relate(person("male", "ต้น"), father, "CHILD");
		Screen screen = start(Screen.class, new Intent());

		// In grid mode the connectors go away and the three people take row 1 at columns 1, 3 and
		// 5 in listPersonal order (1 + 2*i). A second click brings connectors back for the same
		// three boxes.
		screen.findViewById(R.id.screen_switch_mode).performClick();
		assertEquals(3, boxes(screen).size());
		assertEquals(0, connectors(screen).size());
		for (int i = 0; i < 3; i++) {
			assertEquals(1, screen.listPersonal.get(i).getRow());
			assertEquals(1 + 2 * i, screen.listPersonal.get(i).getCol());
		}
		screen.findViewById(R.id.screen_switch_mode).performClick();
		assertEquals(3, boxes(screen).size());
		assertTrue(connectors(screen).size() > 0);
	}

	@Test
	public void boxTapOpensOptionsWithWhatThatPersonAllows() {
		int father = person("male", "สมชาย"), mother = person("female", "สมหญิง"), son = person("male", "ต้น");
		relate(mother, father, "WIFE");
		relate(son, father, "CHILD");
		Screen screen = start(Screen.class, new Intent());

		// The son has parents and no wife, so addParent is false, addFan is true and he adds
		// children himself. The mother has no parents but has a husband, so the flags flip and
		// addChildBy is the father.
		box(screen, "[ต้น]").performClick();
		Intent options = next(screen);
		assertEquals(SelectOptionPersonal.class.getName(), options.getComponent().getClassName());
		assertEquals(son, options.getIntExtra("personal_id", 0));
		assertTrue(options.getBooleanExtra("isMale", false));
		assertEquals("ใจดี", options.getStringExtra("last_name"));
		assertFalse(options.getBooleanExtra("addParent", true));
		assertTrue(options.getBooleanExtra("addFan", false));
		assertEquals(son, options.getIntExtra("addChildBy", 0));

		box(screen, "[สมหญิง]").performClick();
		options = next(screen);
		assertFalse(options.getBooleanExtra("isMale", true));
		assertTrue(options.getBooleanExtra("addParent", false));
		assertFalse(options.getBooleanExtra("addFan", true));
		assertEquals(father, options.getIntExtra("addChildBy", 0));
	}

	@Test
	public void threeGenerationsWithInLawsGetACellEachAndTheHiddenBoxReroots() {
		// Eight people are stored but only six boxes are expected. Mum's parents stay off the grid
		// with row 0, and mum's box shows " ... " in their place.
		int grandpa = person("male", "ปู่"), grandma = person("female", "ย่า"), dad = person("male", "พ่อ");
		int mum = person("female", "แม่"), mumsDad = person("male", "ตา"), mumsMum = person("female", "ยาย");
		int kid = person("male", "หนู"), aunt = person("female", "อา");
		relate(grandma, grandpa, "WIFE");
		relate(dad, grandpa, "CHILD");
		relate(mum, dad, "WIFE");
		relate(mum, mumsDad, "CHILD");
		relate(mumsMum, mumsDad, "WIFE");
		relate(kid, dad, "CHILD");
		relate(aunt, grandpa, "CHILD");
		Screen screen = start(Screen.class, new Intent());

		assertACellEach(screen);
		assertEquals(6, boxes(screen).size());
		assertTrue(connectors(screen).size() > 0);
		assertEquals(0, shown(screen, mumsDad).getRow());

		// mum's own family hides behind "...": tapping it roots the tree at dad
		View hidden = box(screen, "[แม่]");
		assertEquals(" ... ", ((TextView) hidden.findViewById(R.id.screen_hide)).getText().toString());
		hidden.performClick();
		// Tapping the marker re-roots in place and starts no activity. The new root is read from
		// listPersonal.get(0), and mum's parents now get rows with grandpa two rows above dad.
		assertNull(next(screen));
		assertEquals(dad, screen.listPersonal.get(0).getId());
		assertTrue(shown(screen, mumsDad).getRow() != 0);
		assertTrue(shown(screen, mumsMum).getRow() != 0);
		assertNotNull(box(screen, "[ตา]"));
		assertEquals(shown(screen, dad).getRow() - 2, shown(screen, grandpa).getRow());

		// Home brings the root back to grandpa.
		touch(screen.findViewById(R.id.screen_home));
		assertEquals(grandpa, screen.listPersonal.get(0).getId());
		assertNotNull(box(screen, "[ปู่]"));

		// a son added before his parents stays below them when the tree re-roots at his father
		exec("DELETE FROM RELATIONSHIP");
		// Rows are deleted while the same Screen stays open. Touching home makes it show the new
		// tree.
		exec("DELETE FROM PERSONAL");
		// The son is stored before his parents, so he is the first person. Re-rooting at the
		// father must still put him two rows below, put the mother's father two rows above her,
		// and never use the connect_0 image.
		int son = person("male", "ชาย"), father = person("male", "พ่อ"), mother = person("female", "แม่"), hersDad = person("male", "ตา");
		relate(son, father, "CHILD");
		relate(mother, father, "WIFE");
		relate(mother, hersDad, "CHILD");
		touch(screen.findViewById(R.id.screen_home));
		box(screen, "[แม่]").performClick();
		assertEquals(father, screen.listPersonal.get(0).getId());
		assertEquals(shown(screen, father).getRow() + 2, shown(screen, son).getRow());
		assertEquals(shown(screen, mother).getRow() - 2, shown(screen, hersDad).getRow());
		assertNotNull(box(screen, "[ชาย]"));
		assertFalse(connectors(screen).contains(R.drawable.connect_0));

		// a family built upward from the first person re-roots at the grandfather with everyone in it
		exec("DELETE FROM RELATIONSHIP");
		exec("DELETE FROM PERSONAL");
		// Built upward from me: my father, then the grandfather, my brothers, and a grandmother
		// with a father of her own. Tapping her re-roots at the grandfather with all seven shown.
		// Home then goes back to me, the first person stored, not the top ancestor.
		int me = person("male", "ชาย"), dadOfMe = person("male", "พ่อ"), grandfather = person("male", "ปู่");
		relate(me, dadOfMe, "CHILD");
		relate(dadOfMe, grandfather, "CHILD");
		relate(person("male", "พี่"), dadOfMe, "CHILD");
		relate(person("male", "น้อง"), dadOfMe, "CHILD");
		int grandmother = person("female", "ย่า");
		relate(grandmother, grandfather, "WIFE");
		relate(grandmother, person("male", "ทวด"), "CHILD");
		touch(screen.findViewById(R.id.screen_home));
		box(screen, "[ย่า]").performClick();
		assertEquals(grandfather, screen.listPersonal.get(0).getId());
		assertACellEach(screen);
		assertEquals(7, boxes(screen).size());
		assertNotNull(box(screen, "[ชาย]"));
		assertNotNull(box(screen, "[พี่]"));
		assertNotNull(box(screen, "[น้อง]"));
		assertEquals(shown(screen, dadOfMe).getRow() + 2, shown(screen, me).getRow());
		touch(screen.findViewById(R.id.screen_home));
		assertEquals(me, screen.listPersonal.get(0).getId());
	}

	@Test
	public void aChildsCellHeldByAWifeWithNoParentsMovesHerHusbandsFamilyAside() {
		// to the right: the cousin's cell holds the brother's wife
		int me = person("male", "ฉัน"), father = person("male", "พ่อ"), brother = person("male", "พี่");
		// All seven people are placed. Per the comment above, the cousin's cell below the uncle is
		// taken by the brother's wife. The cousin must still end up exactly two rows below the
		// uncle in the same column, with no two people in one cell.
		int brothersWife = person("female", "พี่สะใภ้"), grandpa = person("male", "ปู่"), uncle = person("male", "อา");
		int cousin = person("male", "ลูกอา");
		relate(me, father, "CHILD");
		relate(brother, father, "CHILD");
		relate(brothersWife, brother, "WIFE");
		relate(father, grandpa, "CHILD");
		relate(uncle, grandpa, "CHILD");
		relate(cousin, uncle, "CHILD");
		Screen screen = start(Screen.class, new Intent());
		assertEquals(7, boxes(screen).size());
		assertACellEach(screen);
		assertEquals((shown(screen, uncle).getRow() + 2) + "," + shown(screen, uncle).getCol(),
				shown(screen, cousin).getRow() + "," + shown(screen, cousin).getCol());

		// to the left: the granddaughter's cell holds the grandson's wife
		exec("DELETE FROM RELATIONSHIP");
		exec("DELETE FROM PERSONAL");
		// This is the mirror case on the left. The elder son's daughter must still sit straight
		// below him after the younger line's grandson and wife are placed.
		int grandfather = person("male", "ตา"), grandmother = person("female", "ยาย"), elder = person("male", "ลุง");
		int younger = person("male", "น้า"), grandson = person("male", "หลาน"), grandsonsWife = person("female", "หลานสะใภ้");
		int granddaughter = person("female", "หลานสาว");
		relate(grandmother, grandfather, "WIFE");
		relate(elder, grandfather, "CHILD");
		relate(younger, grandfather, "CHILD");
		relate(grandson, younger, "CHILD");
		relate(grandsonsWife, grandson, "WIFE");
		relate(granddaughter, elder, "CHILD");
		touch(screen.findViewById(R.id.screen_home));
		assertEquals(7, boxes(screen).size());
		assertACellEach(screen);
		assertEquals((shown(screen, elder).getRow() + 2) + "," + shown(screen, elder).getCol(),
				shown(screen, granddaughter).getRow() + "," + shown(screen, granddaughter).getCol());
	}

	@Test
	public void settingsOpensShowSettingAndTheTitleFollowsTheSavedNameAndMapOpensMap() {
		android.content.SharedPreferences prefs = prefs();
		// commit() writes before Screen starts, so the title reads the saved family name on
		// creation.
		prefs.edit().putString("NAME_FAMILY", "บ้านใจดี").commit();
		person("male", "สมชาย");
		Screen screen = start(Screen.class, new Intent());
		TextView title = screen.findViewById(R.id.screen_title);
		assertEquals("บ้านใจดี", title.getText().toString());

		touch(screen.findViewById(R.id.screen_setting));
		// The name changes while settings is open. answer(screen, null) returns to Screen, which
		// must re-read the title from preferences. ShowSetting is still the activity next()
		// reports.
		prefs.edit().putString("NAME_FAMILY", "บ้านสุขใจ").commit();
		answer(screen, null);
		assertEquals(ShowSetting.class.getName(), next(screen).getComponent().getClassName());
		assertEquals("บ้านสุขใจ", title.getText().toString());

		screen.findViewById(R.id.map).performClick();
		assertEquals(Map.class.getName(), next(screen).getComponent().getClassName());
	}

	@Test
	public void backAsksConfirmAndFinishesOnlyOnYes() {
		person("male", "สมชาย");
		Screen screen = start(Screen.class, new Intent());
		screen.onBackPressed();
		// Back opens a confirm activity carrying the exit message. Answering no keeps Screen open,
		// and yes finishes it.
		assertEquals(screen.getString(R.string.confirm_exit), next(screen).getStringExtra("message"));
		answer(screen, confirm(false));
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		answer(screen, confirm(true));
		assertTrue(screen.isFinishing());
	}
}
