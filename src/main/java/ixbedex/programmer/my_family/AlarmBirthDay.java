/*
 * Broadcast receiver that runs when an anniversary alarm fires: it reads one PERSONAL row by id,
 * posts a birthday or death-day notification if the matching preference allows it, and sets the
 * same alarm again a year ahead. The intent extras "personal_id" and "action" drive everything.
 * The id selects the row, names the avatar folder and is reused as the notification id and the
 * alarm request code, while the action picks which branch runs. The fields are filled from the
 * database before either branch reads them, so the query must come first. Rescheduling runs for
 * "birth" or "dead" whatever the preferences say.
 */
package ixbedex.programmer.my_family;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

public class AlarmBirthDay extends BroadcastReceiver {

	/**
	 * Row values copied from PERSONAL. If no row matches the id they keep these defaults, so the
	 * notification shows empty names and the male avatar.
	 */
	int id_personal = 0;
	String action = "";
	boolean isMale = true;
	String nick = "";
	String name = "";
	String last_name = "";
	String birth = "";
	String dead = "";
	String mobile_phone = "";
	String avatar = "";
	boolean alarm_birth = true;
	boolean alarm_dead = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		id_personal = intent.getExtras().getInt("personal_id",0);
		action = intent.getExtras().getString("action", "NULL");
		// These flags only decide whether a notification is shown. Birthday reminders default to
		// on and death-day reminders to off.
		SharedPreferences share = context.getSharedPreferences("com.bass.MyFamily", Context.MODE_PRIVATE);
    	alarm_birth = share.getBoolean("ALARM_BIRTH",true);
    	alarm_dead = share.getBoolean("ALARM_DEAD",false);
    	
		Log.e("Alarm",action+":"+alarm_birth+":"+alarm_dead);
		
        DataBaseOpenHelper helper = new DataBaseOpenHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
    	Cursor cur = db.rawQuery("SELECT * FROM PERSONAL WHERE ID="+id_personal, null);
    	cur.moveToFirst();
		// The count check means an empty result leaves every field at its default instead of
		// reading from a cursor with no row.
		if(cur.getCount()>0) {
			isMale = cur.getString(cur.getColumnIndex("SEX")).equals("male");
			nick = cur.getString(cur.getColumnIndex("NICKNAME"));
			name = cur.getString(cur.getColumnIndex("NAME"));
			last_name = cur.getString(cur.getColumnIndex("LASTNAME"));
			birth = cur.getString(cur.getColumnIndex("BIRTHDAY"));
			dead = cur.getString(cur.getColumnIndex("DEADDAY"));
			mobile_phone = cur.getString(cur.getColumnIndex("MOBILEPHONE"));
			avatar = cur.getString(cur.getColumnIndex("AVATAR"));
		}
		cur.close();
		db.close();
		
		if(action.equals("birth")&&alarm_birth){
			
			Intent intent_open = new Intent(context, ShowPersonal.class);
			intent_open.putExtra("personal_id", id_personal);
			// A time-based request code keeps this PendingIntent apart from earlier ones, so
			// FLAG_UPDATE_CURRENT does not overwrite another notification's extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context,(int)System.currentTimeMillis(), intent_open, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder notif = new NotificationCompat.Builder(context);
			notif.setSmallIcon(R.drawable.notification_small_icon_birth);
			Bitmap bm_avatar;
			// An empty AVATAR picks the default picture by SEX. A named file is read from the
			// person's folder on external storage, and any failure to open or decode it falls back
			// to the male default.
			if(avatar.isEmpty()) {
				if(isMale) {
					bm_avatar = BitmapFactory.decodeResource(context.getResources(),R.drawable.avatar_male);
				} else {
					bm_avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_female);
				}
			} else {
				try {
					File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/"+id_personal+"/");
					File file = new File(path, avatar);
					FileInputStream in = new FileInputStream(file);
					bm_avatar = BitmapFactory.decodeStream(in, null, new BitmapFactory.Options());
					in.close();
					// decodeStream returns null instead of throwing on data it cannot read, so the
					// null is turned into an exception to reach the fallback.
					if(bm_avatar == null) throw new Exception("no avatar");
				} catch (Exception e) {
					bm_avatar = BitmapFactory.decodeResource(context.getResources(),R.drawable.avatar_male);
				}
			}
			Matrix mx = new Matrix();
			// Scales the avatar to fit inside 100 by 110 and keeps its aspect ratio. A 400x300
			// image gets scale min(100/400, 110/300) = 0.25 and becomes 100x75.
			mx.setRectToRect(new RectF(0, 0, bm_avatar.getWidth(), bm_avatar.getHeight()),new RectF(0, 0, 100, 110), Matrix.ScaleToFit.CENTER);
			bm_avatar = Bitmap.createBitmap(bm_avatar, 0, 0, bm_avatar.getWidth(), bm_avatar.getHeight(), mx, true);
			
