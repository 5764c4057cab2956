/*
 * Lets the user edit the single stored reminder. SetLayout copies it from AppUtilDAO into seven
 * weekday check boxes, a time field and a description field, and a save tap writes a newly built
 * Reminder back through Get and closes the screen. The alarm time is stored as minutes after
 * midnight. FormatTime renders it as 12-hour text and also records the hour and minute in mHour
 * and mMinute, which Get and the time picker read, so FormatTime must run before either. Picking a
 * time also calls NotificationScheduler at once, apart from saving.
 */
package com.talbetix.weight.tracker;

import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.objects.Reminder;
import com.talbetix.weight.tracker.receivers.AlarmReceiver;

public class reminder_activity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = reminder_activity.class.getSimpleName();

    AppUtilDAO dao;

    ImageView imgback, imgicon;

    TextView txtTitle;

    CheckBox chkSun, chkMon, chkTue, chkWed, chkThu, chkFri, chkSat;

    ImageButton imgbtnCalendar;

    EditText etxtTime, etxtDescrption;

    /**
     * Hour (0-23) and minute of the time shown in etxtTime. Only FormatTime assigns them: first
     * from the stored reminder in SetLayout, then from each time picked in the dialog.
     */
    int mHour, mMinute;

    RelativeLayout layoutbtnSave;

    Button btnSave;

    Reminder reminder;

    private PendingIntent pendingIntent;

    /**
     * Wraps the base context with the language in AppConfig.LANGUAGE_CODE before any resource is
     * read, so the layout and strings below resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_layout);
        
        getSupportActionBar().hide();
        
        this.dao = new AppUtilDAO(this);
        
        this.txtTitle = (TextView) findViewById(R.id.txtTitle);
        this.txtTitle.setText(getResources().getString(R.string.setting_reminders));

        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.icon_notification);

        this.imgback = (ImageView) findViewById(R.id.imgback);
        this.imgback.setOnClickListener(this);

        this.chkSun = (CheckBox) findViewById(R.id.chkSun);
        this.chkMon = (CheckBox) findViewById(R.id.chkMon);
        this.chkTue = (CheckBox) findViewById(R.id.chkTue);
        this.chkWed = (CheckBox) findViewById(R.id.chkWed);
        this.chkThu = (CheckBox) findViewById(R.id.chkThu);
        this.chkFri = (CheckBox) findViewById(R.id.chkFri);
        this.chkSat = (CheckBox) findViewById(R.id.chkSat);

        this.imgbtnCalendar = (ImageButton) findViewById(R.id.imgbtnCalendar);
        this.imgbtnCalendar.setOnClickListener(this);

        this.etxtTime = (EditText) findViewById(R.id.etxtTime);
        this.etxtDescrption = (EditText) findViewById(R.id.etxtDescrption);

        this.layoutbtnSave = (RelativeLayout) findViewById(R.id.layoutbtnSave);
        this.btnSave = (Button) findViewById(R.id.btnSave);

        this.layoutbtnSave.setOnClickListener(this);
        this.btnSave.setOnClickListener(this);

        SetLayout();
    }

    private void alarmMethod() {
    }

    private void SetLayout() {


        reminder = dao.GetReminder();

        // A weekday box is checked only when its stored flag is exactly 1; any other stored value
        // leaves it clear.
        this.chkSun.setChecked(reminder.getSun() == 1);
        this.chkMon.setChecked(reminder.getMon() == 1);
        this.chkTue.setChecked(reminder.getTue() == 1);
        this.chkWed.setChecked(reminder.getWed() == 1);
        this.chkThu.setChecked(reminder.getThu() == 1);
        this.chkFri.setChecked(reminder.getFri() == 1);
        this.chkSat.setChecked(reminder.getSat() == 1);
        // Unpacks the stored minutes after midnight: 450 gives 450 / 60 = 7 and 450 % 60 = 30,
        // shown as 07:30 AM. This call is also what sets mHour and mMinute; without it Get would
        // save 0 * 60 + 0.
        this.etxtTime.setText(FormatTime(reminder.getAlarmTime() / 60, reminder.getAlarmTime() % 60));

        // An empty stored description is replaced by the default text in the field, so saving
        // without editing stores that default text rather than an empty string.
        if (reminder.getDescription().length() == 0)
            this.etxtDescrption.setText(getResources().getString(R.string.remind_default_desc));
        else
            this.etxtDescrption.setText(reminder.getDescription());

    }

    /**
     * Builds a new Reminder from the current widgets instead of updating the loaded one. Each box
     * gives 1 or 0, and the time is packed back into minutes after midnight (19:05 gives 19 * 60 +
     * 5 = 1145). The description is taken as typed.
     */
    private Reminder Get() {
        Reminder reminder = new Reminder();

        if (chkSun.isChecked())
            reminder.setSun(1);
        else
            reminder.setSun(0);

        if (chkMon.isChecked())
            reminder.setMon(1);
        else
            reminder.setMon(0);

        if (chkTue.isChecked())
            reminder.setTue(1);
        else
            reminder.setTue(0);

        if (chkWed.isChecked())
            reminder.setWed(1);
        else
            reminder.setWed(0);

        if (chkThu.isChecked())
            reminder.setThu(1);
        else
            reminder.setThu(0);

        if (chkFri.isChecked())
            reminder.setFri(1);
        else
            reminder.setFri(0);

        if (chkSat.isChecked())
            reminder.setSat(1);
        else
            reminder.setSat(0);

        reminder.setAlarmTime((mHour * 60) + mMinute);
        reminder.setDescription(this.etxtDescrption.getText().toString());

        return reminder;
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity. The save layout and the button inside it share one
        // branch, so a tap on either area saves.
        if (v == imgback)
            finish();
        else if (v == imgbtnCalendar) {

            ShowTimePickerDialog();

        } else if (v == layoutbtnSave || v == btnSave) {
            // Writes the reminder before finish, so the edits are stored when the screen closes;
            // the back image closes without saving.
            dao.SetReminder(Get());

            alarmMethod();

            finish();
        }

    }

    private void ShowTimePickerDialog() {

        // The dialog opens at mHour and mMinute in 24-hour mode (the final true), so it starts at
        // the time currently shown.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // FormatTime updates mHour and mMinute, so a later save stores the picked time.
                // The notification is scheduled right away with the same hour and minute, whether
                // or not the user then saves.
                etxtTime.setText(FormatTime(hourOfDay, minute));

                NotificationScheduler.setReminder(reminder_activity.this, AlarmReceiver.class, hourOfDay, minute);

            }

        }, mHour, mMinute, true);

        timePickerDialog.show();
    }


    /**
     * Returns zero-padded 12-hour text and stores the 24-hour input in mHour and mMinute. For
     * example, 0 gives 12 AM, 11 gives 11 AM, 12 gives 12 PM, 13 gives 01 PM and 23 gives 11 PM.
     */
    private String FormatTime(int hh, int mm) {

        mHour = hh;
        mMinute = mm;

        String suffix;
        if (hh >= 12) {
            suffix = "PM";
            // Noon stays 12 on the 12-hour clock
            if (hh > 12)
                hh = hh - 12;
        } else {
            suffix = "AM";
            // Midnight is 12 on the 12-hour clock
            if (hh == 0)
                hh = 12;
        }

        return FormatNumber(hh) + ":" + FormatNumber(mm) + " " + suffix;

    }

    private String FormatNumber(int i) {
        // Pads to two digits, so 5 becomes 05; a value of 100 or more keeps all its digits.
        return String.format("%02d", i);
    }

    private void ShowToast(String msg, int image) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getBaseContext());

        TextView txtToastText = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView imgToastImage = (ImageView) layout.findViewById(R.id.imgToastImage);
        imgToastImage.setImageResource(image);

        txtToastText.setText(msg);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

    }

}
