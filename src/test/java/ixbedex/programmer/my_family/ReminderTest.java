/*
 * Robolectric tests, run under the Thai locale, for the birthday and death-day reminders: how
 * saving a person schedules an alarm, what notification the fired alarm posts, and what its
 * actions open. remind goes through ShowPersonal so scheduling happens the app's way, then fires
 * the alarm. The checks read the posted notification by the person's id and the alarm that is
 * scheduled again afterwards. MessageTel, the screen behind the notification actions, is tested on
 * its own at the end.
 */
package ixbedex.programmer.my_family;

import static ixbedex.programmer.my_family.Family.alarm;
import static ixbedex.programmer.my_family.Family.answer;
import static ixbedex.programmer.my_family.Family.assertReminder;
import static ixbedex.programmer.my_family.Family.comingYear;
import static ixbedex.programmer.my_family.Family.date;
import static ixbedex.programmer.my_family.Family.idle;
import static ixbedex.programmer.my_family.Family.next;
import static ixbedex.programmer.my_family.Family.person;
import static ixbedex.programmer.my_family.Family.prefs;
import static ixbedex.programmer.my_family.Family.start;
import static ixbedex.programmer.my_family.Family.touch;
import static ixbedex.programmer.my_family.Family.type;
import static ixbedex.programmer.my_family.Family.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "th")
public class ReminderTest {
	/**
	 * Gregorian year; the Thai years in the test data are this plus 543.
	 */
	private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

	private static ShadowAlarmManager alarms() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	private static NotificationManager notifications() {
		return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
	}

	// Saves the person through ShowPersonal, which schedules the reminder, and lets that alarm go off
	private static void remind(int id) {
		ShowPersonal show = start(ShowPersonal.class, new Intent().putExtra("personal_id", id));
		touch(show.findViewById(R.id.show_personal_edit));
		show.findViewById(R.id.show_personal_ok).performClick();
		alarms().fireAlarm(alarm(id));
		idle();
	}

