/*
 * Shows a static maintenance screen whose exit button, or the layout around it, closes the
 * activity. The screen is localized through attachBaseContext like the other screens.
 */
package com.talbetix.weight.tracker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.LocaleHelper;

public class maintainance_activity extends AppCompatActivity  implements View.OnClickListener {

    RelativeLayout layoutbtnExit;
    Button btnExit;
    ImageView imgback, imgicon;
    TextView txtTitle;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale comes from AppConfig.LANGUAGE_CODE at creation time, so a language chosen on
        // the login screen applies here.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintainance_layout);
        getSupportActionBar().hide();

        layoutbtnExit=(RelativeLayout)findViewById(R.id.layoutbtnExit);
        btnExit = (Button) findViewById(R.id.btnExit);
        // The exit container and the button both route to onClick, so either one closes the
        // screen.
        layoutbtnExit.setOnClickListener(this);
        btnExit.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // Both branches end the activity with finish, which returns to whatever screen launched
        // it.
        if(view == imgback ){
            finish();
        }
        else if (view == layoutbtnExit || view == btnExit ){
            finish();
        }
    }

}
