/*
 * Acts as a screen with no layout that runs one action and finishes at once. It cancels the
 * notification posted under the person's ID. For the "message" action it opens the SMS app to the
 * "to" number, pre-filled with a greeting that includes the computed age; for "tel" it opens the
 * dialer. Any other action only cancels the notification.
 */
package ixbedex.programmer.my_family;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

public class MessageTel extends Activity {
	int id_personal = 0;
	String action = "", to = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Missing extras fall back to 0 for the ID and "NULL" for the action and number.
		id_personal = getIntent().getExtras().getInt("personal_id", 0);
		action = getIntent().getExtras().getString("action","NULL");
		to = getIntent().getExtras().getString("to","NULL");
		Log.e("MessageTel",action + " "+to);
		
		
		NotificationManager notificaManage = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
  	    notificaManage.cancel(id_personal);
		
		if(action.equals("message")){
			String nick = getIntent().getExtras().getString("nick");
			// The birth date is split on "/", and the third part is taken as the year.
			String[] date = getIntent().getExtras().getString("birth").split("/");
			// Birth year is stored in the Buddhist era (Gregorian + 543)
			int age = Calendar.getInstance().get(Calendar.YEAR)+543 - Integer.parseInt(date[2]);
			
			// The greeting text includes the computed age and the nickname.
			String text = "สุขสันต์วันเกิดครบรอบ "+age+"ปี ขอให้ "+ nick +" มีสุขภาพแข็งแรง มีความสุขในชีวิต และประสบความสำเร็จในเป้าหมาย";
			Intent send_message = new Intent(android.content.Intent.ACTION_VIEW);
			// This MIME type, together with the "address" and "sms_body" extras, pre-fills the
			// recipient and body in the messaging app.
			send_message.setType("vnd.android-dir/mms-sms");
			send_message.putExtra("address", to);
			send_message.putExtra("sms_body", text);
			startActivity(send_message);
			
		}else if(action.equals("tel")){
			Intent i = new Intent(Intent.ACTION_DIAL);
		    i.setData(Uri.parse("tel:"+to.trim()));
		    startActivity(i);
		}
		
		// Called on every path, so this activity never stays visible.
		finish();
	}

}
