/*
 * Covers the reminders screen end to end: picking a time schedules a repeating alarm, saving keeps
 * the chosen days, time and text, and firing the alarm posts a notification. openReminders reaches
 * the screen by selecting the bottom bar's settings item and clicking Reminders. It can therefore
 * be called again on the same main screen to reopen the saved reminder. The single test runs in
 * this order: edit, check the alarm, save, reopen, then fire the scheduled alarm.
 */
package com.talbetix.weight.tracker;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ismaeldivita.chipnavigation.ChipNavigationBar;
import com.talbetix.weight.tracker.receivers.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminders screen, its daily alarm and the notification the alarm posts. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTestBase {

    private reminder_activity openReminders(main_activity main) throws InterruptedException {
        ((ChipNavigationBar) main.findViewById(R.id.bottom_menu)).setItemSelected(R.id.navi_settings, true);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.txtReminders).performClick();
        return follow(reminder_activity.class);
    }

    private String text(reminder_activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pickTimeSetsDailyAlarmSaveKeepsReminderAndAlarmNotifies() throws Exception {
        main_activity main = openMain(registerUser("ann@example.com"));
        reminder_activity screen = openReminders(main);
        assertEquals("Reminders", text(screen, R.id.txtTitle));
        assertEquals("Time to log your weight", text(screen, R.id.etxtDescrption));
        assertFalse(((CheckBox) screen.findViewById(R.id.chkMon)).isChecked());

        ((CheckBox) screen.findViewById(R.id.chkMon)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.chkFri)).setChecked(true);
        screen.findViewById(R.id.imgbtnCalendar).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is in 24-hour mode while the field shows 12-hour text, so 18:45 becomes
        // "06:45 PM".
        assertTrue(shadowOf(picker).getIs24HourView());
        picker.updateTime(18, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:45 PM", text(screen, R.id.etxtTime));

        // the daily alarm: next 18:45, repeating each day, broadcast to AlarmReceiver
        ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
        // The alarm already exists once the time is confirmed, before Save is pressed.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The trigger is today's 18:45 if that is still ahead, otherwise tomorrow's. The lower
        // bound allows up to a minute in the past.
        assertTrue(ahead > -60000 && ahead <= AlarmManager.INTERVAL_DAY); // today or tomorrow
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        ((EditText) screen.findViewById(R.id.etxtDescrption)).setText("Step on the scale");
        screen.findViewById(R.id.btnSave).performClick();
        // Save closes the screen. Reopening from the same main screen shows the stored Monday and
        // Friday, the time and the text.
        assertTrue(screen.isFinishing());

        reminder_activity again = openReminders(main);
        assertTrue(((CheckBox) again.findViewById(R.id.chkMon)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chkFri)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.chkSun)).isChecked());
        assertEquals("06:45 PM", text(again, R.id.etxtTime));
        assertEquals("Step on the scale", text(again, R.id.etxtDescrption));

        // the alarm goes off: the receiver posts the notification, whose tap opens the main screen
        alarms.fireAlarm(alarm);
        // Firing the alarm runs AlarmReceiver, and idling lets its work finish before the
        // notification manager is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        // The notification uses the default channel, and its tap intent opens main_activity.
        assertEquals(app.getString(R.string.default_notification_channel_id), note.getChannelId());
        assertEquals("You have 5 unwatched videos", shadowOf(note).getContentTitle().toString());
        assertEquals(main_activity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