			notif.setLargeIcon(bm_avatar);
			notif.setContentTitle(context.getResources().getString(R.string.today_birth_day)+" ["+nick+"] "+name);
			notif.setContentText(context.getResources().getString(R.string.click_to_see)+" ["+nick+"] "+name);
			notif.setContentIntent(contentIntent);
			notif.setDefaults(Notification.DEFAULT_SOUND);
			notif.setAutoCancel(false);
			// With a phone number the notification is made ongoing and gets send-card and call
			// buttons. Both open MessageTel with the number in "to" and differ in the "action"
			// extra.
			if(!mobile_phone.isEmpty()) {
				notif.setOngoing(true);
				Intent intent_message = new Intent(context, MessageTel.class);
				intent_message.putExtra("personal_id", id_personal);
				intent_message.putExtra("action", "message");
				intent_message.putExtra("to", mobile_phone);
				intent_message.putExtra("nick", nick);
				intent_message.putExtra("birth", birth);
				PendingIntent contentMessage = PendingIntent.getActivity(context,(int)System.currentTimeMillis(), intent_message, PendingIntent.FLAG_UPDATE_CURRENT);
				notif.addAction(R.drawable.notification_message, context.getResources().getString(R.string.send_card), contentMessage);
				Intent intent_tel = new Intent(context, MessageTel.class);
				intent_tel.putExtra("personal_id", id_personal);
				intent_tel.putExtra("action", "tel");
				intent_tel.putExtra("to", mobile_phone);
				// The +1 keeps this request code different from the message button's, which
				// targets the same activity. Without it the two could resolve to one
				// PendingIntent, and FLAG_UPDATE_CURRENT would give both buttons the "tel" extras.
				PendingIntent contentTel = PendingIntent.getActivity(context,(int)System.currentTimeMillis()+1, intent_tel, PendingIntent.FLAG_UPDATE_CURRENT);
				notif.addAction(R.drawable.notification_tel, context.getResources().getString(R.string.tel_card), contentTel);
			} else {
				notif.setOngoing(false);
			}
			NotificationManager notifManage = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Using the person's id as the notification id means a later notice for the same
			// person replaces this one.
			notifManage.notify(id_personal, notif.build());
			
		} else if(action.equals("dead")&&alarm_dead){
			
			Intent intent_open = new Intent(context, ShowPersonal.class);
			intent_open.putExtra("personal_id", id_personal);
			PendingIntent contentIntent = PendingIntent.getActivity(context,(int)System.currentTimeMillis(), intent_open, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder notif = new NotificationCompat.Builder(context);
			notif.setSmallIcon(R.drawable.notification_small_icon_dead);
			Bitmap bm_avatar;
			if(avatar.isEmpty()) {
				if(isMale) {
					bm_avatar = BitmapFactory.decodeResource(context.getResources(),R.drawable.avatar_male);
				} else {
					bm_avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_female);
				}
			} else {
				try {
					File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyFamily_Images/"+id_personal+"/");
					File file = new File(path, avatar);
					FileInputStream in = new FileInputStream(file);
					bm_avatar = BitmapFactory.decodeStream(in, null, new BitmapFactory.Options());
					in.close();
					if(bm_avatar == null) throw new Exception("no avatar");
				} catch (Exception e) {
					bm_avatar = BitmapFactory.decodeResource(context.getResources(),R.drawable.avatar_male);
				}
			}
			Matrix mx = new Matrix();
			mx.setRectToRect(new RectF(0, 0, bm_avatar.getWidth(), bm_avatar.getHeight()),new RectF(0, 0, 100, 110), Matrix.ScaleToFit.CENTER);
			bm_avatar = Bitmap.createBitmap(bm_avatar, 0, 0, bm_avatar.getWidth(), bm_avatar.getHeight(), mx, true);
			
			notif.setLargeIcon(bm_avatar);
			notif.setContentTitle(context.getResources().getString(R.string.today_dead_day)+" ["+nick+"] "+name);
			notif.setContentText(context.getResources().getString(R.string.click_to_see)+" ["+nick+"] "+name);
			notif.setContentIntent(contentIntent);
			notif.setDefaults(Notification.DEFAULT_SOUND);
			notif.setAutoCancel(false);
			// Death-day notices get no action buttons and are never ongoing.
			notif.setOngoing(false);
			NotificationManager notifManage = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notifManage.notify(id_personal, notif.build());
			
		}
		
		// Schedule the same reminder again for next year
		String[] m = context.getResources().getStringArray(R.array.month);
		if(action.equals("birth")) {
			// The date text is split on "/": index 0 is the day number and index 1 a month name.
			// That name's position in R.array.month becomes the zero-based Calendar month, so a
			// name at index 3 sets MONTH to 3 (April).
			String[] birth_text = birth.split("/");
			int month;
			
			for(month=0;month<m.length;month++){
				if(m[month].equals(birth_text[1])){
					break;
				}
			}
			Calendar calendar = Calendar.getInstance();			
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(birth_text[0]));
			// HOUR is the 12-hour field, and AM_PM is forced to AM, so the alarm hour falls in the
			// morning half of the day.
			calendar.set(Calendar.HOUR, ShowPersonal.ALARM_HOUR);
			calendar.set(Calendar.MINUTE, ShowPersonal.ALARM_MINUTE);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.AM_PM, Calendar.AM);
			
			Intent intent_alarm = new Intent(context, AlarmBirthDay.class);
			intent_alarm.putExtra("personal_id", id_personal);
			intent_alarm.putExtra("action", "birth");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id_personal, intent_alarm, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Cancelling first removes any pending alarm equal to this PendingIntent. The date is
			// built in the current year and then moved one year on, so day 5 of April fires next
			// on day 5 of April next year.
			am.cancel(pendingIntent);
			calendar.add(Calendar.YEAR, 1);
			// RTC does not wake the device. The alarm is delivered when the device is next awake
			// after that time.
			am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
			
		} else if(action.equals("dead")) {
			// Same rescheduling as the birthday branch, using DEADDAY and action "dead".
			String[] dead_text = dead.split("/");
			int month;
			
			for(month=0;month<m.length;month++){
				if(m[month].equals(dead_text[1])){
					break;
				}
			}
			Calendar calendar = Calendar.getInstance();			
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dead_text[0]));
			calendar.set(Calendar.HOUR, ShowPersonal.ALARM_HOUR);
			calendar.set(Calendar.MINUTE, ShowPersonal.ALARM_MINUTE);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.AM_PM, Calendar.AM);
			
			Intent intent_alarm = new Intent(context, AlarmBirthDay.class);
			intent_alarm.putExtra("personal_id", id_personal);
			intent_alarm.putExtra("action", "dead");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id_personal, intent_alarm, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
			calendar.add(Calendar.YEAR, 1);
			am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
		}
	}

}