	// Fires the notification's action as Android does: what the screen it opens starts
	private static Intent fire(Notification.Action action) throws PendingIntent.CanceledException {
		// send delivers the action's PendingIntent, which opens MessageTel.
		action.actionIntent.send();
		Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MessageTel.class.getName(), opened.getComponent().getClassName());
		return next(start(MessageTel.class, opened));
	}

	/**
	 * Writes into the same preference file that ShowSetting saves its switches to.
	 */
	private static void setting(String key, boolean on) {
		prefs().edit().putBoolean(key, on).commit();
	}

	@Test
	@Config(instrumentedPackages = "ixbedex.programmer.my_family") // the app's clock stands still: both actions are built in one millisecond
	public void birthdayAlarmNotifiesWithSendCardAndCallActionsAndComesBackNextYear() throws Exception {
		int id = person("female", "แดง", "5/มีนาคม/2530", "", "0812345678", "");
		remind(id);

		// The notification id is the person id.
		Notification notification = Shadows.shadowOf(notifications()).getNotification(id);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.today_birth_day) + " [แดง] ชื่อแดง",
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(id, Shadows.shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("personal_id", 0));
		// With a mobile number, the notification is ongoing and has two actions, send card and
		// call.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(2, notification.actions.length);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.send_card), notification.actions[0].title.toString());
		Intent card = Shadows.shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		assertEquals("message/0812345678/5/มีนาคม/2530", card.getStringExtra("action") + "/" + card.getStringExtra("to") + "/" + card.getStringExtra("birth"));
		assertEquals("tel", Shadows.shadowOf(notification.actions[1].actionIntent).getSavedIntent().getStringExtra("action"));
		Intent sms = fire(notification.actions[0]);
		assertEquals("vnd.android-dir/mms-sms|0812345678", sms.getType() + "|" + sms.getStringExtra("address"));
		// The age is the current Buddhist-era year minus the birth year 2530, written just before
		// ปี.
		assertTrue(sms.getStringExtra("sms_body").startsWith("สุขสันต์วันเกิดครบรอบ " + (THIS_YEAR + 543 - 2530) + "ปี"));
		assertEquals("tel:0812345678", fire(notification.actions[1]).getData().toString());
		// After going off, the alarm is set again for the same day next year.
		assertReminder("birth", id, 5, Calendar.MARCH, THIS_YEAR + 1);
	}

	@Test
	public void notificationsFollowTheAlarmSwitchesAndCallActionsNeedAMobileNumber() {
		int dead = person("male", "ปู่", "1/มกราคม/2470", "9/เมษายน/2550", "", "");
		remind(dead);
		// Death-day notifications stay silent unless ALARM_DEAD is set, yet the alarm is still
		// scheduled again.
		assertNull(Shadows.shadowOf(notifications()).getNotification(dead));
		// This person has both days, and the reminder is the death day, 9 April.
		assertReminder("dead", dead, 9, Calendar.APRIL, THIS_YEAR + 1);
		setting("ALARM_DEAD", true);
		remind(dead);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.today_dead_day) + " [ปู่] ชื่อปู่", Shadows.shadowOf(
				Shadows.shadowOf(notifications()).getNotification(dead)).getContentTitle().toString());

		int noMobile = person("female", "แดง", "5/มีนาคม/2530", "", "", "");
		remind(noMobile);
		Notification notification = Shadows.shadowOf(notifications()).getNotification(noMobile);
		// No mobile number means no actions and no ongoing flag.
		assertNull(notification.actions);
		assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);

		int off = person("male", "ดำ", "5/มีนาคม/2530", "", "0812345678", "");
		setting("ALARM_BIRTH", false);
		// With ALARM_BIRTH off only the notification is skipped; next year's alarm still comes.
		remind(off);
		assertNull(Shadows.shadowOf(notifications()).getNotification(off));
		assertReminder("birth", off, 5, Calendar.MARCH, THIS_YEAR + 1);
	}

	@Test
	public void remindersFallOnTheNextComingDate() {
		// Month names come from the app's resources, indexed by Calendar month, so the answers
		// match the names the app stores.
		String[] months = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.month);
		// Tomorrow's reminder falls this year, or next year if tomorrow is 1 January; yesterday's
		// falls next year. comingYear works out both.
		Calendar tomorrow = Calendar.getInstance(), yesterday = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		int day = tomorrow.get(Calendar.DAY_OF_MONTH), month = tomorrow.get(Calendar.MONTH);
		int pastDay = yesterday.get(Calendar.DAY_OF_MONTH), pastMonth = yesterday.get(Calendar.MONTH);

		AddPersonal add = start(AddPersonal.class, new Intent().putExtra("AddFirstPersonal", true));
		touch(add.findViewById(R.id.add_personal_birth_select));
		answer(add, date("" + day, months[month], "2530"));
		type(add, R.id.add_personal_nick_name, "แดง");
		add.findViewById(R.id.add_personal_ok).performClick();
		// The fresh database gives the first saved person id 1.
		assertReminder("birth", 1, day, month, comingYear(day, month));

		ShowPersonal show = start(ShowPersonal.class, new Intent().putExtra("personal_id", 1));
		touch(show.findViewById(R.id.show_personal_edit));
		touch(show.findViewById(R.id.show_personal_birth_select));
		answer(show, date("" + pastDay, months[pastMonth], "2530"));
		show.findViewById(R.id.show_personal_ok).performClick();
		// Changing the birthday in ShowPersonal replaces the alarm with one for the new date.
		assertReminder("birth", 1, pastDay, pastMonth, comingYear(pastDay, pastMonth));

		add = start(AddPersonal.class, new Intent().putExtra("AddFirstPersonal", true));
		add.findViewById(R.id.add_personal_dead_check).performClick();
		// After the dead box is ticked, the death-date field opens the same SelectBirthDay picker.
		touch(add.findViewById(R.id.add_personal_dead_select));
		assertEquals(SelectBirthDay.class.getName(), next(add).getComponent().getClassName());
		answer(add, date("" + pastDay, months[pastMonth], "2560"));
		type(add, R.id.add_personal_nick_name, "ปู่");
		add.findViewById(R.id.add_personal_ok).performClick();
		assertEquals(pastDay + "/" + months[pastMonth] + "/2560", value("DEADDAY FROM PERSONAL WHERE ID=2"));
		assertReminder("dead", 2, pastDay, pastMonth, comingYear(pastDay, pastMonth));
	}

	@Test
	public void aMonthThatIsNoMonthNameNeitherStopsTheSaveNorTheAlarm() {
		AddPersonal add = start(AddPersonal.class, new Intent().putExtra("AddFirstPersonal", true));
		touch(add.findViewById(R.id.add_personal_birth_select));
		// An English month name is not in the app's month list.
		answer(add, date("5", "May", "2530"));
		type(add, R.id.add_personal_nick_name, "แดง");
		add.findViewById(R.id.add_personal_ok).performClick();
		assertTrue(add.isFinishing());
		add = start(AddPersonal.class, new Intent().putExtra("AddFirstPersonal", true));
		add.findViewById(R.id.add_personal_dead_check).performClick();
		touch(add.findViewById(R.id.add_personal_dead_select));
		answer(add, date("9", "April", "2550"));
		type(add, R.id.add_personal_nick_name, "ปู่");
		add.findViewById(R.id.add_personal_ok).performClick();
		assertTrue(add.isFinishing());

		// ShowPersonal saves them again and each alarm goes off and comes back
		remind(1);
		remind(2);
		assertEquals("birth", Shadows.shadowOf(alarm(1).operation).getSavedIntent().getStringExtra("action"));
		assertEquals("dead", Shadows.shadowOf(alarm(2).operation).getSavedIntent().getStringExtra("action"));
		// Dates are stored as given; person 1's empty death day shows up between | and the comma.
		assertEquals("5/May/2530|,|9/April/2550", value("group_concat(BIRTHDAY||'|'||DEADDAY) FROM PERSONAL"));
	}

	@Test
	public void noDayToRemindOfCancelsTheOldReminder() {
		int id = person("male", "ปู่", "5/มีนาคม/2530", "", "", "");
		remind(id);
		ShowPersonal show = start(ShowPersonal.class, new Intent().putExtra("personal_id", id));
		touch(show.findViewById(R.id.show_personal_edit));
		// Ticking the dead box without picking a date stores the text NULL as the death day, and
		// the person's alarm is gone afterwards.
		show.findViewById(R.id.show_personal_dead_check).performClick();
		show.findViewById(R.id.show_personal_ok).performClick();
		assertEquals("NULL", value("DEADDAY FROM PERSONAL WHERE ID=?", "" + id));
		assertNull(alarm(id));
	}

	@Test
	public void messageTelSendsTheGreetingOrDialsAndClearsTheNotification() {
		// A notification is posted under id 7 first so that clearing it can be seen.
		notifications().notify(7, new Notification());
		MessageTel message = start(MessageTel.class, new Intent().putExtra("personal_id", 7).putExtra("action", "message")
				.putExtra("to", "0812345678").putExtra("nick", "แดง").putExtra("birth", "5/มีนาคม/2530"));
		Intent sms = next(message);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("0812345678", sms.getStringExtra("address"));
		// The greeting names the nickname after the age.
		assertTrue(sms.getStringExtra("sms_body").startsWith("สุขสันต์วันเกิดครบรอบ " + (THIS_YEAR + 543 - 2530) + "ปี ขอให้ แดง "));
		// The notification whose id is the personal_id is cleared.
		assertNull(Shadows.shadowOf(notifications()).getNotification(7));
		assertTrue(message.isFinishing());

		notifications().notify(7, new Notification());
		// The trailing space in to is dropped from the tel: Uri.
		MessageTel tel = start(MessageTel.class, new Intent().putExtra("personal_id", 7).putExtra("action", "tel").putExtra("to", "0812345678 "));
		assertEquals("tel:0812345678", next(tel).getData().toString());
		assertNull(Shadows.shadowOf(notifications()).getNotification(7));
	}
}
