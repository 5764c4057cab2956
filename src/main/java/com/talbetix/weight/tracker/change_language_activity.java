/*
 * Lets the user pick the app's display language from eleven rows. Each row has a layout, a flag
 * image and a label, and all three are wired to one shared click handler. Tapping a row only
 * records the pending choice in selectedLang and highlights that row. Pressing the change button
 * saves the code to the default shared preferences, updates AppConfig.LANGUAGE_CODE and the
 * locale, then starts the splash screen and closes this one. The screen's own strings are
 * localized in attachBaseContext from the static code, which runs before onCreate.
 */
package com.talbetix.weight.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.LocaleHelper;

/**
 * The activity is its own OnClickListener, so every clickable view routes into the single onClick
 * below, which tells sources apart by reference.
 */
public class change_language_activity extends AppCompatActivity implements View.OnClickListener   {

    TextView txtTitle;
    ImageView imgback;
    ImageView imgicon;
    RelativeLayout layoutbtnChange;
    Button btnChange;

    /**
     * Pending language code. onCreate seeds it with the current code, so pressing change without
     * tapping a row keeps the current language.
     */
    String selectedLang;
    /**
     * One group per language, matched by suffix. A layout, image and text with the same suffix
     * form one row and trigger the same branch in onClick.
     */
    LinearLayout layout_zh,layout_es,layout_en,layout_fr,layout_de,layout_hi,layout_in,layout_ja,layout_it,layout_pt,layout_ru;
    ImageView img_zh,img_es,img_en,img_fr,img_de,img_hi,img_in,img_ja,img_it,img_pt,img_ru;
    TextView txt_zh,txt_es,txt_en,txt_fr,txt_de,txt_hi,txt_in,txt_ja,txt_it,txt_pt,txt_ru;

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so every resource lookup in this activity, such as
        // R.string.setting_language, resolves in the language held by AppConfig.LANGUAGE_CODE at
        // creation time.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_language_layout);
        // The screen draws its own header with txtTitle, imgicon and imgback in place of the
        // action bar.
        getSupportActionBar().hide();

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.setting_language));

        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.icon_language);

        imgback = (ImageView) findViewById(R.id.imgback);
        // The back arrow closes the screen without saving, so any row tapped but not confirmed is
        // discarded.
        imgback.setOnClickListener(this);

        layoutbtnChange = (RelativeLayout) findViewById(R.id.layoutbtnChange);
        btnChange = (Button) findViewById(R.id.btnChange);
        // Both the button and its surrounding layout confirm, so a tap on the padding around the
        // button also applies the choice.
        layoutbtnChange.setOnClickListener(this);
        btnChange.setOnClickListener(this);

        layout_zh = (LinearLayout) findViewById(R.id.layout_zh);
        layout_es = (LinearLayout) findViewById(R.id.layout_es);
        layout_en = (LinearLayout) findViewById(R.id.layout_en);
        layout_fr = (LinearLayout) findViewById(R.id.layout_fr);
        layout_de = (LinearLayout) findViewById(R.id.layout_de);
        layout_hi = (LinearLayout) findViewById(R.id.layout_hi);
        layout_in = (LinearLayout) findViewById(R.id.layout_in);
        layout_ja = (LinearLayout) findViewById(R.id.layout_ja);
        layout_it = (LinearLayout) findViewById(R.id.layout_it);
        layout_pt = (LinearLayout) findViewById(R.id.layout_pt);
        layout_ru = (LinearLayout) findViewById(R.id.layout_ru);

        img_zh = (ImageView) findViewById(R.id.img_zh);
        img_es = (ImageView) findViewById(R.id.img_es);
        img_en = (ImageView) findViewById(R.id.img_en);
        img_fr = (ImageView) findViewById(R.id.img_fr);
        img_de = (ImageView) findViewById(R.id.img_de);
        img_hi = (ImageView) findViewById(R.id.img_hi);
        img_in = (ImageView) findViewById(R.id.img_in);
        img_ja = (ImageView) findViewById(R.id.img_ja);
        img_it = (ImageView) findViewById(R.id.img_it);
        img_pt = (ImageView) findViewById(R.id.img_pt);
        img_ru = (ImageView) findViewById(R.id.img_ru);

        txt_zh = (TextView) findViewById(R.id.txt_zh);
        txt_es = (TextView) findViewById(R.id.txt_es);
        txt_en = (TextView) findViewById(R.id.txt_en);
        txt_fr = (TextView) findViewById(R.id.txt_fr);
        txt_de = (TextView) findViewById(R.id.txt_de);
        txt_hi = (TextView) findViewById(R.id.txt_hi);
        txt_in = (TextView) findViewById(R.id.txt_in);
        txt_ja = (TextView) findViewById(R.id.txt_ja);
        txt_it = (TextView) findViewById(R.id.txt_it);
        txt_pt = (TextView) findViewById(R.id.txt_pt);
        txt_ru = (TextView) findViewById(R.id.txt_ru);

        // The whole row, its image and its text each get the listener, because a child that is
        // itself clickable consumes the touch before the row sees it.
        layout_zh.setOnClickListener(this);
        layout_es.setOnClickListener(this);
        layout_en.setOnClickListener(this);
        layout_fr.setOnClickListener(this);
        layout_de.setOnClickListener(this);
        layout_hi.setOnClickListener(this);
        layout_in.setOnClickListener(this);
        layout_ja.setOnClickListener(this);
        layout_it.setOnClickListener(this);
        layout_pt.setOnClickListener(this);
        layout_ru.setOnClickListener(this);

        img_zh.setOnClickListener(this);
        img_es.setOnClickListener(this);
        img_en.setOnClickListener(this);
        img_fr.setOnClickListener(this);
        img_de.setOnClickListener(this);
        img_hi.setOnClickListener(this);
        img_in.setOnClickListener(this);
        img_ja.setOnClickListener(this);
        img_it.setOnClickListener(this);
        img_pt.setOnClickListener(this);
        img_ru.setOnClickListener(this);

        txt_zh.setOnClickListener(this);
        txt_es.setOnClickListener(this);
        txt_en.setOnClickListener(this);
        txt_fr.setOnClickListener(this);
        txt_de.setOnClickListener(this);
        txt_hi.setOnClickListener(this);
        txt_in.setOnClickListener(this);
        txt_ja.setOnClickListener(this);
        txt_it.setOnClickListener(this);
        txt_pt.setOnClickListener(this);
        txt_ru.setOnClickListener(this);

        // Must run after every findViewById above, because SetLanguage touches all eleven layouts
        // and text views. It highlights the current language and seeds selectedLang.
        SetLanguage(AppConfig.LANGUAGE_CODE);
    }


    @Override
    public void onClick(View v) {
        // Views are compared by identity, and a view not listed in any branch is ignored.
        if (v == imgback) {
            finish();
        } else if (v == btnChange || v == layoutbtnChange) {
            // Persist the chosen language and restart from the splash screen so it takes effect
            SetDefaultLanguage(selectedLang);
            // Updating the static field means attachBaseContext, which reads it, uses the new code
            // whenever this activity is created again.
            AppConfig.LANGUAGE_CODE = selectedLang;
            LocaleHelper.setLocale(change_language_activity.this, AppConfig.LANGUAGE_CODE);
            // For example, tapping txt_fr and then btnChange stores "fr" under LANG_CODE, sets
            // AppConfig.LANGUAGE_CODE to "fr", and opens the splash screen.
            Intent mainIntent = new Intent(getBaseContext(),splash_activity.class);
            startActivity(mainIntent);
            // Finishing after starting the splash screen removes this screen from the back stack,
            // so Back does not return to the old language view.
            finish();
        } else if (v == layout_ru || v == img_ru || v == txt_ru) {
            // Each view belongs to exactly one group, so the order of these branches does not
            // change which code is chosen.
            SetLanguage("ru");
        } else if (v == layout_es || v == img_es || v == txt_es) {
            SetLanguage("es");
        } else if (v == layout_en || v == img_en || v == txt_en) {
            SetLanguage("en");
        } else if (v == layout_fr || v == img_fr || v == txt_fr) {
            SetLanguage("fr");
        } else if (v == layout_de || v == img_de || v == txt_de) {
            SetLanguage("de");
        } else if (v == layout_hi || v == img_hi || v == txt_hi) {
            SetLanguage("hi");
        } else if (v == layout_in || v == img_in || v == txt_in) {
            SetLanguage("in");
        } else if (v == layout_ja || v == img_ja || v == txt_ja) {
            SetLanguage("ja");
        } else if (v == layout_it || v == img_it || v == txt_it) {
            SetLanguage("it");
        } else if (v == layout_pt || v == img_pt || v == txt_pt) {
            SetLanguage("pt");
        } else if (v == layout_zh || v == img_zh || v == txt_zh) {
            SetLanguage("zh");
        }

    }


    /**
     * Marks lang_code as the pending choice and highlights its row. Every row is reset to the
     * plain colours first, so exactly one row stays highlighted. lang_code must not be null,
     * because a switch on a null String throws NullPointerException. A code with no matching case
     * is still stored in selectedLang, but no row is highlighted.
     */
    private void SetLanguage(String lang_code ) {
        // Assigned before the switch, so the confirm button saves whatever code arrived here, even
        // one the switch does not highlight.
        selectedLang = lang_code;

        // The reset step gives unselected rows colorAccent as background. The selected row then
        // uses colorAccent as its text colour, inverting the scheme to mark the choice.
        layout_ru.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_es.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_en.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_fr.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_de.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_hi.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_in.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_ja.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_it.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_pt.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        layout_zh.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

        // Text is reset together with backgrounds. Without this, a previously selected label would
        // keep the accent colour on the now plain background.
        txt_ru.setTextColor(ContextCompat.getColor(this, R.color.login_lang_color));
        txt_es.setTextColor(ContextCompat.getColor(this, R.color.login_lang_color));
        txt_en.setTextColor(ContextCompat.getColor(this, R.color.login_lang_color));
        txt_fr.setTextColor(ContextCompat.getColor(this, R.color.login_lang_color));
        txt_de.setTextColor(ContextCompat.getColor(this, R.color.login_lang_color));
        txt_hi.setTextColor(ContextCompat.getColor(this, R.color.login_lang_color));
        txt_in.setTextColor(ContextCompat.getColor(this, R.color.login_lang_color));
        txt_ja.setTextColor(ContextCompat.getColor(this, R.color.login_lang_color));
        txt_it.setTextColor(ContextCompat.getColor(this, R.color.login_lang_color));
        txt_pt.setTextColor(ContextCompat.getColor(this, R.color.login_lang_color));
        txt_zh.setTextColor(ContextCompat.getColor(this, R.color.login_lang_color));

        // Only the matched case overrides the reset above. For example, SetLanguage("de") leaves
        // ten rows plain and gives layout_de the rounded drawable with accent text.
        switch (lang_code) {
            case "ru":
                // setBackgroundResource replaces the plain colour set during the reset with the
                // rounded drawable for this row only.
                layout_ru.setBackgroundResource(R.drawable.roundedbutton_blue);
                txt_ru.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case "es":
                layout_es.setBackgroundResource(R.drawable.roundedbutton_blue);
                txt_es.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;

            case "en":
                layout_en.setBackgroundResource(R.drawable.roundedbutton_blue);
                txt_en.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case "fr":
                layout_fr.setBackgroundResource(R.drawable.roundedbutton_blue);
                txt_fr.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case "de":
                layout_de.setBackgroundResource(R.drawable.roundedbutton_blue);
                txt_de.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case "hi":
                layout_hi.setBackgroundResource(R.drawable.roundedbutton_blue);
                txt_hi.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case "in":
                layout_in.setBackgroundResource(R.drawable.roundedbutton_blue);
                txt_in.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case "ja":
                layout_ja.setBackgroundResource(R.drawable.roundedbutton_blue);
                txt_ja.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;

            case "it":

                layout_it.setBackgroundResource(R.drawable.roundedbutton_blue);
                txt_it.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case "pt":
                layout_pt.setBackgroundResource(R.drawable.roundedbutton_blue);
                txt_pt.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case "zh":
                layout_zh.setBackgroundResource(R.drawable.roundedbutton_blue);
                txt_zh.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
        }


    }

    /**
     * Saves the code to the app-wide default shared preferences under the key LANG_CODE, replacing
     * any earlier value.
     */
    private void SetDefaultLanguage(String lang_code) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString("LANG_CODE", lang_code);
        // commit writes synchronously and returns only after the value is stored, so the write
        // completes before onClick goes on to start the splash screen. Its boolean result is not
        // checked.
        editor.commit();
    }



}
