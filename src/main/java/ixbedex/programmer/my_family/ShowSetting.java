/*
 * Shows a settings screen for a family name and two alarm flags (birth and dead), stored in the
 * private shared preferences file "com.bass.MyFamily". onCreate reads the stored values into the
 * text field and into two check images, and tapping either image flips only the in-memory flag.
 * The OK button writes all three values together, and only when the name is not empty. The exit
 * image closes the screen without writing, so any unsaved edits are dropped.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ShowSetting extends Activity {

    /**
     * Pending check states that the image click handlers flip; they reach storage only when OK is
     * pressed.
     */
    boolean alarm_birth, alarm_dead;

    /**
     * These defaults are replaced in onCreate by the stored values, which fall back to the same
     * true/false when a key is missing.
     */
    public ShowSetting() {
        alarm_birth = true;
        alarm_dead = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_setting);
        // A transparent window background lets the layout show as a floating panel over the
        // previous screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The keys NAME_FAMILY, ALARM_BIRTH and ALARM_DEAD must match between the reads below and
        // the writes in the OK handler.
        final SharedPreferences share = getSharedPreferences("com.bass.MyFamily",
                Context.MODE_PRIVATE);
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/thaisanslite.otf");
        TextView show_setting_title = (TextView) findViewById(R.id.show_setting_title);
        show_setting_title.setTypeface(typeface);

        TextView show_setting_family_name = (TextView) findViewById(R.id.show_setting_family_name);
        show_setting_family_name.setTypeface(typeface);

        TextView show_setting_birth_text = (TextView) findViewById(R.id.show_setting_birth_text);
        show_setting_birth_text.setTypeface(typeface);

        TextView show_setting_dead_text = (TextView) findViewById(R.id.show_setting_dead_text);
        show_setting_dead_text.setTypeface(typeface);

        final ImageView exit = (ImageView) findViewById(R.id.show_setting_exit);
        // Returning true consumes every touch, so the ACTION_UP that follows the press reaches
        // this listener; on release it restores the normal image and closes without saving.
        exit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    exit.setImageResource(R.drawable.exit_hover);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    exit.setImageResource(R.drawable.exit_a);
                    finish();
                }
                return true;
            }
        });

        final EditText name = (EditText) findViewById(R.id.show_setting_name);
        name.setTypeface(typeface);
        // When no name has been stored the field starts empty, and OK then refuses to save until
        // the user types one.
        name.setText(share.getString("NAME_FAMILY", ""));

        final ImageView birth = (ImageView) findViewById(R.id.show_setting_birth_alarm);
        // A missing key means the birth alarm starts checked, matching the first-check image
        // chosen below.
        alarm_birth = share.getBoolean("ALARM_BIRTH", true);
        if (alarm_birth)
            birth.setImageResource(R.drawable.add_personal_first_check);
        else
            birth.setImageResource(R.drawable.add_personal_first_uncheck);
        // Each tap toggles the flag and its image together, so the picture always matches the
        // value that OK will save.
        birth.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alarm_birth) {
                    alarm_birth = false;
                    birth.setImageResource(R.drawable.add_personal_first_uncheck);
                } else {
                    alarm_birth = true;
                    birth.setImageResource(R.drawable.add_personal_first_check);
                }
            }
        });

        final ImageView dead = (ImageView) findViewById(R.id.show_setting_dead_alarm);
        // Unlike the birth alarm, a missing key leaves the dead alarm unchecked.
        alarm_dead = share.getBoolean("ALARM_DEAD", false);
        if (alarm_dead)
            dead.setImageResource(R.drawable.add_personal_first_check);
        else
            dead.setImageResource(R.drawable.add_personal_first_uncheck);
        dead.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alarm_dead) {
                    alarm_dead = false;
                    dead.setImageResource(R.drawable.add_personal_first_uncheck);
                } else {
                    alarm_dead = true;
                    dead.setImageResource(R.drawable.add_personal_first_check);
                }
            }
        });

        Button ok = (Button) findViewById(R.id.show_setting_ok);
        ok.setTypeface(typeface);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty name nothing is written, no message is shown and the screen stays
                // open.
                if (!name.getText().toString().isEmpty()) {
                    Editor edit = share.edit();
                    edit.putString("NAME_FAMILY", name.getText().toString());
                    edit.putBoolean("ALARM_BIRTH", alarm_birth);
                    edit.putBoolean("ALARM_DEAD", alarm_dead);
                    // commit writes to storage before returning, so the values are on disk before
                    // the toast is shown and the screen finishes.
                    edit.commit();
                    Toast.makeText(ShowSetting.this, R.string.setting_finish,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
}
