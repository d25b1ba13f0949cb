/*
 * Asks for a family name and stores it in the "com.bass.MyFamily" preferences under NAME_FAMILY,
 * then opens Screen and closes itself. An empty entry only shows a hint and keeps the user on this
 * screen. The back button does nothing here, so leaving the screen goes through a successful save.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class NameFamily extends Activity {

	EditText nameFamily;
	Button buttonNameFamily;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_family);
		setFont();
		setEventOnClick();
	}

	/**
	 * Applies the asset font to the input, the title and the button; the button is cast as a
	 * TextView, which works because Button extends TextView.
	 */
	private void setFont() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/thaisanslite.otf");
		
		EditText et_name_family =  (EditText) findViewById(R.id.et_name_family);
		et_name_family.setTypeface(typeface);
		
		TextView family_name_title =  (TextView) findViewById(R.id.name_family_title);
		family_name_title.setTypeface(typeface);
		
		TextView bt_name_family =  (TextView) findViewById(R.id.bt_name_family);
		bt_name_family.setTypeface(typeface);
	}
	
	private void setEventOnClick() {
		// Assigns the fields that checkToNextActivity reads, so this method must run before any
		// click can reach it.
		nameFamily = (EditText) findViewById(R.id.et_name_family);
		buttonNameFamily = (Button) findViewById(R.id.bt_name_family);
		
		buttonNameFamily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkToNextActivity();
			}
		});
	}
	
	public void checkToNextActivity(){
		// Input is not trimmed, so a name made only of spaces counts as non-empty and is saved.
		if(nameFamily.getText().toString().isEmpty()){
			nameFamily.setHint(R.string.input_family_name);
		}else{
			//Shared Preference
			SharedPreferences shared = getSharedPreferences("com.bass.MyFamily", MODE_PRIVATE);
			SharedPreferences.Editor edit = shared.edit();
			edit.putString("NAME_FAMILY", nameFamily.getText().toString());
			// commit writes synchronously, so the name is stored before Screen is started.
			edit.commit();
			
			Intent intentScreen = new Intent(this, Screen.class);
			startActivity(intentScreen);
			
			// Finishing removes this screen from the back stack, so returning from Screen does not
			// show it again.
			finish();
		}
	}
	
	// Back navigation is disabled on this screen
	@Override
	public void onBackPressed() {
    }
}
