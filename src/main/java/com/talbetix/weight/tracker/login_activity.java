/*
 * Runs the sign-in screen. It lets the user pick one of eleven interface languages and sign in
 * with a Google account that must match the locally registered email. onCreate reads the sign-out
 * flag and wires every view to onClick. onStart then drops any cached Google session if that flag
 * is set, and otherwise resumes the last signed-in account. A fresh sign-in returns through
 * onActivityResult, and both paths end in onLoggedIn, which opens the secured screen or the
 * registration screen, or rejects the account. The chosen language is kept in shared preferences
 * and in AppConfig.LANGUAGE_CODE, which attachBaseContext reads when an activity is created.
 */
package com.talbetix.weight.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;

public class login_activity extends AppCompatActivity  implements View.OnClickListener  {

    /**
     * Tag used for every Log call in this activity.
     */
    private static final String TAG = "AndroidClarified";
    Button btnSignIn;

    private SignInButton googleSignInButton;
    private GoogleSignInClient googleSignInClient;

    RelativeLayout layoutbtnSignIn;
    LinearLayout l_SignIn;

    /**
     * When true, onStart signs the Google client out before checking for a cached account, so the
     * user has to pick an account again.
     */
    Boolean signout;
    RegistrationUtilDAO regDAO;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context before any view is built, so this screen's
        // resources follow whatever AppConfig.LANGUAGE_CODE held at creation time.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        getSupportActionBar().hide();
        Bundle extras = getIntent().getExtras();
        signout = false;
        if(extras != null){
            // getBoolean returns false when the caller did not put a SIGNOUT extra, so a plain
            // launch keeps any cached Google session.
            signout = extras.getBoolean("SIGNOUT");
        }

        regDAO = new RegistrationUtilDAO(this);

        if (!regDAO.isRegistered()) { // no local registration: force a fresh Google sign-in
            signout = true;
        }

