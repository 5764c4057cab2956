/*
 * Runs a sign-up screen that takes name and email from a Google sign-in account passed in the
 * launching intent, collects country, birth date, gender, height and weight, and posts them to the
 * registration endpoint with Volley. onClick checks the fields and, when a network is up, calls
 * DoRegister. On a successful reply it saves the profile to shared preferences and a local
 * database and opens secured_activity. The p_* fields, hUnit, wUnit and firebase_token are shared
 * state: listeners and onClick fill them, and the request and its reply read them. At start it
 * also requests the ad list and a Firebase token in the background and may download an ad image on
 * a worker thread.
 */
package com.talbetix.weight.tracker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class registration_activity extends AppCompatActivity implements View.OnClickListener {
	private static final String TAG = registration_activity.class.getSimpleName();
    public static final String GOOGLE_ACCOUNT = "google_account";

	private ProgressDialog pDialog;
	/**
	 * Filled from the background instance-ID callback; the registration request sends whatever
	 * value it holds when the request body is built.
	 */
	String firebase_token = "";

    EditText firstname;
    EditText lastname;
    EditText email;
    RadioButton rbfemale;
    RadioButton rbmale;
    EditText dob;
    RadioGroup rbggender;
    private ImageButton imgbtnCalendar;
    /**
     * Holds the English country name for the selected spinner row, not the localized text the user
     * sees; it stays null until a selection event fires.
     */
    String p_country;
    private Spinner spin_country;

	RelativeLayout layoutbtnRegister;
	RelativeLayout layoutbtnCm;
	RelativeLayout layoutbtnFt;
	RelativeLayout layoutbtnKg;
	RelativeLayout layoutbtnLbs;
	private Button btnRegister;
	private Button btnCm;
	private Button btnFt;
	private Button btnKg;
	private Button btnLbs;

	SeekBar seekbarHeight;
	SeekBar seekbarWeight;
	private Button etxtHeight;
	private Button etxtWeight;

	/**
	 * Height unit: 0 means centimetres and 1 means feet and inches. FormatHeight, GetHeight,
	 * GetHeightCm and GetHeightInches all branch on it, so it must match the unit p_height was
	 * read in.
	 */
	int hUnit;
	/**
	 * Weight unit: 0 means kilograms and 1 means pounds, read the same way by the weight helpers.
	 */
	int wUnit;
	/**
	 * Birth date from the picker; p_month is stored 1-based, January being 1.
	 */
	int p_day;
	int p_month;
	int p_year;
	/**
	 * Height and weight are stored in the currently selected unit, not converted; the request
	 * converts them to both units.
	 */
	int p_height;
	int p_weight;
	String p_firstname;
	String p_lastname;
	String p_email;
	String p_gender;

	AppUtilDAO appDAO;
	RegistrationUtilDAO regdao;
	Dialog noConnection;
	private Country c;
	/**
	 * Backing list for the country spinner adapter; onCreate fills it after the adapter is
	 * attached and then notifies the adapter.
	 */
	private List<Country> countries=new ArrayList<Country>();
	private CustomCountryAdapter spinnercountryAdapter;

	/**
	 * Wraps the base context with the locale for AppConfig.LANGUAGE_CODE before the activity loads
	 * resources, so strings and arrays such as the country names come in that language.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_layout);
		getSupportActionBar().hide();

		appDAO = new AppUtilDAO(this);
		// Both calls are asynchronous. The ad list and the Firebase token can arrive after the
		// user submits, so firebase_token may still be empty when registration is sent.
		GetAdvertisement();
		GetFirebaseId();
		// The wait dialog cannot be cancelled by the user; only hideDialog, called from both
		// Volley callbacks, removes it.
		pDialog = new ProgressDialog(this, R.style.WaitDialogStyle);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);
		regdao = new RegistrationUtilDAO(this);
		layoutbtnRegister = (RelativeLayout) findViewById(R.id.layoutbtnRegister);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		layoutbtnRegister.setOnClickListener(this);
		btnRegister.setOnClickListener(this);

		firstname = (EditText)findViewById(R.id.etxtfisrtname);
		lastname = (EditText)findViewById(R.id.etxtlastname);
		email = (EditText)findViewById(R.id.etxtmail);
		dob = (EditText)findViewById(R.id.etxtdob);
		rbggender = (RadioGroup)findViewById(R.id.rbggender);
		rbmale = (RadioButton)findViewById(R.id.rbmale);
		rbfemale = (RadioButton)findViewById(R.id.rbfemale);
		imgbtnCalendar = (ImageButton) findViewById(R.id.imgbtnCalendar);

		imgbtnCalendar.setOnClickListener(this);
		// Email cannot be edited; it always comes from the Google account set at the end of
		// onCreate.
		email.setEnabled(false);

		spin_country= (Spinner) findViewById(R.id.spin_country);

		spinnercountryAdapter = new CustomCountryAdapter(this, countries);
		spin_country.setAdapter(spinnercountryAdapter);

		// Builds one Country per entry of countries_array, pairing it with the drawable named at
		// the same index in countries_flag_array, so both arrays need the same length and order.
		for (int i = 0; i < getResources().getStringArray(R.array.countries_array).length; i++) {
			c = new Country();
			// getIdentifier returns 0 when no drawable has that name, so a missing flag gives a
			// Country with flag 0.
			c.setFlag(getResources().getIdentifier(getResources().getStringArray(R.array.countries_flag_array)[i], "drawable", getPackageName()));
			c.setName(getResources().getStringArray(R.array.countries_array)[i]);
			countries.add(c);
		}
		spinnercountryAdapter.notifyDataSetChanged();

		spin_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Uses the same position in en_countries_array as in the displayed list, so the
				// English and localized arrays must line up entry for entry.
				p_country =  getResources().getStringArray(R.array.en_countries_array)[i];
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		layoutbtnCm = (RelativeLayout) findViewById(R.id.layoutbtnCm);
		btnCm = (Button) findViewById(R.id.btnCm);
		layoutbtnCm.setOnClickListener(this);
		btnCm.setOnClickListener(this);

		layoutbtnFt = (RelativeLayout) findViewById(R.id.layoutbtnFt);
		btnFt = (Button) findViewById(R.id.btnFt);
		layoutbtnFt.setOnClickListener(this);
		btnFt.setOnClickListener(this);

		layoutbtnKg = (RelativeLayout) findViewById(R.id.layoutbtnKg);
		btnKg = (Button) findViewById(R.id.btnKg);
		layoutbtnKg.setOnClickListener(this);
		btnKg.setOnClickListener(this);

		layoutbtnLbs = (RelativeLayout) findViewById(R.id.layoutbtnLbs);
		btnLbs = (Button) findViewById(R.id.btnLbs);
		layoutbtnLbs.setOnClickListener(this);
		btnLbs.setOnClickListener(this);

		seekbarHeight = (SeekBar) findViewById(R.id.seekbarHeight);
        seekbarWeight = (SeekBar)findViewById(R.id.seekbarWeight);
        etxtWeight = (Button)findViewById(R.id.etxtWeight);
        etxtHeight = (Button)findViewById(R.id.etxtHeight);
        
        seekbarHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers the last progress so onStopTrackingTouch can redraw the label and
            // recompute p_height from it.
            int progressChangedValue = 0;
 
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	progressChangedValue = progress;
            	if(hUnit==0)
            		etxtHeight.setText(FormatHeight(progressChangedValue));
            	else if(hUnit==1)
            		etxtHeight.setText(FormatHeight(progressChangedValue));
            	// Gives 90 to 270 in centimetre mode or 36 to 108 inches in feet mode, matching
            	// the slider maximums set by ChangeToCm and ChangeToFt.
            	p_height = GetHeight(progressChangedValue);
            }
 
            public void onStartTrackingTouch(SeekBar seekBar) {           
            }
 
            public void onStopTrackingTouch(SeekBar seekBar) {
            	if(hUnit==0)
            		etxtHeight.setText(FormatHeight(progressChangedValue));
            	else if(hUnit==1)
            		etxtHeight.setText(FormatHeight(progressChangedValue));
            	p_height = GetHeight(progressChangedValue);              	            
            }
        });

        seekbarWeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChangedValue = 0;
 
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	progressChangedValue = progress;
            	if(wUnit==0)
            		etxtWeight.setText(FormatWeight(progressChangedValue));
            	else if(wUnit==1)
            	{
            		p_weight = 0;
            		etxtWeight.setText(FormatWeight(progressChangedValue));
            	}
            		
            	// The weight in the current unit: 10 to 200 kg or 22 to 241 lbs.
            	p_weight = GetWeight(progressChangedValue);
            }
 
            public void onStartTrackingTouch(SeekBar seekBar) {           
            }
 
            public void onStopTrackingTouch(SeekBar seekBar) {
            	if(wUnit==0)
            		etxtWeight.setText(FormatWeight(progressChangedValue));
            	else if(wUnit==1)
            		etxtWeight.setText(FormatWeight(progressChangedValue));
            	p_weight = GetWeight(progressChangedValue);              	            
            }
        });
        
        // Sets the default units of kilograms and centimetres. Both methods touch the buttons and
        // seek bars, so they must run after those views are found above.
        ChangeToKg();
        ChangeToCm();

		// The launching intent must carry a GoogleSignInAccount under GOOGLE_ACCOUNT; if it is
		// missing, the calls on account below throw a NullPointerException.
		GoogleSignInAccount account = getIntent().getParcelableExtra(GOOGLE_ACCOUNT);
		Uri personPhotoUrl = account.getPhotoUrl();

		// The photo URL is optional on a Google account, so it is stored only when present.
		if(personPhotoUrl != null)
			SetProfilePic(personPhotoUrl.toString());

		firstname.setText(account.getGivenName());
		lastname.setText(account.getFamilyName());
		email.setText(account.getEmail());
	}

	/**
	 * Saves the photo URL under PROFILE_PIC in the default shared preferences; commit writes
	 * synchronously on the calling thread.
	 */
	private void SetProfilePic(String url){
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		settings.putString("PROFILE_PIC",url);
		settings.commit();
	}
	
    @Override
	public void onClick(View v) {
		// Validation runs every check without stopping at the first failure, so all empty fields
		// get an error mark. Each failure calls requestFocus, so the last failing field ends up
		// focused, and flg blocks the request if any check failed.
		if(v==btnRegister || v==layoutbtnRegister)
		{
			boolean flg=false;
			if(firstname.getText().toString().length()==0)
			{
				firstname.requestFocus();
				firstname.setError(getResources().getString(R.string.reg_empty));
				flg=true;
			}else{
				p_firstname = firstname.getText().toString();
			}
			if(lastname.getText().toString().length()==0)
			{
				lastname.requestFocus();
				lastname.setError(getResources().getString(R.string.reg_empty));
				flg=true;
			}else{
				p_lastname = lastname.getText().toString();
			}
			if(email.getText().toString().length()==0)
			{
				email.requestFocus();
				email.setError(getResources().getString(R.string.reg_empty));
				flg=true;
			}
			else{
				p_email = email.getText().toString();
			}
			// Gender has no empty state: anything other than the female button, including nothing
			// checked, is sent as Male.
			if(rbfemale.isChecked()){
				p_gender = "Female";	
			}
			else{
				p_gender = "Male";		
			}

			// Stays null only while no selection event has fired, since onItemSelected always
			// stores the English name.
			if(p_country == null || p_country.isEmpty()){
				spin_country.requestFocus();
				// Casts the selected row to LinearLayout and looks for textCountry in it, which
				// depends on the adapter's row layout having that root and child.
				TextView errorText = (TextView)((LinearLayout)spin_country.getSelectedView()).findViewById(R.id.textCountry);
				errorText.setError(getResources().getString(R.string.country_title));
				flg=true;
			}

			// Only the text of the date field is checked; the date values sent come from p_year,
			// p_month and p_day, which are set only by the date picker.
			if(dob.getText().toString().length()==0)
			{
				dob.requestFocus();
				dob.setError(getResources().getString(R.string.reg_empty));
				flg=true;
			}
			
			// The request goes out only when all fields passed and a network is connected;
			// otherwise a dialog offers the wireless settings.
			if(!flg)
			{
				if(isNetworkAvailable())
				{
					DoRegister();
				}else{
					showNoConnectionDialog();
				}				
			}			
		}else if(v==imgbtnCalendar)
		{
			ShowDatePickerDialog();
		}else if(v==layoutbtnCm || v==btnCm){
			ChangeToCm();
		}else if(v==layoutbtnFt || v==btnFt){
			ChangeToFt();
		}else if(v==layoutbtnKg || v==btnKg){
			ChangeToKg();
		}else if(v==layoutbtnLbs || v==btnLbs){
			ChangeToLbs();
		}
	}
	
	private void ChangeToCm(){
		layoutbtnCm.setBackgroundResource(R.drawable.middle_rounded_enable);
		layoutbtnFt.setBackgroundResource(R.drawable.right_rounded_disable);
		btnCm.setBackgroundColor(ContextCompat.getColor(this, R.color.active_backcolor));
		btnFt.setBackgroundColor(ContextCompat.getColor(this, R.color.deactive_backcolor));
		btnCm.setTextColor(ContextCompat.getColor(this, R.color.active_fontcolor));
		btnFt.setTextColor(ContextCompat.getColor(this, R.color.deactive_fontcolor));
		hUnit = 0;
		// The slider spans 0 to 180, mapped by GetHeight to 90 to 270 cm. Resetting progress to 0
		// from a nonzero value fires onProgressChanged, which recomputes p_height in the new unit.
		seekbarHeight.setMax(180);
		seekbarHeight.setProgress(0);
	}
	
	private void ChangeToFt(){
		layoutbtnCm.setBackgroundResource(R.drawable.middle_rounded_disable);
		layoutbtnFt.setBackgroundResource(R.drawable.right_rounded_enable);
		btnCm.setBackgroundColor(ContextCompat.getColor(this, R.color.deactive_backcolor));
		btnFt.setBackgroundColor(ContextCompat.getColor(this, R.color.active_backcolor));
		btnCm.setTextColor(ContextCompat.getColor(this, R.color.deactive_fontcolor));
		btnFt.setTextColor(ContextCompat.getColor(this, R.color.active_fontcolor));
		hUnit = 1;
		// The slider spans 0 to 72, mapped to 36 to 108 inches, which is 3' 0" to 9' 0".
		seekbarHeight.setMax(72);
		seekbarHeight.setProgress(0);
	}
	
	private void ChangeToKg(){
		layoutbtnKg.setBackgroundResource(R.drawable.middle_rounded_enable);
		layoutbtnLbs.setBackgroundResource(R.drawable.right_rounded_disable);
		btnKg.setBackgroundColor(ContextCompat.getColor(this, R.color.active_backcolor));
		btnLbs.setBackgroundColor(ContextCompat.getColor(this, R.color.deactive_backcolor));
		btnKg.setTextColor(ContextCompat.getColor(this, R.color.active_fontcolor));
		btnLbs.setTextColor(ContextCompat.getColor(this, R.color.deactive_fontcolor));
		wUnit = 0;
		// The slider spans 0 to 190, giving 10 to 200 kg.
		seekbarWeight.setMax(190);
		seekbarWeight.setProgress(0);
	}
	
	private void ChangeToLbs(){
		layoutbtnKg.setBackgroundResource(R.drawable.middle_rounded_disable);
		layoutbtnLbs.setBackgroundResource(R.drawable.right_rounded_enable);
		btnKg.setBackgroundColor(ContextCompat.getColor(this, R.color.deactive_backcolor));
		btnLbs.setBackgroundColor(ContextCompat.getColor(this, R.color.active_backcolor));
		btnKg.setTextColor(ContextCompat.getColor(this, R.color.deactive_fontcolor));
		btnLbs.setTextColor(ContextCompat.getColor(this, R.color.active_fontcolor));
		wUnit = 1;
		// The slider spans 0 to 219, giving 22 to 241 lbs.
		seekbarWeight.setMax(219);
		seekbarWeight.setProgress(0);
	}
	
	private void ShowDatePickerDialog() {
		//Get the current year, month and day
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
		        new DatePickerDialog.OnDateSetListener() {
					@Override
		            public void onDateSet(DatePicker view, int year,
		                                  int monthOfYear, int dayOfMonth) {
		                // DatePicker months are 0-based, so 1 is added before formatting and
		                // storing; 7 March 2001 arrives as month 2 and is shown as 2001-03-07.
		                dob.setText(FormatDate(year, (monthOfYear + 1), dayOfMonth));
		                p_year = year;
		                p_month = monthOfYear + 1;
		                p_day = dayOfMonth;
		            }
		        }, mYear, mMonth, mDay);
		
		// Runs after the dialog was built with today's date, so only the picker's limit changes:
		// the latest allowed birth date is exactly 12 years before today.
		c.set(mYear - 12, mMonth, mDay);
		datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
		datePickerDialog.show();
	}
	
	private String FormatDate(int year, int month, int day)
	{
		// Each part is zero-padded to at least two digits, so year 2001, month 3, day 7 gives
		// "2001-03-07".
		return FormatNumber(year) + "-" + FormatNumber(month) + "-" + FormatNumber(day);
	}

    private String FormatNumber(int num) 
    {
        return String.format("%02d", num);
    }
    
    // Seekbar progress starts at 90 cm or 36 inches
    private String FormatHeight(int progress)
    {
    	String result = "";
        // In centimetres the label is the number alone, so progress 80 shows "170".
        if(hUnit==0)
        {
        	result = String.valueOf((progress + 90)); 
        }
        else if(hUnit==1)
        {
        	// Converts total inches to feet and inches: progress 30 gives 66 inches, shown as 5'
        	// 6".
        	int inc = progress + 36;
        	result = String.valueOf((inc/12) + "' " + (inc%12) + "\"");
        }
        
        return result;
    }
    
    /**
     * Shows the same offsets as GetWeight: progress 60 reads "70" in kg mode or "82" in lbs mode.
     */
    private String FormatWeight(int progress)
    {
    	String result = "";
        if(wUnit==0)
        	result = String.valueOf((progress + 10));
        else if(wUnit==1)
        	result = String.valueOf((progress + 22));         	
        
        return result;
    }
    
    /**
     * Base offsets 10 kg and 22 lbs are the lowest weights the slider can express; a unit other
     * than 0 or 1 gives 0.
     */
    private int GetWeight(int progress)
    {
        int result = 0;
        if(wUnit==0)
        	result = progress + 10;
        else if(wUnit==1)
        	result = progress + 22;         	
        
        return  result;
    }
    
    /**
     * Base offsets 90 cm and 36 inches are the lowest heights the slider can express.
     */
    private int GetHeight(int progress)
    {
        int result = 0;
        if(hUnit==0)
        	result = progress + 90; 
        else if(hUnit==1)
        	result = progress + 36;
        
        return result;
    }

	/**
	 * Returns centimetres for a height in the current unit. In feet mode 66 inches times 2.54 is
	 * 167.64, which rounds to 168.
	 */
	private int GetHeightCm(int hgt)
	{
		int result = 0;
        if(hUnit == 0)
        	result = hgt; 
        else if(hUnit == 1)
        	result = (int) Math.round(getDoublevalue(String.valueOf((hgt * 2.54))));
        
        return result;
	}

	/**
	 * Returns inches for a height in the current unit. In centimetre mode 170 / 2.54 is 66.93,
	 * which rounds to 67.
	 */
	private int GetHeightInches(int hgt){
		int result = 0;
		if(hUnit == 0)
			result = (int)Math.round(getDoublevalue(String.valueOf((hgt / 2.54))));
		else if(hUnit == 1)
			result = hgt;

		return  result;
	}

    /**
     * In pounds mode, 150 lbs times 0.453592 is 68.0388; GetRoundedFloatValue makes it 68.0 and
     * the int cast drops any decimal, so the result is 68.0.
     */
    private float GetWeightKg(int wgt)
    {
        float result = 0;
        if(wUnit == 0)
        	result = wgt;
        else if(wUnit == 1)
			result = (int)GetRoundedFloatValue(wgt * (float)0.453592);

        return result;
    }

	/**
	 * In kilogram mode, 70 / 0.453592 is 154.32; rounding gives 154.3 and the int cast leaves
	 * 154.0.
	 */
	private float GetWeightLbs(int wgt)
	{
		float result = 0;
		if(wUnit == 0)
			result = (int)GetRoundedFloatValue(wgt / (float)0.453592);
		else if(wUnit == 1)
			result = wgt;

		return result;
	}
	
	/**
	 * Parses a decimal string, retrying once with commas replaced by dots; if that also fails, the
	 * NumberFormatException reaches the caller.
	 */
	private double getDoublevalue(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            value = String.valueOf(value).replace(",", ".");
            return Double.parseDouble(value);
        }
    }

    /**
     * Requests the instance-ID token asynchronously; the listener runs later and only writes
     * firebase_token when the task succeeded.
     */
    private void GetFirebaseId()
	{
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(Task<InstanceIdResult> task) {
				// On failure firebase_token keeps its previous value, which is empty unless an
				// earlier call succeeded.
				if (!task.isSuccessful()) {
					return;
				}
						// Get new Instance ID token
						firebase_token = task.getResult().getToken();
					}
				});
	}
    
    /**
     * Shows the blocking wait dialog and queues a POST; the dialog is hidden in both the response
     * and the error callback.
     */
    private void DoRegister(){
    	pDialog.setMessage(getResources().getString(R.string.please_wait));
		showDialog();
		
		// The success path expects JSON with a boolean success. On true it reads hash; on false it
		// reads info as the message to show.
		StringRequest reglistRequest = new StringRequest(Request.Method.POST, AppConfig.URL_REGISTRATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) 
                    {
                        Log.d(TAG, "Registration response received");
		            	hideDialog();
		            	try {
		                    JSONObject jObj = new JSONObject(response);
		                    boolean success = jObj.getBoolean("success");
		                    if (success) 
		                    {
		                    	// The server's hash goes to local storage and to secured_activity
		                    	// together with the email.
		                    	String hash = jObj.getString("hash");
		                    	
		                    	// Name, gender and country are stored in shared preferences before
		                    	// the local database record is written.
		                    	SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
								settings.putString("name_preference",p_firstname);
								settings.putString("gender_preference",p_gender);
								settings.putString("REG_COUNTRY", p_country);
								settings.commit();

		                    	ShowToast(getResources().getString(R.string.registered_successfully), R.drawable.profile_black);
		                    	// The User record carries the unit choices but not the height or
		                    	// weight values; those go to the server only.
		                    	User user = new User(
		                    			p_firstname,
		                    			p_lastname,
		                    			p_gender,
										p_country,
		                    			p_year,
		                    			p_month,
		                    			p_day,
		                    			wUnit,
		                    			hUnit,
		                    			p_email,
		                    			hash);
		                    	
		                    	regdao.Register(user);
		                    	Intent myIntent = new Intent(getApplicationContext(), secured_activity.class);
		                    	myIntent.putExtra("EMAIL", p_email);
		                    	myIntent.putExtra("HASH", hash);
		                    	myIntent.putExtra("CONNECT", Boolean.TRUE);
		                        startActivity(myIntent);
		                        // Finishing removes the registration screen, so Back from
		                        // secured_activity does not return here.
		                        finish();
		                    }
		                    else
		                    {
		                    	String errorMsg = jObj.getString("info");
		                    	ShowToast(errorMsg, R.drawable.error_black);
		                    }
		             } catch (JSONException e) {
		            	 // A reply that is not valid JSON, or lacks success, hash or info, ends
		            	 // here and only shows the parser message.
		            	 ShowToast(e.getMessage(), R.drawable.error_black);
		             }
                    }
                }, new Response.ErrorListener() 
                {
                    @Override
                    public void onErrorResponse(VolleyError error) 
                    {
                    	// A network or HTTP failure only closes the wait dialog; no message is
                    	// shown, and the user can press Register again.
                    	hideDialog();
                    }
                }) 
        {
            // Volley calls getParams when it builds the request body, so the fields, including
            // firebase_token, are read then rather than when DoRegister ran.
            @Override
            protected Map<String, String> getParams() 
            {
            	Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "REGISTER");
                params.put("device", getDeviceName());
                params.put("version", android.os.Build.VERSION.RELEASE);
                params.put("firstname", p_firstname);
                params.put("lastname", p_lastname);
                params.put("email", p_email);
				params.put("country", p_country);
                params.put("gender", p_gender);
                params.put("birthyear", String.valueOf(p_year));
                params.put("birthmonth", String.valueOf(p_month));
                params.put("birthday", String.valueOf(p_day));
                
                // Sends today's date with a 1-based month, matching the convention of the birth
                // month.
                Calendar c = new GregorianCalendar();
				c.setTime(new Date());
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				
				params.put("year", String.valueOf(year));
                params.put("month", String.valueOf(month));
                params.put("day", String.valueOf(day));

                // Both height units are derived from the single p_height: in feet mode with
                // p_height 66, heightCm is 168 and heightInch is 66.
                params.put("heightCm", String.valueOf(GetHeightCm(p_height)));
                params.put("heightInch", String.valueOf(GetHeightInches(p_height)));
				// Weights are floats, so the strings carry one decimal, for example "68.0".
				params.put("weightKg", String.valueOf(GetWeightKg(p_weight)));
				params.put("weightLbs", String.valueOf(GetWeightLbs(p_weight)));
                params.put("referrer", AppConfig.REFERRER);
                params.put("firebase_token", firebase_token);
                return params;
            }
        }; 
        // 8 seconds per attempt, with Volley's default retry count and backoff multiplier.
        reglistRequest.setRetryPolicy(new DefaultRetryPolicy
    	    (
    	        8000,
    	        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
    	        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    	 ));
        AppController.getInstance().addToRequestQueue(reglistRequest, "registration");
    }
    
    /**
     * The isShowing checks make repeated show or hide calls harmless.
     */
    private void showDialog() {
        if (!pDialog.isShowing()) pDialog.show();
    }
 
    private void hideDialog() 
    {
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    /**
     * A model already starting with the manufacturer name (a case-sensitive check) is used alone.
     * Otherwise the manufacturer is prefixed: manufacturer "acme" and model "Phone 5" give "Acme
     * Phone 5".
     */
    public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Uppercases the first letter of each space-separated word: "my phone" becomes "My Phone".
	 * Null or empty input is returned unchanged.
	 */
	private static String capitalize(String str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		char[] arr = str.toCharArray();
		boolean capitalizeNext = true;
		StringBuilder phrase = new StringBuilder();
		for (char c : arr) {
			// Non-letters such as digits keep the flag set, so in "2nd ed" the n is uppercased,
			// giving "2Nd Ed".
			if (capitalizeNext && Character.isLetter(c)) {
				phrase.append(Character.toUpperCase(c));
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase.append(c);
		}

		return phrase.toString();
	}
	
	/**
	 * True only when there is an active network and it reports connected; it does not prove the
	 * server is reachable.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Builds a new non-cancellable dialog on each call and stores it in noConnection, which the
	 * cancel handlers dismiss.
	 */
	public void showNoConnectionDialog()
	{
		noConnection = new Dialog(this, R.style.FullHeightDialog);
		noConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noConnection.setCancelable(false);
		noConnection.setCanceledOnTouchOutside(false);
		noConnection.setContentView(R.layout.dialog_no_internet);
		Button cancel = (Button) noConnection.findViewById(R.id.btnCancel);
    	Button ok = (Button) noConnection.findViewById(R.id.btnOK);    	
    	RelativeLayout layoutcancel = (RelativeLayout)noConnection.findViewById(R.id.layoutbtnCancel);
    	RelativeLayout layoutok = (RelativeLayout)noConnection.findViewById(R.id.layoutbtnOK);
		cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				noConnection.dismiss();
			}
		});
		
		// The OK button and its surrounding layout both open wireless settings without dismissing
		// the dialog, so it is still shown when the user returns.
		ok.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ShowDataIntent();
			}
		});
		
		layoutcancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				noConnection.dismiss();
			}
		});
		
		layoutok.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ShowDataIntent();
			}
		});
		
		noConnection.show();		
	}
	
	public void ShowDataIntent()
	{
		startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
	
	/**
	 * Shows a short toast with a custom layout holding the given message text and icon resource.
	 */
	private void ShowToast(String message, int resId)
	{
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.custom_toast_view, null);
		Toast toast = new Toast(getBaseContext());
		TextView tv = (TextView)view.findViewById(R.id.txtToastText);
		ImageView toastImage = (ImageView)view.findViewById(R.id.imgToastImage);
		toastImage.setImageResource(resId);
		tv.setText(message);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Posts the GET_ADVERTISEMENTS tag to the same URL as registration. The reply refreshes the
	 * local ad table, and an image download starts when any ad has an image URL.
	 */
	private void GetAdvertisement()
	{
		StringRequest updatelistRequest = new StringRequest(Request.Method.POST, AppConfig.URL_REGISTRATION,
                new Response.Listener<String>() 
                {
                    @Override
                    public void onResponse(String response) 
                    {
                        Log.d(TAG, "Response: " + response.toString());

		            	try {
		                    JSONObject jObj = new JSONObject(response);
		                    boolean success = jObj.getBoolean("success");
		                    if (success)
		                    {
		                    	JSONArray jArray = jObj.getJSONArray("adzLst");
		                    	
		                    	boolean downloadImage = false;
		                    	// All stored ads are cleared first, so the table afterwards holds
		                    	// only entries from this reply that have an image URL.
		                    	appDAO.RemoveAllADz();
		            			for (int i = 0; i < jArray.length(); i++) 
								{
									try 
									{
										JSONObject object = jArray.getJSONObject(i);
										int page_id = object.getInt("page_id");
										String lang_code = object.getString("lang_code");
										String imageurl = object.getString("imageurl");
										String nav_url = object.getString("navurl");
										String action_type = object.getString("action_type");
										// An entry with "NA" or an empty image URL is removed
										// rather than stored; an entry missing any field throws
										// and is skipped by the inner catch.
										if(!imageurl.equals("NA") && imageurl.length()!=0)
										{
										    appDAO.UpdateAD(lang_code, page_id, nav_url, imageurl, action_type);
										    downloadImage = true;
										}
										else
										{
											appDAO.RemoveAD(lang_code, page_id);
										}
									} catch (JSONException e) {

									}
								}
		            			// The download task starts only if at least one ad was stored with
		            			// an image.
		            			if(downloadImage)
								{
									GetAdz obj = new GetAdz();
									obj.execute();
								}
		                    }
		             } catch (JSONException e) {
		            	 ShowToast(e.getMessage(), R.drawable.error_black);
		             }
                    }
                }, new Response.ErrorListener() 
                {
                    // Network errors for the ad request are ignored; the earlier ad table is left
                    // as it was.
                    @Override
                    public void onErrorResponse(VolleyError error) 
                    {

                    }
                }) 
        {
            @Override
            protected Map<String, String> getParams() 
            {
            	Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "GET_ADVERTISEMENTS");
                return params;
            }
        }; 
        updatelistRequest.setRetryPolicy(new DefaultRetryPolicy
    	    (
    	        8000,
    	        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
    	        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    	 ));
        AppController.getInstance().addToRequestQueue(updatelistRequest, "advertisement");
	}
	
	/**
	 * Downloads one ad image on a worker thread and stores it as bytes through appDAO; nothing is
	 * done on the UI thread afterward.
	 */
	private class GetAdz extends AsyncTask<Void, Void, Void> {
				
    	@Override
    	protected void onPreExecute()
    	{
    	    super.onPreExecute();
    	}
	     
		@Override
		protected Void doInBackground(Void... params) 
		{
			Log.e("TAG", "Start downloading images from server");
			// Only the app's configured language is fetched, and only page 1, whatever pages the
			// reply listed.
			String[] languages = { AppConfig.LANGUAGE_CODE };
			
			try 
			{
				for (int i = 0; i < languages.length; i++) {
					String imageurl = appDAO.GetImageUrl(languages[i], 1);
					
					// Uses the same "NA" or empty rule as GetAdvertisement to decide whether a URL
					// is usable.
					if(!imageurl.equals("NA") && imageurl.length()!=0)
					{
						Bitmap bmp = null;
						try 
						{
						    URL ulrn = new URL(imageurl);
						    Log.e("imageurl",imageurl);
						    InputStream in = ulrn.openConnection().getInputStream();
						    bmp = BitmapFactory.decodeStream(in);
						    in.close();
						    // decodeStream returns null for data it cannot decode, and getBytes
						    // then passes null to UpdateADImage.
						    appDAO.UpdateADImage(languages[i], 1,getBytes(bmp));
						} catch (MalformedURLException e) {
						    e.printStackTrace();
						    // Each inner catch rethrows to the outer catch, which ends the loop
						    // and returns without storing anything further.
						    throw e;
						} catch (IOException e) {
						    e.printStackTrace();
						    throw e;
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}	        					
					}
				}
			} catch (Exception e) {

			}
	        return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
		    super.onPostExecute(result);
		}
	}
	
	/**
	 * Encodes the bitmap as PNG, where the quality argument is ignored because PNG is lossless. A
	 * null bitmap gives null instead of an empty array.
	 */
	public static byte[] getBytes(Bitmap bitmap) {
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    if (bitmap != null) {
	        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
	        return stream.toByteArray();
	    }
	    return null;
	}
	
	/**
	 * Rounds to one decimal place: 68.0388 becomes 680.388, rounds to 680, and divides back to
	 * 68.0.
	 */
	private float GetRoundedFloatValue(float value) {
           return Math.round(value * 10.0f) / 10.0f;
    }
}
