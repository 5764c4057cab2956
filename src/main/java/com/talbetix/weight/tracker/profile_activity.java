/*
 * Shows the locally stored user profile in an editable form and sends edits to the server.
 * onCreate loads the user from RegistrationUtilDAO and fills the text fields, gender radios,
 * country spinner, birth date and profile picture. The p_* fields are shared state: onCreate, the
 * spinner listener, the date picker and the update click fill them, and the Volley request's
 * getParams and response handler read them later. A successful update writes name, gender and
 * country to default SharedPreferences and passes a rebuilt User to regdao.Register.
 */
package com.talbetix.weight.tracker;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talbetix.weight.tracker.adapters.CustomCountryAdapter;
import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.AppController;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;
import com.talbetix.weight.tracker.objects.Country;
import com.talbetix.weight.tracker.objects.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back image, the calendar button, and both the update button
 * and its surrounding layout.
 */
public class profile_activity extends AppCompatActivity implements View.OnClickListener{


    private static final String TAG = profile_activity.class.getSimpleName();
    EditText firstname, lastname, email, dob;
    RadioButton rbmale, rbfemale;
    RadioGroup rbggender;
    /**
     * These hold the values taken from the form; the request callbacks read them when they run
     * rather than copying them at click time.
     */
    String p_firstname, p_lastname, p_gender, p_country, p_email;
    /**
     * p_month is 1-based: the date picker handler adds 1 to its 0-based month, and onCreate copies
     * the stored month as is.
     */
    int p_month, p_day, p_year;
    AppUtilDAO appDAO;
    RegistrationUtilDAO regdao;
    /**
     * Replaced in onCreate by regdao.GetUser(); later code reads its email, hash and units from
     * that loaded instance.
     */
    User user = new User();
    ImageView imgback,imgicon;
    private ProgressDialog pDialog;
    TextView txtTitle;
    private Spinner spin_country;
    private CustomCountryAdapter spinnercountryAdapter;
    /**
     * Scratch reference for the country loop; each pass creates a new Country, so the list entries
     * are separate objects.
     */
    private Country c;
    private List<Country> countries = new ArrayList<>();
    private ImageButton imgbtnCalendar;
    private Button btnUpdate;
    RelativeLayout layoutbtnUpdate;
    CircleImageView imgProfile;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the configured language so every resource lookup in this
        // activity resolves in that locale.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);
        getSupportActionBar().hide();

        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.setting_profile));

        imgicon = (ImageView)findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.icon_profile);

        imgback = (ImageView)findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        appDAO = new AppUtilDAO(this);

        // Not cancelable, so the user cannot dismiss it while a request is pending; both Volley
        // listeners call hideDialog.
        pDialog = new ProgressDialog(this, R.style.WaitDialogStyle);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        regdao = new RegistrationUtilDAO(this);

        layoutbtnUpdate = (RelativeLayout)findViewById(R.id.layoutbtnUpdate);
        btnUpdate = (Button)findViewById(R.id.btnUpdate);

        layoutbtnUpdate.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);

        imgProfile = (CircleImageView)findViewById(R.id.imgProfile);

        firstname = (EditText)findViewById(R.id.etxtfisrtname);
        lastname = (EditText)findViewById(R.id.etxtlastname);
        email = (EditText)findViewById(R.id.etxtmail);
        dob = (EditText)findViewById(R.id.etxtdob);
        rbggender = (RadioGroup)findViewById(R.id.rbggender);
        rbmale = (RadioButton)findViewById(R.id.rbmale);
        rbfemale = (RadioButton)findViewById(R.id.rbfemale);

        imgbtnCalendar = (ImageButton)findViewById(R.id.imgbtnCalendar);
        imgbtnCalendar.setOnClickListener(this);

        // Email cannot be edited; the request sends the loaded user's email and hash, and only the
        // local User copy uses p_email.
        email.setEnabled(false);

        //region Country
        spin_country = (Spinner) findViewById(R.id.spin_country);
        // The adapter is bound to the still-empty list; notifyDataSetChanged below refreshes it
        // after the loop fills the list.
        spinnercountryAdapter = new CustomCountryAdapter(this, countries);
        spin_country.setAdapter(spinnercountryAdapter);

        // Walks countries_array by index and reads countries_flag_array at the same index, as the
        // listener does with en_countries_array, so the three arrays must match in length and
        // order.
        for (int i=0;i< this.getResources().getStringArray(R.array.countries_array).length ;i++) {
            c = new Country();
            // Turns the flag name into a drawable id by name lookup; getIdentifier returns 0 when
            // no drawable has that name.
            c.setFlag(this.getResources().getIdentifier(this.getResources().getStringArray(R.array.countries_flag_array)[i] , "drawable", this.getPackageName()));
            c.setName(this.getResources().getStringArray(R.array.countries_array)[i]);
            countries.add(c);
        }

        spinnercountryAdapter.notifyDataSetChanged();


        spin_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Store the English country name regardless of the displayed language
                p_country = getResources().getStringArray(R.array.en_countries_array)[i].toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        //endregion

        user = regdao.GetUser();

        email.setText(user.getEmail());
        firstname.setText(user.getFirstname());
        lastname.setText(user.getLastname());
        // Any stored gender other than exactly "Male" checks the female button.
        if (user.getGender().equals("Male")){
            rbmale.setChecked(true);
            rbfemale.setChecked(false);
        }else{
            rbmale.setChecked(false);
            rbfemale.setChecked(true);
        }

        if (!isNullOrEmpty(user.getCountry())) {
            // Finds the spinner position by locating the stored English name in
            // en_countries_array, matching the index the listener uses to set p_country.
            if (user.getCountry().length() != 0)  { spin_country.setSelection(Arrays.asList(getResources().getStringArray(R.array.en_countries_array)).indexOf(user.getCountry())); }
        }

        // Shows the stored date zero-padded, e.g. 1990, 3, 7 becomes "1990-03-07".
        dob.setText(FormatDate(user.getYear(),user.getMonth(),user.getDay()));

        // Seeding from the stored date means an update made without opening the picker resends the
        // existing birth date.
        p_year = user.getYear();
        p_month = user.getMonth();
        p_day = user.getDay();

        // Loads the URI saved under PROFILE_PIC; disk caching is off so a new image stored at the
        // same URI is fetched again, with a placeholder until it loads.
        Glide.with(this)
                .load(Uri.parse(GetProfilePic()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.profile)
                .into(imgProfile);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the stored references.
        if (view == imgback){
            profile_activity.this.finish();
        }else if (view == imgbtnCalendar) {
            ShowDatePickerDialog();
        }else if (view == btnUpdate || view == layoutbtnUpdate) {
            // Every check runs even after one fails, so each empty field shows its own error;
            // focus ends on the last failing field checked.
            boolean bok = true;

            if (firstname.getText().toString().length() == 0) {
                firstname.requestFocus();
                firstname.setError(getResources().getString(R.string.reg_empty));
                bok = false;
            } else{
                p_firstname = firstname.getText().toString();
            }

            if (lastname.getText().toString().length() == 0) {
                lastname.requestFocus();
                lastname.setError(getResources().getString(R.string.reg_empty));
                bok = false;
            } else{
                p_lastname = lastname.getText().toString();
            }

            if (email.getText().toString().length() == 0) {
                email.requestFocus();
                email.setError(getResources().getString(R.string.reg_empty));
                bok = false;
            } else{
                p_email = email.getText().toString();
            }

            // Gender comes only from the female radio: if it is unchecked the value sent is
            // "Male".
            if (rbfemale.isChecked()){
                p_gender = "Female";
            } else{
                p_gender = "Male";
            }

            // The error is put on the TextView inside the spinner's selected row, which this cast
            // expects to be a LinearLayout holding textCountry.
            if (p_country == null || p_country.isEmpty()) {
                spin_country.requestFocus();
                ((TextView)((LinearLayout)spin_country.getSelectedView()).findViewById(R.id.textCountry)).setError( getResources().getString(R.string.country_title) );
                bok = false;
            }

            // Only emptiness is checked here; the values sent are p_year, p_month and p_day, not
            // this text.
            if (dob.getText().toString().length() == 0) {
                dob.requestFocus();
                dob.setError(getResources().getString(R.string.reg_empty));
                bok = false;
            }

            if (bok) {
                // When offline, a toast is shown and no request is made.
                if (isNetworkAvailable()) {
                    DoRegister();
                } else {
                    ShowToast(getResources().getString(R.string.check_connection),R.drawable.nowifi);
                }
            }
        }
    }

    /**
     * Posts the profile edit with tag UPDATE_PROFILE; the wait dialog is shown before queueing and
     * hidden by whichever listener runs.
     */
    private void DoRegister(){
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when "success" is missing or not boolean,
                    // which the catch below reports.
                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        // Stores first name, gender and country in default preferences; commit
                        // writes synchronously.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(profile_activity.this.getApplicationContext()).edit();
                        editor.putString("name_preference", p_firstname);
                        editor.putString("gender_preference", p_gender);
                        editor.putString("REG_COUNTRY", p_country);
                        editor.commit();

                        ShowToast(getResources().getString(R.string.updated_successfully),R.drawable.profile_black);
                        // The local name shadows the field, so the field is qualified to keep
                        // weight unit, height unit and hash from the loaded user.
                        User user = new User(p_firstname, p_lastname,p_gender,p_country,p_year,p_month,p_day,profile_activity.this.user.getwUnit(), profile_activity.this.user.gethUnit(), p_email,profile_activity.this.user.getHash());
                        regdao.Register(user);
                    } else {
                        // On failure the server's "info" text is shown as the message.
                        String error_msg = jObj.getString("info");
                        ShowToast(error_msg,R.drawable.error_black);
                    }
                } catch (JSONException e) {
                    // A malformed response shows the parser's message.
                    ShowToast(e.getMessage(),R.drawable.error_black);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP errors hide the dialog and show one generic message.
                hideDialog();
                ShowToast(getResources().getString(R.string.error_occured),R.drawable.error_black);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "UPDATE_PROFILE");
                params.put("email", user.getEmail());
                params.put("hash", user.getHash());
                params.put("firstname", p_firstname);
                params.put("lastname", p_lastname);
                params.put("country", p_country);
                params.put("gender", p_gender);
                // Birth month is sent 1-based, matching how p_month is stored.
                params.put("birthyear", String.valueOf(p_year));
                params.put("birthmonth", String.valueOf(p_month));
                params.put("birthday", String.valueOf(p_day));

                Calendar c = new GregorianCalendar();
                c.setTime(new Date());
                params.put("year", String.valueOf(c.get(Calendar.YEAR)));
                // Calendar.MONTH is 0-based, so March gives 2 and is sent as 3.
                params.put("month", String.valueOf(c.get(Calendar.MONTH) + 1));
                params.put("day", String.valueOf(c.get(Calendar.DAY_OF_MONTH)));

                return params;
            }

        };

        // Each attempt waits 8000 ms, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the app-wide request queue under the tag "registration".
        AppController.getInstance().addToRequestQueue(strReq, "registration");
    }

    /**
     * Builds a toast from a custom layout with an icon and text; the layout is inflated with no
     * parent because the toast hosts it.
     */
    private void ShowToast(String strMessage , int resource) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view, null);
        Toast t = new Toast(getBaseContext());

        TextView txtToastText = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView imgToastImage = (ImageView) layout.findViewById(R.id.imgToastImage);
        imgToastImage.setImageResource(resource);
        txtToastText.setText(strMessage);
        t.setView(layout);
        t.setDuration(Toast.LENGTH_SHORT);
        t.show();
    }
    private void showDialog() {
        // Guarded so a second call while the dialog is already shown does nothing.
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        // Guarded so dismiss runs only when the dialog is showing.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so both checks are
        // needed.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /*region DatePicker*/
    private void ShowDatePickerDialog (){
        // The dialog opens on today's date; the same calendar is then moved back to compute the
        // upper bound.
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePicker = new DatePickerDialog(profile_activity.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int p_year, int p_month, int p_day) {
                        dob.setText(FormatDate(p_year,p_month + 1,p_day));
                        profile_activity.this.p_year = p_year;
                        profile_activity.this.p_month = p_month + 1;
                        profile_activity.this.p_day = p_day;
                    }
                }, yy, mm, dd);
        // Latest selectable birth date is 12 years before today
        calendar.set(yy - 12, mm, dd);
        // For example, opening on the 10th of May gives a latest choice of the 10th of May twelve
        // years earlier.
        long maxdate = calendar.getTimeInMillis();
        datePicker.getDatePicker().setMaxDate(maxdate);
        datePicker.show();
    }
    private String FormatDate(int year, int month, int day) {
        // Joins the parts with hyphens, each padded to at least two digits.
        return FormatNumber(year) + "-" + FormatNumber(month) + "-" + FormatNumber(day);
    }
    private String FormatNumber(int number){
        // Pads to a minimum of two digits: 7 gives "07", 12 gives "12", and a four-digit year is
        // unchanged.
        return String.format("%02d", number);
    }
    /*endregion*/

    public String GetProfilePic (){
        // Returns an empty string when no PROFILE_PIC value has been saved.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(profile_activity.this.getApplicationContext());
        return preferences.getString("PROFILE_PIC", "");
    }


    private boolean isNullOrEmpty(String str) {
        // Treats null and a zero-length string alike, so callers can test the stored country
        // without a separate null check.
        if(str == null || str.isEmpty())
            return true;
        return false;
    }


}
