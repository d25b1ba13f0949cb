/*
 * Start-up router that reads one saved preference, opens one of two screens from it and then
 * closes itself.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// หน้าเริ่มต้นโปรแกรม: ยังไม่มีชื่อครอบครัวไปที่ NameFamily, มีแล้วไปที่ Screen
public class Launcher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default "" makes a missing key count the same as an empty family name.
		if (getSharedPreferences("com.bass.MyFamily", MODE_PRIVATE).getString("NAME_FAMILY", "").isEmpty()) {
			startActivity(new Intent(this, NameFamily.class));
		} else {
			startActivity(new Intent(this, Screen.class));
		}
		finish();
	}
}
