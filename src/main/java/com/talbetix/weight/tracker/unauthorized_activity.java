package com.talbetix.weight.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;

public class unauthorized_activity extends AppCompatActivity implements View.OnClickListener {
    TextView txtCause, txtDescription;
    Button btnRegister, btnContact;
    RelativeLayout layoutbtnRegister, layoutbtnContact;

    int reason_db = 1;  // 1 - invalid user, 2 - invalid app. 3 - unauthenticated user.

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.setLocale(base, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unauthorized_layout);
        getSupportActionBar().hide();
        txtCause = (TextView)findViewById(R.id.txtCause);
        txtDescription = (TextView)findViewById(R.id.txtDescription);

        Bundle parameter = getIntent().getExtras();
        if (parameter != null) {
            reason_db = parameter.getInt("REASON_DB");
        }

        layoutbtnContact = (RelativeLayout)findViewById(R.id.layoutbtnContact);
        btnContact = (Button)findViewById(R.id.btnContact);

        layoutbtnContact.setOnClickListener(this);
        btnContact.setOnClickListener(this);

        layoutbtnRegister = (RelativeLayout)findViewById(R.id.layoutbtnRegister);
        btnRegister = (Button)findViewById(R.id.btnRegister);

        layoutbtnRegister.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        layoutbtnRegister.setVisibility(View.GONE);

            switch (reason_db) {
                case 1: // invalid user
                    txtCause.setText(getResources().getString(R.string.account_suspended));
                    txtDescription.setText(getResources().getString(R.string.invalid_user));

                    break;

                case 2: // invalid application
                    txtCause.setText(getResources().getString(R.string.unauthorized_application));
                    txtDescription.setText(getResources().getString(R.string.non_googleplay_user));
                    break;

                case 3: // unauthenticated user
                    txtCause.setText(getResources().getString(R.string.unauthorized_access));
                    txtDescription.setText(getResources().getString(R.string.unauthenticated_user));

                    layoutbtnRegister.setVisibility(View.VISIBLE);

                    break;

        }
    }

    @Override
    public void onClick(View v) {
        if (v == layoutbtnContact || v == btnContact) {
            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.setType("text/plain");
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            Email.putExtra(android.content.Intent.EXTRA_SUBJECT, txtCause.getText());
            Email.putExtra(android.content.Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(Email, ""));
            finish();
        } else if(v == layoutbtnRegister || v == btnRegister){
            RegistrationUtilDAO dao = new RegistrationUtilDAO(this);
            dao.ClearRegistration();
            Intent myIntent = new Intent(this, login_activity.class);
            myIntent.putExtra("SIGNOUT",true);
            startActivity(myIntent);
            finish();
        }
    }
}
