/*
 * Yes/no dialog activity that shows the text from the "message" extra over a transparent window
 * and reports the choice to its caller. Both buttons return RESULT_OK and finish. The caller must
 * read the boolean "confirm" extra, not the result code, to tell yes from cancel.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Confirm extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
		TextView message = (TextView) findViewById(R.id.confirm_message);
		message.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/thaisanslite.otf"));
		TextView confirm = (TextView) findViewById(R.id.confirm_title);
		confirm.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/thaisanslite.otf"));
		Button yes = (Button) findViewById(R.id.confirm_yes);
		yes.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/thaisanslite.otf"));
		Button cancel = (Button) findViewById(R.id.confirm_cancel);
		cancel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/thaisanslite.otf"));
		
		// getExtras() is used directly, so the launching intent must carry extras. A missing
		// "message" shows empty text.
		message.setText(getIntent().getExtras().getString("message", ""));
		
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("confirm", true);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("confirm", false);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
	}
}
