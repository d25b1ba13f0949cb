/*
 * Launches the app as its launcher would and prints what is in front. Launcher is built with a
 * MAIN/LAUNCHER intent, and the activity it starts next is built and set up in turn. Every visible
 * TextView in that activity's view tree is then printed with its hint.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

// The start command (README): launches the app as Android would and prints the screen in front.
// Left out of the normal test run.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity launcher = Robolectric.buildActivity(Launcher.class, main).setup().get();
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		// The started class is loaded by name and checked as an Activity subclass, so any other
		// target throws.
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity front = Robolectric.buildActivity(type, next).setup().get();
		System.out.println("In front: " + front.getClass().getSimpleName());
		print(front.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Only the view's own visibility is checked, so a visible TextView inside a hidden parent
		// still prints.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + text.getText()
					+ (text.getHint() != null ? " (" + text.getHint() + ")" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
