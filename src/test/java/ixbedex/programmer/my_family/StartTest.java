/*
 * Covers the entry flow. Launcher opens NameFamily while no NAME_FAMILY preference exists, and
 * opens Screen once one is saved. NameFamily saves a typed name and opens Screen. Tests share
 * preferences through the prefs field and expect to start without a saved name.
 */
package ixbedex.programmer.my_family;

import static ixbedex.programmer.my_family.Family.next;
import static ixbedex.programmer.my_family.Family.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final SharedPreferences prefs = Family.prefs();

	@Test
	public void launcherOpensNameFamilyUntilANameIsSavedThenScreen() {
		Launcher launcher = start(Launcher.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(NameFamily.class.getName(), next(launcher).getComponent().getClassName());
		// Launcher finishes itself after routing, and starting it again after the name is
		// committed routes to Screen instead.
		assertTrue(launcher.isFinishing());

		prefs.edit().putString("NAME_FAMILY", "บ้านใจดี").commit();
		launcher = start(Launcher.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(Screen.class.getName(), next(launcher).getComponent().getClassName());
	}

	@Test
	public void nameFamilySavesTheNameAndOpensScreenButAnEmptyNameOnlySetsTheHint() {
		NameFamily activity = start(NameFamily.class, new Intent());
		EditText name = activity.findViewById(R.id.et_name_family);
		// Clicking with an empty name only sets the hint: nothing is saved and no activity starts.
		activity.findViewById(R.id.bt_name_family).performClick();
		assertEquals(activity.getString(R.string.input_family_name), name.getHint().toString());
		assertFalse(prefs.contains("NAME_FAMILY"));
		assertNull(next(activity));

		name.setText("บ้านใจดี");
		activity.findViewById(R.id.bt_name_family).performClick();
		// A typed name is saved under NAME_FAMILY, Screen opens, and NameFamily finishes.
		assertEquals("บ้านใจดี", prefs.getString("NAME_FAMILY", ""));
		assertEquals(Screen.class.getName(), next(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