        l_SignIn=(LinearLayout)findViewById(R.id.l_SignIn);
        layoutbtnSignIn=(RelativeLayout)findViewById(R.id.layoutbtnSignIn);
        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        googleSignInButton = (SignInButton) findViewById(R.id.sign_in_button);
        googleSignInButton.setSize(SignInButton.SIZE_WIDE);
        // Only the email is requested on top of the default profile scope, because onLoggedIn
        // compares that email with the registered one.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // The container and the button share this listener, so a tap on either starts the same
        // sign-in flow in onClick.
        layoutbtnSignIn.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);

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

        // This must run after all the language views are looked up, because SetLanguage recolors
        // every one of them and then highlights the current code.
        SetLanguage(AppConfig.LANGUAGE_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the request code passed to startActivityForResult in onClick. Canceled or other
        // results are ignored with no message.
        if (resultCode == RESULT_OK && requestCode == 101) {
            try {
                // getResult throws ApiException when the sign-in task failed, so the lines below
                // run only with a real account.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);

                Uri personPhoto = account.getPhotoUrl();

                // Accounts without a profile photo leave any previously stored PROFILE_PIC value
                // untouched.
                if(personPhoto != null  ) {
                    SetProfilePic(personPhoto.toString());
                }

                // A fresh interactive sign-in goes through the same registration and email check
                // as a cached account found in onStart.
                onLoggedIn(account);

            } catch (ApiException e) {
                // The status code is logged, and the user sees the exception message in the
                // error-styled toast.
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                ShowToast(e.getMessage(), R.drawable.error_black);

            }


        }
    }

    /**
     * Stores the photo URL under PROFILE_PIC in the default shared preferences. commit writes
     * synchronously before returning.
     */
    private void SetProfilePic(String url){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PROFILE_PIC", url);
        editor.commit();
    }


    /**
     * Decides where a signed-in account goes. If a registration exists, the account email must
     * equal the stored one: on a match the secured screen opens, and otherwise the Google session
     * is dropped and the expected email is shown in a toast. Without a registration, the account
     * is handed to the registration screen.
     */
    private void onLoggedIn(GoogleSignInAccount googleSignInAccount) {


       if(regDAO.isRegistered())
       {
           // The comparison is exact and case-sensitive, because String.equals is used.
           if(regDAO.GetEmail().equals( googleSignInAccount.getEmail())) {

               LoadSecuredActivity();
           }
           else
           {
               // Signing out here means the next onStart will not find this wrong account again
               // through getLastSignedInAccount.
               googleSignInClient.signOut();
               ShowToast(  getResources().getString(R.string.differenct_login, regDAO.GetEmail()),   R.drawable.profile_black);
           }

       }
       else {
           Intent intent = new Intent(this, registration_activity.class);
           // GoogleSignInAccount is Parcelable, so the whole account object travels to the
           // registration screen as an extra.
           intent.putExtra("google_account", googleSignInAccount);
           startActivity(intent);
           // finish removes the login screen from the back stack once registration takes over.
           finish();
       }


    }

    /**
     * Opens the secured screen with the stored email and hash as extras, then closes this screen
     * so Back does not return to login.
     */
    public void LoadSecuredActivity(){

        Intent intent = new Intent(getBaseContext(), secured_activity.class);
        intent.putExtra("EMAIL", regDAO.GetEmail());
        intent.putExtra("HASH", regDAO.GetHash());
        // CONNECT is passed as false on every path through this activity.
        intent.putExtra("CONNECT", Boolean.FALSE);
        startActivity(intent);
        finish();
    }


    @Override
    public void onStart() {
        super.onStart();

        // The sign-out is requested before the cached-account lookup below, so a forced sign-out
        // (SIGNOUT extra or no registration) is meant to stop the automatic login.
        if(signout)
            googleSignInClient.signOut();

        // This returns the account cached from an earlier sign-in, or null if there is none. In
        // that case the user must tap the sign-in button.
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);

        if (googleSignInAccount != null)
            onLoggedIn(googleSignInAccount);
        else
            Log.d(TAG, "Not logged in");
    }


    /**
     * Shows a short toast built from custom_toast_view, with the given message and icon in place
     * of the default toast look.
     */
    private void ShowToast(String message, int imageResource){
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated with a null parent because the toast takes ownership of the view
        // through setView.
        View layout = inflater.inflate(R.layout.custom_toast_view,null);
        Toast toast = new Toast(getBaseContext());
        TextView txtText=(TextView)layout.findViewById(R.id.txtToastText);
        ImageView imgImage=(ImageView)layout.findViewById(R.id.imgToastImage);
        imgImage.setImageResource(imageResource);
        txtText.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


    @Override
    public void onClick(View view) {
        // All sign-in triggers share one branch. Each language is matched by any of its three
        // views (container, flag image or label).
        if (view == googleSignInButton || view == layoutbtnSignIn || view == btnSignIn) {
            // With no active connection the Google intent is not launched, and a no-connection
            // toast is shown instead.
            if (!isNetworkAvailable()) {
                ShowToast(getResources().getString(R.string.no_connection), R.drawable.error_black);
            } else {
                // The result comes back to onActivityResult under request code 101.
                startActivityForResult(googleSignInClient.getSignInIntent(), 101);
            }
        }
        else if(view == layout_ru || view == img_ru || view == txt_ru){
            // Picking a language only persists it and redraws the selector. Text on this screen
            // changes when an activity is next created and attachBaseContext applies the new code.
            SetLanguage("ru");
        }
        else if(view == layout_es || view == img_es || view == txt_es){
            SetLanguage("es");
        }
        else if(view == layout_en || view == img_en || view == txt_en){
            SetLanguage("en");
        }
        else if(view == layout_fr || view == img_fr || view == txt_fr){
            SetLanguage("fr");
        }
        else if(view == layout_de || view == img_de || view == txt_de){
            SetLanguage("de");
        }
        else if(view == layout_hi || view == img_hi || view == txt_hi){
            SetLanguage("hi");
        }
        else if(view == layout_in || view == img_in || view == txt_in){
            SetLanguage("in");
        }
        else if(view == layout_ja || view == img_ja || view == txt_ja){
            SetLanguage("ja");
        }
        else if(view == layout_it || view == img_it || view == txt_it){
            SetLanguage("it");
        }
        else if(view == layout_pt || view == img_pt || view == txt_pt){
            SetLanguage("pt");
        }
        else if(view == layout_zh || view == img_zh || view == txt_zh){
            SetLanguage("zh");
        }



    }

    /**
     * Returns true only when an active network exists and reports that it is connected. With no
     * active network, getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * Persists the code, sets the process-wide AppConfig.LANGUAGE_CODE, and then redraws the
     * selector. Every container is reset to the accent color and every label to login_lang_color,
     * and after that the chosen entry alone gets the rounded blue background and accent text.
     */
    private void SetLanguage(String langCode){
        SetDefaultLanguage(langCode);
        // The static field is what attachBaseContext reads in each activity, so it must be set for
        // later screens to open in this language.
        AppConfig.LANGUAGE_CODE = langCode;

        layout_ru.setBackgroundColor (ContextCompat.getColor(this, R.color.colorAccent));
        layout_es.setBackgroundColor (ContextCompat.getColor(this, R.color.colorAccent));
        layout_en.setBackgroundColor (ContextCompat.getColor(this, R.color.colorAccent));
        layout_fr.setBackgroundColor (ContextCompat.getColor(this, R.color.colorAccent));
        layout_de.setBackgroundColor (ContextCompat.getColor(this, R.color.colorAccent));
        layout_hi.setBackgroundColor (ContextCompat.getColor(this, R.color.colorAccent));
        layout_in.setBackgroundColor (ContextCompat.getColor(this, R.color.colorAccent));
        layout_ja.setBackgroundColor (ContextCompat.getColor(this, R.color.colorAccent));
        layout_it.setBackgroundColor (ContextCompat.getColor(this, R.color.colorAccent));
        layout_pt.setBackgroundColor (ContextCompat.getColor(this, R.color.colorAccent));
        layout_zh.setBackgroundColor (ContextCompat.getColor(this, R.color.colorAccent));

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

        // A code that matches no case leaves every entry in the reset, unhighlighted state. For
        // example, "ja" highlights only layout_ja and txt_ja.
        switch (langCode) {
            case "ru":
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
     * Saves the code under LANG_CODE in the default shared preferences. commit writes
     * synchronously before returning.
     */
    private void SetDefaultLanguage(String langCode){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LANG_CODE", langCode);
        editor.commit();
    }

    /**
     * Eleven language entries, each made of a container, a flag image and a label, all looked up
     * in onCreate and all routed to onClick.
     */
    LinearLayout layout_zh, layout_es, layout_en, layout_fr, layout_de,layout_hi,layout_in,layout_ja,layout_it,layout_pt, layout_ru;
    ImageView img_zh, img_es, img_en, img_fr, img_de,img_hi,img_in,img_ja,img_it,img_pt, img_ru;
    TextView txt_zh, txt_es, txt_en, txt_fr, txt_de,txt_hi,txt_in,txt_ja,txt_it,txt_pt, txt_ru;

}
