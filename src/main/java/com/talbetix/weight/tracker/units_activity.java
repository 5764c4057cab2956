package com.talbetix.weight.tracker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;
import com.talbetix.weight.tracker.objects.User;

public class units_activity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    RegistrationUtilDAO dao;
    User user;

    ImageView imgback, imgicon;
    TextView txtTitle;
    RadioButton rbkg, rblbs, rbCm, rbFt;

    Boolean done = false;

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(LocaleHelper.setLocale(base, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.units_layout);
        getSupportActionBar().hide();
        dao = new RegistrationUtilDAO(this);
        user = dao.GetUser();

        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.setting_units));
        imgicon = (ImageView)findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.icon_defaultunit);
        imgback = (ImageView)findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        rbkg = (RadioButton)findViewById(R.id.rbkg);
        rblbs = (RadioButton)findViewById(R.id.rblbs);
        rbCm = (RadioButton)findViewById(R.id.rbCm);
        rbFt = (RadioButton)findViewById(R.id.rbFt);

        rbkg.setOnCheckedChangeListener(this);
        rblbs.setOnCheckedChangeListener(this);
        rbCm.setOnCheckedChangeListener(this);
        rbFt.setOnCheckedChangeListener(this);

        done = false;
        if (user.gethUnit() == 0) {
            rbCm.setChecked(true);
            rbFt.setChecked(false);
        } else {
            rbCm.setChecked(false);
            rbFt.setChecked(true);
        }

        if (user.getwUnit() == 0) {
            rbkg.setChecked(true);
            rblbs.setChecked(false);
        } else {
            rbkg.setChecked(false);
            rblbs.setChecked(true);
        }
        done = true;
    }

    @Override
    public void onClick(View v) {
        if (v == imgback) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (done ) {
            SavePreference();
        }
    }

    private void SavePreference() {
        if (rbCm.isChecked()) {
            user.sethUnit(0);
        } else if (rbFt.isChecked()) {
            user.sethUnit(1);
        }

        if (rbkg.isChecked()) {
            user.setwUnit(0);
        } else if (rblbs.isChecked()) {
            user.setwUnit(1);
        }

        dao.UpdateUnits(user);
    }
}
