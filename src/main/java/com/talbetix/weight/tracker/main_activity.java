/*
 * Runs the app's main screen. A bottom chip bar switches among five fragments, and this activity
 * answers their callbacks for data queries, unit and BMI arithmetic, and dialogs. A menu tap sets
 * menuIndex and posts a fragment swap. edit_mode and trasfer_card carry a card from the info
 * dialog into the record fragment for one load. Saving or deleting a record goes through LogData
 * or DeleteData: these write the local DAO at once, or, when SYNC is set, first POST to
 * AppConfig.URL_GET_INFO and change local data only after the server's JSON reports success. The
 * goal dialog keeps its working state in fields (user, latestData, newkg, newlbs, goal, dates)
 * that its pickers, date picker and button checks all read and write, while ads, the rating prompt
 * and their counters live in default SharedPreferences.
 */
package com.talbetix.weight.tracker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talbetix.weight.ruler.RulerValuePicker;
import com.talbetix.weight.ruler.RulerValuePickerListener;
import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.AppController;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.talbetix.weight.tracker.database.AppUtilDAO;
import com.talbetix.weight.tracker.database.RegistrationUtilDAO;
import com.talbetix.weight.tracker.objects.DataItem;
import com.talbetix.weight.tracker.objects.Goal;
import com.talbetix.weight.tracker.objects.User;
import com.talbetix.weight.tracker.receivers.ConnectivityReceiver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hsalf.smilerating.SmileRating;
import com.ismaeldivita.chipnavigation.ChipNavigationBar;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the chip bar, for the hosted fragments' callbacks, for taps on the
 * bottom ad image and for connectivity changes.
 */
public class main_activity extends AppCompatActivity implements ChipNavigationBar.OnItemSelectedListener, OnFragmentInteractionListener, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    private static final String TAG = main_activity.class.getSimpleName();

    ChipNavigationBar navi;

    /**
     * Tag given to each fragment that LoadHomeFragment places in frame_technique; being public and
     * static, one value is shared across all instances.
     */
    public static String CURRENT_TAG = "dashboard";
    private static final String TAG_DASHBOARD = "dashboard";
    private static final String TAG_CHART = "chart";
    private static final String TAG_RECORD = "record";
    private static final String TAG_DIARY = "diary";
    private static final String TAG_SETTINGS = "settings";
    /**
     * Created in onCreate on the main thread, so the runnables LoadHomeFragment posts run on that
     * thread after the current callback returns.
     */
    private Handler mHandler;

    /**
     * The card dialog's Edit buttons set this so that the next record fragment opens in EDIT mode
     * on trasfer_card; LoadHomeFragment clears it after building one fragment.
     */
    boolean edit_mode = false;

    /**
     * Id of the menu item last passed to onItemSelected; GetHomeFragment switches on it, and a
     * value matching no menu id falls to the default case and yields the dashboard.
     */
    private int menuIndex = 1;

    /**
     * Built once in onCreate; the write paths (onLogRecord, LogData, DeleteData, LogAdvertisement,
     * SaveGoal) use these fields, while most query callbacks build their own DAO per call.
     */
    RegistrationUtilDAO regdao;
    AppUtilDAO appdao;

    ImageView imageView;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Rebuilt by LogData and by DeleteData's sync path before showDialog and hideDialog use it;
     * those helpers dereference it with no null check.
     */
    private ProgressDialog pDialog;

    AdRequest adRequest;

    /**
     * Each dialog field holds the latest dialog of its kind, so that code outside the builder can
     * dismiss it: DeleteData, SaveGoal, HandleRating and onNetworkConnectionChanged.
     */
    Dialog dlgConfirm;
    Dialog dlgCard;
    Dialog dlgGoal;
    Dialog rateDialog;
    Dialog noConnection;
    /**
     * Cached copy of the RATED preference, refreshed by each GetRated call.
     */
    private int rated;

    /**
     * Views of the goal dialog, looked up anew on each ShowGoalDialog and read afterwards by
     * CheckButtonStatus, SetGoal and onDateSet.
     */
    TextView txtWeight, txtdatediff, txtSelectDate, txtTargetDate;
    Button btnSet;
    RelativeLayout layoutbtnSet;
    LinearLayout layout_weightkg, layout_weightlbs;
    CheckBox chkIdealWeight;
    /**
     * onDateSet sets today to local midnight and goal_date to the picked day. SetGoal reads them
     * only when txtTargetDate has text, which onDateSet writes together with them.
     */
    Calendar today, goal_date;
    /**
     * Picked target date with a one-based month; goal_date is rebuilt from these with the month
     * moved back to zero-based.
     */
    int goal_day, goal_month, goal_year;
    /**
     * False only while the ideal-weight checkbox is moving a picker, so that this one programmatic
     * change does not uncheck the box.
     */
    boolean bManual = true;

    RulerValuePicker weightPickerkg, weightPickerlbs;
    User user;
    /**
     * Goal weight chosen in the dialog, kept in both units. The picker's unit decides which is
     * parsed; the other is converted from it, e.g. 72.5 kg gives 159.8 lbs.
     */
    float newkg, newlbs;
    /**
     * Latest record at the time the goal dialog opened. It serves as the baseline for telling
     * whether the target changed and as the goal's start weight.
     */
    DataItem latestData;
    /**
     * Goal under construction, replaced by a fresh object on each ShowGoalDialog. onDateSet fills
     * its dates and SetGoal its weights before SaveGoal stores it.
     */
    Goal goal = new Goal();

    /**
     * Card last shown through onShowCard; the record fragment gets it when edit_mode is set.
     */
    DataItem trasfer_card;

    /**
     * Rating widget of the current rating dialog, read by HandleRating.
     */
    SmileRating smileRating;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.setLocale with AppConfig.LANGUAGE_CODE
        // before the activity attaches it, so every resource lookup goes through the returned
        // context.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        getSupportActionBar().hide();

        mHandler = new Handler();

        navi = (ChipNavigationBar) findViewById(R.id.bottom_menu);
        navi.setOnItemSelectedListener(this);

        navi.setItemSelected(R.id.navi_dashboard, true);

        regdao = new RegistrationUtilDAO(this);
        appdao = new AppUtilDAO(this);

        changeStatusBarColor(R.color.dashboard);

        // Bottom ad image; taps reach onClick, which opens the custom ad's link.
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(this);

        // Prompts for a rating only once the stored login count exceeds AppConfig.AUTO_RATE_LOGINS
        // and RATED has not been set.
        if(GetRateLogins() > AppConfig.AUTO_RATE_LOGINS) {
            if(!GetRated()) {
                ShowRatingDialog();
            }
        }

        // Runs after imageView is found, because a custom bottom ad is loaded into that view.
        HandleAdMob();
    }

    private int GetRateLogins()
    {
        // Counter of logins toward the rating prompt, zero when unset; this class only reads it
        // and resets it to 0 in ResetRatelogins.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPref.getInt("RATE_LOGINS", 0);
    }

    private boolean GetRated()
    {
        // Also caches the stored flag in rated. Any positive value counts as rated, and SetRated
        // writes 1.
        rated = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("RATED", 0);
        if(rated > 0)
            return true;
        else
            return false;
    }

    private void LoadHomeFragment() {
        // Posting the swap to mHandler defers it until the current callback, such as a menu tap or
        // dialog click, has returned. The fragment is chosen when the runnable runs, so it sees
        // edit_mode as it is at that moment.
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                Fragment fragment = GetHomeFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // replace removes whatever fragment frame_technique holds, so this method keeps
                // one screen there at a time.
                ft.replace(R.id.frame_technique, fragment, CURRENT_TAG);
                // Unlike commit, this does not throw if the activity's state was already saved;
                // the swap may then be lost on restore.
                ft.commitAllowingStateLoss();

                // Cleared after the fragment is built, so EDIT applies to a single load and a
                // later Record tap opens a NEW form.
                edit_mode = false;
            }
        };
        mHandler.post(mPendingRunnable);
    }

    private Fragment GetHomeFragment() {
        // Each branch except the dashboard one sets AppConfig.AD_TIME, which LoadInterstitialAd
        // requires. This class never sets it back to false, so once the user leaves the dashboard,
        // interstitials stay permitted.
        switch (menuIndex) {
            case R.id.navi_dashboard:
                return dashboard_fragment.newInstance();
            case R.id.navi_chart:
                AppConfig.AD_TIME = true;
                return chart_fragment.newInstance();
            case R.id.navi_record:
                AppConfig.AD_TIME = true;
                // EDIT passes the card last shown through onShowCard; NEW seeds the form with the
                // latest stored record.
                if(edit_mode)
                    return record_fragment.newInstance(trasfer_card, "EDIT");
                else
                    return record_fragment.newInstance(onGetLatestData(), "NEW");
            case R.id.navi_diary:
                AppConfig.AD_TIME = true;
                return diary_fragment.newInstance();
            case R.id.navi_settings:
                AppConfig.AD_TIME = true;
                return settings_fragment.newInstance();
            default:
                AppConfig.AD_TIME = true;
                return dashboard_fragment.newInstance();
        }
    }

    @Override
    public void onItemSelected(int i) {
        // onCancel, LogData and the card's Edit buttons also call this directly to change the
        // screen in code.
        menuIndex = i;
        LoadHomeFragment();
    }

    public void changeStatusBarColor(int color) {
        // The argument is a color resource id that is resolved here; below API 21 the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourcesCompat.getColor(getResources(), color, null));
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public User onGetUser()
    {
        RegistrationUtilDAO regdao = new RegistrationUtilDAO(this);
        return regdao.GetUser();
    }

    @Override
    public List<DataItem> onGetAllData()
    {
        // Builds its own AppUtilDAO for each call, as the other query callbacks do, rather than
        // using the appdao field.
        AppUtilDAO appdao = new AppUtilDAO(this);
        return appdao.GetAllDataCards();
    }

    @Override
    public List<DataItem> onGetLast7Data()
    {
        AppUtilDAO appdao = new AppUtilDAO(this);
        return appdao.GetLast7DataCrads();
    }

    @Override
    public List<DataItem> onGetLast30Data()
    {
        AppUtilDAO appdao = new AppUtilDAO(this);
        return appdao.GetLast30DataCrads();
    }

    @Override
    public DataItem onGetLatestData()
    {
        AppUtilDAO appdao = new AppUtilDAO(this);
        return appdao.GetLatestData();
    }

    @Override
    public float onGetMinWeightNormalKg(int cm)
    {
        // Weight at BMI 18.5 for a height in cm is BMI times (cm/100) squared, rounded to one
        // decimal. For 180 cm: 180×180×18.5/10000 = 59.94, returned as 59.9.
        float MinWeight = OnGetRoundedFloatValue(((float)cm * (float)cm * 18.5f) / 10000.0f);
        return MinWeight;
    }

    @Override
    public float onGetMaxWeightNormalKg(int cm)
    {
        // Upper bound of the normal band at BMI 24.9; for 180 cm, 32400×24.9/10000 = 80.676,
        // returned as 80.7.
        float MaxWeight = OnGetRoundedFloatValue(((float)cm * (float)cm * 24.9f) / 10000.0f);
        return MaxWeight;
    }

    @Override
    public float onGetMinWeightNormalLbs(int cm)
    {
        // The kg bound times 2.20462 lbs per kg, rounded once after conversion; for 180 cm,
        // 59.94×2.20462 ≈ 132.145, returned as 132.1.
        float MinWeight = OnGetRoundedFloatValue(((float)cm * (float)cm * 18.5f * 2.20462f) / 10000.0f);
        return MinWeight;
    }

    @Override
    public float onGetMaxWeightNormalLbs(int cm)
    {
        // Lbs form of the BMI 24.9 bound; as with the lower bound, rounding happens only after the
        // unit conversion.
        float MaxWeight = OnGetRoundedFloatValue(((float)cm * (float)cm * 24.9f * 2.20462f) / 10000.0f);
        return MaxWeight;
    }

    @Override
    public float onGetMinWeightOboseKg(int cm)
    {
        // Lower bound of the obese band at BMI 29.9; for 180 cm, 32400×29.9/10000 = 96.876,
        // returned as 96.9.
        float MinWeight = OnGetRoundedFloatValue(((float)cm * (float)cm * 29.9f) / 10000.0f);
        return MinWeight;
    }

    @Override
    public float onGetMaxWeightOboseKg(int cm)
    {
        // Upper bound at BMI 34.9; for 180 cm, 113.076 is returned as 113.1.
        float MaxWeight = OnGetRoundedFloatValue(((float)cm * (float)cm * 34.9f) / 10000.0f);
        return MaxWeight;
    }

    @Override
    public float onGetMinWeightOboseLbs(int cm)
    {
        // Lbs form of the BMI 29.9 bound, converted before the single rounding.
        float MinWeight = OnGetRoundedFloatValue(((float)cm * (float)cm * 29.9f * 2.20462f) / 10000.0f);
        return MinWeight;
    }

    @Override
    public float onGetMaxWeightOboseLbs(int cm)
    {
        // Lbs form of the BMI 34.9 bound, converted before the single rounding.
        float MaxWeight = OnGetRoundedFloatValue(((float)cm * (float)cm * 34.9f * 2.20462f) / 10000.0f);
        return MaxWeight;
    }

    @Override
    public void onShowCard(DataItem item)
    {
        // The card is stored before it is shown, so the dialog's Edit button can hand this same
        // card to the record fragment through edit_mode.
        trasfer_card = item;
        ShowCard(item);
    }

    @Override
    public String onGetProfilePic()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read from PROFILE_PIC in the default preferences.
        return sharedPref.getString("PROFILE_PIC", "");
    }

    @Override
    public void onLogRecord(int year, int month, int day, int cm, int inch, float kg, float lbs, String mode)
    {
        // Only NEW entries are checked for an existing log on the same day, and when one exists
        // the user must confirm before LogData runs. Any other mode, such as EDIT, goes straight
        // to LogData, which calls InsertData the same way in both cases.
        if(mode.equals("NEW")) {
            if (appdao.LogExists(year, month, day))
            {
                showConfirmation(year, month, day, cm, inch, kg, lbs);
            }
            else
            {
                LogData(year, month, day, cm, inch, kg, lbs, mode);
            }
        }
        else {
            LogData(year, month, day, cm, inch, kg, lbs, mode);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The isConnected argument is not used; the current state is queried again. The
        // no-connection dialog is dismissed only when a network is up and the dialog has been
        // created.
        if(isNetworkAvailable())
        {
            if(noConnection != null)
                noConnection.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity in the receiver's static listener field only while resumed, and
        // onPause clears it, so callbacks through that field never reach a paused activity.
        ConnectivityReceiver.connectivityReceiverListener = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConnectivityReceiver.connectivityReceiverListener = null;
    }

    @Override
    public int onConvertInchToCm(int inch)
    {
        // Rounds to one decimal, and then the int cast truncates: 70 inches gives 177.8, which
        // becomes 177.
        int val = (int)OnGetRoundedFloatValue(((float)inch * 2.54f));
        return val;
    }

    @Override
    public int onConvertCmToInch(int cm)
    {
        // 170 cm / 2.54 = 66.93, rounded to 66.9, then cast to 66; as with the inverse, the cast
        // drops the fraction rather than rounding to a whole number.
        int val = (int)OnGetRoundedFloatValue(((float)cm / 2.54f));
        return val;
    }

    @Override
    public float onConvertLbsTokg(float lbs)
    {
        // 150 lbs × 0.453592 = 68.04, returned as 68.0.
        return OnGetRoundedFloatValue(lbs * 0.453592f);
    }

    @Override
    public float onConvertKgToLbs(float kg)
    {
        // Divides by the same factor, so both directions share one constant; 70 kg gives 154.32,
        // returned as 154.3.
        return OnGetRoundedFloatValue(kg / 0.453592f);
    }

    @Override
    public void onCancel()
    {
        // Marks the diary chip and also calls onItemSelected, so menuIndex and the shown fragment
        // update directly.
        navi.setItemSelected(R.id.navi_diary, true);
        onItemSelected(R.id.navi_diary);
    }

    @Override
    public boolean OnMoreApps() {
        // Always returns true after starting the view intent for the store page.
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        startActivity(storeIntent);
        return true;
    }

    @Override
    public void OnAppShare() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // Plain-text share of AppConfig.SHARE_LINK; the chooser asks for the target app each time.
        String message = "Check it out. " + AppConfig.SHARE_LINK;
        i.putExtra(Intent.EXTRA_SUBJECT, "BMI TRACKER");
        i.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(i, "Sharing Option"));
    }

    @Override
    public void onShowRatingDialog() {
        ShowRatingDialog();
    }

    @Override
    public void OnSetGoalDialog() {
        ShowGoalDialog();
    }

    @Override
    public float OnGetFloatValue(String str) {
        // try parse as string with decimal point first
        float val;
        // The first parse accepts dot decimals such as "72.5". A comma form such as "72,5" fails
        // it and succeeds once the comma is swapped, and text that fails both parses lets a
        // NumberFormatException escape to the caller.
        try {
            val = Float.parseFloat(str);
        } catch (Exception e) {
            // else parse as a string with decimal comma
            val = Float.parseFloat(String.valueOf(str).replace(",", "."));
        }
        return val;
    }

    @Override
    public float OnGetRoundedFloatValue(float value) {
        // Rounds to one decimal, with Math.round breaking ties toward positive infinity: 71.961 ×
        // 10 = 719.61, rounded to 720, giving 72.0. The float cast comes before the divide, so the
        // division keeps the fraction.
        return (float) Math.round(value * 10) / 10;
    }

    @Override
    public long OnGetDaysDiff(Calendar c1, Calendar c2) {
        // Positive when c1 is later than c2. SetGoal passes the goal date first, so a goal three
        // days ahead gives 259,200,000 ms / 86,400,000 = 3.
        long msDiff = c1.getTimeInMillis() - c2.getTimeInMillis();
        // Rounded, as a daylight-saving shift makes a span of whole days an hour short or long.
        long daysDiff = Math.round((double) msDiff / TimeUnit.DAYS.toMillis(1));
        return daysDiff;
    }

    @Override
    public float OnGetIdealWeightKg() {
        // Uses the latest record's height in whole inches (getFt, the value LogData compares
        // against inch). The base is 50 kg for "Male" and 45.5 kg for any other gender value, plus
        // 2.3 kg per inch over 60. A 70-inch male gets 50 + 2.3×10 = 73.0 kg; heights under 60
        // inches fall below the base.
        User user = onGetUser();
        DataItem item = onGetLatestData();
        float weight = 0f;
        if ("Male".equals(user.getGender())) {
            // male
            weight = 50f + 2.3f * (float)(item.getFt() - 60);
        } else {
            // female
            weight = 45.5f + 2.3f * (float)(item.getFt() - 60);
        }
        return OnGetRoundedFloatValue(weight);
    }

    @Override
    public float OnGetIdealWeightLbs() {
        // 73.0 kg gives 160.9 lbs; the outer rounding leaves a one-decimal value unchanged.
        return OnGetRoundedFloatValue(onConvertKgToLbs(OnGetIdealWeightKg()));
    }

    @Override
    public Goal onGetGoal()
    {
        AppUtilDAO appdao = new AppUtilDAO(this);
        return appdao.GetGoal();
    }

    @Override
    public Boolean onResetGoal()
    {
        AppUtilDAO appdao = new AppUtilDAO(this);
        return appdao.ResetGoal();
    }

    @Override
    public String onFormatDate(int year, int month, int day)
    {
        // Zero-pads each part to at least two digits, so month 3 and day 7 become "03" and "07"
        // while a four-digit year is unchanged. The month is expected one-based, as onDateSet
        // passes it.
        return (FormatNumber(year) + "-" + FormatNumber(month) + "-" + FormatNumber(day));
    }

    @Override
    public boolean onRecordExistsToday()
    {
        AppUtilDAO appdao = new AppUtilDAO(this);
        return appdao.RecordExistsToday();
    }

    @Override
    public DataItem onGetMaxHeightCard(int year, int month, int day)
    {
        AppUtilDAO appdao = new AppUtilDAO(this);
        // Queried with the log's date; LogData rejects a new height smaller than this card's
        // height.
        return appdao.GetMaxHeightCard(year, month, day);
    }

    @Override
    public DataItem onGetMaxWeightCard()
    {
        AppUtilDAO appdao = new AppUtilDAO(this);
        return appdao.GetMaxWeightCard();
    }

    @Override
    public DataItem onGetMinWeightCard()
    {
        AppUtilDAO appdao = new AppUtilDAO(this);
        return appdao.GetMinWeightCard();
    }

    @Override
    public DataItem onGetLast7Card()
    {
        AppUtilDAO appdao = new AppUtilDAO(this);
        return appdao.GetLast7Card();
    }

    @Override
    public DataItem onGetLast30Card()
    {
        AppUtilDAO appdao = new AppUtilDAO(this);
        return appdao.GetLast30Card();
    }

    @Override
    public void onLoading()
    {
        // Fragments call this to request an interstitial; all gating happens in
        // LoadInterstitialAd.
        LoadInterstitialAd();
    }

    @Override
    public void onAdLoading(String action, int ad_unit, String imageURL, String navURL)
    {
        // Action "I" reports an impression and any other value a click, as decided in
        // LogAdvertisement.
        LogAdvertisement(action, ad_unit, imageURL, navURL);
    }

    @Override
    public boolean onGetPremium()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPref.getBoolean("PREMIUM", false);
    }

    @Override
    public boolean onGetPurchased()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Ads in this class are skipped when this flag is true; PREMIUM is not consulted for them.
        return sharedPref.getBoolean("PURCHASED", false);
    }

    @Override
    public boolean onGetSync() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When true, LogData and DeleteData require a network and wait for the server's success
        // flag before changing local data.
        return sharedPref.getBoolean("SYNC", false);
    }

    private double getDoublevalue(String str) {
        // try parse as string with decimal point first
        double val;
        // Double counterpart of OnGetFloatValue: the dot form is tried first, then the comma form,
        // and text failing both throws NumberFormatException.
        try {
            val = Double.parseDouble(str);
        } catch (Exception e) {
            // else parse as a string with decimal comma
            val = Double.parseDouble(String.valueOf(str).replace(",", "."));
        }
        return val;
    }

    private void LogAdvertisement(final String action, final int ad_unit, final String imageURL, final String navURL) {
        // Both listeners are empty, so this report's outcome is ignored and nothing local depends
        // on it.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the body, so email and hash are read from
                // appdao at send time, not when the request is created.
                params.put("email", appdao.GetEmail());
                params.put("hash", appdao.GetHash());
                // Only an exact "I" counts as an impression; every other action is recorded as a
                // click.
                if(action.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                } else {
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }
                params.put("ad_unit", String.valueOf(ad_unit));
                // A null or empty URL is sent as "NA", the same marker
                // AppConfig.BOTTOM_AD_IMAGE_URL uses for no custom ad.
                if(imageURL != null && imageURL.length() > 0) {
                    params.put("imageURL", imageURL);
                } else {
                    params.put("imageURL", "NA");
                }
                if(navURL != null && navURL.length() > 0) {
                    params.put("navURL", navURL);
                } else {
                    params.put("navURL", "NA");
                }
                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request carries an 8000 ms initial timeout with Volley's default retry count and
        // backoff multiplier.
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }

    public void showConfirmation(int year, int month, int day, int cm, int inch, float kg, float lbs) {
        dlgConfirm = new Dialog(main_activity.this);
        // Non-cancelable, so only Yes or No closes it. Yes runs LogData as NEW with the same
        // values; No drops the entry without a message.
        dlgConfirm.setCancelable(false);
        dlgConfirm.setCanceledOnTouchOutside(false);
        dlgConfirm.setContentView(R.layout.dialog_confirmation);

        Button btnYes = (Button) dlgConfirm.findViewById(R.id.btnYes);
        RelativeLayout layoutbtnYes = (RelativeLayout) dlgConfirm.findViewById(R.id.layoutbtnYes);
        Button btnNo = (Button) dlgConfirm.findViewById(R.id.btnNo);
        RelativeLayout layoutbtnNo = (RelativeLayout) dlgConfirm.findViewById(R.id.layoutbtnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogData(year, month, day, cm, inch, kg, lbs, "NEW");
                dlgConfirm.dismiss();
            }
        });
        // The button and the layout around it get the same handler, so a tap anywhere on the drawn
        // button acts; the other dialogs repeat this pairing.
        layoutbtnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogData(year, month, day, cm, inch, kg, lbs, "NEW");
                dlgConfirm.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlgConfirm.dismiss();
            }
        });
        layoutbtnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlgConfirm.dismiss();
            }
        });
        // Skipped while the activity is finishing, because showing a dialog for a window that is
        // going away can throw.
        if (!isFinishing()) {
            dlgConfirm.show();
        }
    }

    private void ShowToast(String msg, int icon) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_toast_view, null);
        // Inflates the custom toast layout with the given message and drawable id and shows it for
        // the short duration.
        Toast toast = new Toast(getBaseContext());
        TextView txtVal = (TextView) view.findViewById(R.id.txtToastText);
        ImageView imageView = (ImageView) view.findViewById(R.id.imgToastImage);
        imageView.setImageResource(icon);
        txtVal.setText(msg);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNoConnectionDialog() {
        // Non-cancelable. Cancel dismisses it and finishes the activity, OK opens the wireless
        // settings and leaves it up, and onNetworkConnectionChanged dismisses it once a network
        // returns.
        noConnection = new Dialog(main_activity.this, R.style.FullHeightDialog);
        noConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noConnection.setCancelable(false);
        noConnection.setCanceledOnTouchOutside(false);
        noConnection.setContentView(R.layout.dialog_no_internet);

        Button btnCancel = (Button) noConnection.findViewById(R.id.btnCancel);
        Button btnOK = (Button) noConnection.findViewById(R.id.btnOK);
        RelativeLayout layoutbtnCancel = (RelativeLayout) noConnection.findViewById(R.id.layoutbtnCancel);
        RelativeLayout layoutbtnOK = (RelativeLayout) noConnection.findViewById(R.id.layoutbtnOK);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                noConnection.dismiss();
                finish();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowDataIntent();
            }
        });
        layoutbtnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                noConnection.dismiss();
                finish();
            }
        });
        layoutbtnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowDataIntent();
            }
        });
        if (!isFinishing()) {
            noConnection.show();
        }
    }

    public void ShowDataIntent() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    private void LogData(final int year, final int month, final int day, final int cm, final int inch, final float kg, final float lbs, final String mode) {
        // The progress dialog is built before any checks so that showDialog and hideDialog have an
        // instance, though only the sync path shows it.
        pDialog = new ProgressDialog(main_activity.this,
                R.style.WaitDialogStyle);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setMessage(getResources().getString(R.string.please_wait));

        // Rejects the entry when the card from onGetMaxHeightCard for this date is taller than the
        // new height. The comparison uses the user's height unit: hUnit 0 compares cm, and 1
        // compares inches against getFt. A stored 175 cm card blocks a 170 cm entry, while equal
        // heights, a null card or another hUnit value pass.
        DataItem item = onGetMaxHeightCard(year, month, day);
        User user = onGetUser();
        if(user.gethUnit() == 0) {
            if(item != null && item.getCm() > cm)
            {
                ShowToast(getResources().getString(R.string.height_mismatched), R.drawable.error_black);
                return;
            }
        } else if(user.gethUnit() == 1) {
            if(item != null && item.getFt() > inch)
            {
                ShowToast(getResources().getString(R.string.height_mismatched), R.drawable.error_black);
                return;
            }
        }

        // With sync on, nothing is written locally until the server confirms, and without a
        // network the entry is refused before any request.
        if(onGetSync()) {
            if (!isNetworkAvailable()) {
                ShowToast(getResources().getString(R.string.check_connection), R.drawable.nowifi);
                return;
            }
            showDialog();

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConfig.URL_GET_INFO, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response: " + response.toString());

                    // Hidden before parsing, so the spinner closes on every response, including
                    // malformed ones.
                    hideDialog();

                    try {
                        JSONObject obj = new JSONObject(response);
                        Boolean success = obj.getBoolean("success");
                        // The local insert, toast and switch to the diary happen only for a true
                        // success flag. A false flag or an unparseable body shows the generic
                        // error and leaves local data untouched.
                        if (success) {
                            appdao.InsertData(year, month, day, cm, inch, kg, lbs);
                            if(mode.equals("NEW")) {
                                ShowToast(getResources().getString(R.string.add_successfully), R.drawable.success_black);
                            } else {
                                ShowToast(getResources().getString(R.string.update_successfully), R.drawable.success_black);
                            }
                            navi.setItemSelected(R.id.navi_diary, true);
                            onItemSelected(R.id.navi_diary);
                        } else {
                            ShowToast(getResources().getString(R.string.error_occured2), R.drawable.error_black);
                        }
                    } catch (JSONException e) {
                        ShowToast(getResources().getString(R.string.error_occured2), R.drawable.error_black);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error only closes the spinner; no message is shown and
                    // nothing is stored.
                    hideDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters
                    Map<String, String> params = new HashMap<String, String>();
                    // Credentials come from regdao here, while LogAdvertisement reads them from
                    // appdao.
                    params.put("email", regdao.GetEmail());
                    params.put("hash", regdao.GetHash());
                    params.put("tag", "LOG_DATA");
                    params.put("log_year", String.valueOf(year));
                    params.put("log_month", String.valueOf(month));
                    params.put("log_day", String.valueOf(day));
                    params.put("log_cm", String.valueOf(cm));
                    params.put("log_inch", String.valueOf(inch));
                    params.put("log_kg", String.valueOf(kg));
                    params.put("log_lbs", String.valueOf(lbs));
                    return params;
                }

            };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strReq, "log record");
        } else {
            // Without sync, the entry goes straight to the DAO, followed by the same toast and
            // switch to the diary as a confirmed sync.
            appdao.InsertData(year, month, day, cm, inch, kg, lbs);
            if(mode.equals("NEW")) {
                ShowToast(getResources().getString(R.string.add_successfully), R.drawable.success_black);
            } else {
                ShowToast(getResources().getString(R.string.update_successfully), R.drawable.success_black);
            }
            navi.setItemSelected(R.id.navi_diary, true);
            onItemSelected(R.id.navi_diary);
        }
    }

    private void DeleteData(final int year, final int month, final int day) {
        // Same two-path scheme as LogData, keyed by date only: the server's DELETE_LOG_DATA call
        // must succeed before the local delete. On success the card dialog closes and the current
        // screen reloads with menuIndex unchanged.
        if(onGetSync()) {
            if (!isNetworkAvailable()) {
                ShowToast(getResources().getString(R.string.check_connection), R.drawable.nowifi);
                return;
            }

            // Built only on the sync path, since the offline path never shows progress.
            pDialog = new ProgressDialog(main_activity.this,
                    R.style.WaitDialogStyle);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setMessage(getResources().getString(R.string.please_wait));

            showDialog();

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConfig.URL_GET_INFO, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Response: " + response.toString());

                    hideDialog();

                    try {
                        JSONObject obj = new JSONObject(response);
                        Boolean success = obj.getBoolean("success");
                        if (success) {
                            appdao.DeleteData(year, month, day);
                            ShowToast(getResources().getString(R.string.deleted), R.drawable.deleted);
                            // dlgCard is set by ShowCard, whose Yes buttons call this method, so
                            // it exists here.
                            dlgCard.dismiss();
                            LoadHomeFragment();
                        } else {
                            ShowToast(getResources().getString(R.string.error_occured2), R.drawable.error_black);
                        }
                    } catch (JSONException e) {
                        ShowToast(getResources().getString(R.string.error_occured2), R.drawable.error_black);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", regdao.GetEmail());
                    params.put("hash", regdao.GetHash());
                    params.put("tag", "DELETE_LOG_DATA");
                    params.put("log_year", String.valueOf(year));
                    params.put("log_month", String.valueOf(month));
                    params.put("log_day", String.valueOf(day));
                    return params;
                }

            };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strReq, "delete record");
        } else {
            appdao.DeleteData(year, month, day);
            ShowToast(getResources().getString(R.string.deleted), R.drawable.deleted);
            dlgCard.dismiss();
            LoadHomeFragment();
        }
    }

    private void showDialog() {
        // Guards against showing twice and against showing while the activity is finishing.
        if (!pDialog.isShowing() && !isFinishing())
            pDialog.show();
    }

    private void hideDialog() {
        // Dismisses only a showing dialog, so a second hide is harmless.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    public void ShowCard(final DataItem card) {
        // Builds the record info dialog. It shows BMI, weight and change in the user's weight
        // unit, colours the change and picks an icon by BMI band, and runs a two-panel Delete/Edit
        // then Yes/No flow.
        dlgCard = new Dialog(main_activity.this);
        dlgCard.setCancelable(true);
        dlgCard.setCanceledOnTouchOutside(true);
        dlgCard.setContentView(R.layout.dialog_card_info);

        User user = onGetUser();

        TextView txtBMI = (TextView) dlgCard.findViewById(R.id.txtBMI);
        TextView txtCardWeight = (TextView) dlgCard.findViewById(R.id.txtWeight);
        TextView txtWUnit = (TextView) dlgCard.findViewById(R.id.txtwUnit);
        TextView txtCardProgress = (TextView) dlgCard.findViewById(R.id.txtProgress);
        TextView txtInfo = (TextView) dlgCard.findViewById(R.id.txtInfo);
        TextView txtCreatedOn = (TextView) dlgCard.findViewById(R.id.txtCreatedOn);
        ImageView imgIcon = (ImageView) dlgCard.findViewById(R.id.imgIcon);

        txtCreatedOn.setText(card.getCreatedOn());

        float bmiValue = card.getBMIValue();
        // Formats to one decimal with the default locale and DecimalFormat's half-even rounding,
        // e.g. 23.46 becomes "23.5". If that text fails to parse, the catch branch parses the
        // unrounded value's own text, so bmiValue keeps full precision.
        DecimalFormat df = new DecimalFormat("#.#");

        try {
            bmiValue = Float.parseFloat(df.format(bmiValue));
        } catch (Exception e) {
            bmiValue = Float.parseFloat(String.valueOf(bmiValue).replace(",", "."));
        }

        txtBMI.setText(String.valueOf(bmiValue));

        // wUnit 0 shows kg; any other value shows lbs.
        if (user.getwUnit() == 0) // kg
        {
            txtCardWeight.setText(String.valueOf(card.getKg()));
            txtWUnit.setText("kg");
            // Below BMI 18.5 a loss is red and a gain or no change green; above 24.9 a gain is
            // red; inside the band any change is green. The raw BMI is used here, while the icon
            // below uses the rounded value.
            if (card.getBMIValue() < 18.5) {
                // skinny
                if (card.getProgressKg() < 0)
                    txtCardProgress.setTextColor(ContextCompat.getColor(this, R.color.col_red));
                else
                    txtCardProgress.setTextColor(ContextCompat.getColor(this, R.color.col_green));
            } else if (card.getBMIValue() > 24.9) {
                // overweight
                if (card.getProgressKg() > 0)
                    txtCardProgress.setTextColor(ContextCompat.getColor(this, R.color.col_red));
                else
                    txtCardProgress.setTextColor(ContextCompat.getColor(this, R.color.col_green));
            } else {
                // normal
                txtCardProgress.setTextColor(ContextCompat.getColor(this, R.color.col_green));
            }
            // Zero change shows nothing. A positive change gets an explicit "+", e.g. 1.5 becomes
            // "+1.5 kg", while a negative value carries its own sign, as in "-0.8 kg".
            if (card.getProgressKg() == 0) {
                txtCardProgress.setText("");
            } else if (card.getProgressKg() > 0) {
                txtCardProgress.setText("+" + String.valueOf(card.getProgressKg() + " kg"));
            } else if (card.getProgressKg() < 0) {
                txtCardProgress.setText(String.valueOf(card.getProgressKg() + " kg"));
            }
        } else {

            txtCardWeight.setText(String.valueOf(card.getLbs()));
            txtWUnit.setText("lbs");

            if (card.getBMIValue() < 18.5) {
                // skinny
                if (card.getProgressLbs() < 0)
                    txtCardProgress.setTextColor(ContextCompat.getColor(this, R.color.col_red));
                else
                    txtCardProgress.setTextColor(ContextCompat.getColor(this, R.color.col_green));
            } else if (card.getBMIValue() > 24.9) {
                // overweight
                if (card.getProgressLbs() > 0)
                    txtCardProgress.setTextColor(ContextCompat.getColor(this, R.color.col_red));
                else
                    txtCardProgress.setTextColor(ContextCompat.getColor(this, R.color.col_green));
            } else {
                // normal
                txtCardProgress.setTextColor(ContextCompat.getColor(this, R.color.col_green));
            }

            if (card.getProgressLbs() == 0) {
                txtCardProgress.setText("");
            } else if (card.getProgressLbs() > 0) {
                txtCardProgress.setText("+" + String.valueOf(card.getProgressLbs() + " lbs"));
            } else if (card.getProgressLbs() < 0) {
                txtCardProgress.setText(String.valueOf(card.getProgressLbs() + " lbs"));
            }
        }

        // set icon
        if (bmiValue < 18.5) {
            // Icon by band on the rounded BMI: below 18.5 gives list1, up to 24.9 list2, up to
            // 29.9 list3, up to 34.9 list4, and above that list5; e.g. 27.0 gets list3.
            imgIcon.setImageResource(R.drawable.list1);
        } else if (bmiValue <= 24.9) {
            imgIcon.setImageResource(R.drawable.list2);
        } else if (bmiValue <= 29.9) {
            imgIcon.setImageResource(R.drawable.list3);
        } else if (bmiValue <= 34.9) {
            imgIcon.setImageResource(R.drawable.list4);
        } else {
            imgIcon.setImageResource(R.drawable.list5);
        }

        Button btnDelete = (Button) dlgCard.findViewById(R.id.btnDelete);
        RelativeLayout layoutbtnDelete = (RelativeLayout) dlgCard.findViewById(R.id.layoutbtnDelete);
        Button btnEdit = (Button) dlgCard.findViewById(R.id.btnEdit);
        RelativeLayout layoutbtnEdit = (RelativeLayout) dlgCard.findViewById(R.id.layoutbtnEdit);
        Button btnYes = (Button) dlgCard.findViewById(R.id.btnYes);
        RelativeLayout layoutbtnYes = (RelativeLayout) dlgCard.findViewById(R.id.layoutbtnYes);
        Button btnNo = (Button) dlgCard.findViewById(R.id.btnNo);
        RelativeLayout layoutbtnNo = (RelativeLayout) dlgCard.findViewById(R.id.layoutbtnNo);
        LinearLayout layout_optional1 = (LinearLayout) dlgCard.findViewById(R.id.layout_optional1);
        LinearLayout layout_optional2 = (LinearLayout) dlgCard.findViewById(R.id.layout_optional2);

        // The dialog opens on the Delete/Edit panel. Delete swaps to the Yes/No confirmation
        // panel, and No swaps back.
        layout_optional1.setVisibility(View.VISIBLE);
        layout_optional2.setVisibility(View.GONE);

        btnDelete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                layout_optional2.setVisibility(View.VISIBLE);
                layout_optional1.setVisibility(View.GONE);
            }
        });
        layoutbtnDelete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                layout_optional2.setVisibility(View.VISIBLE);
                layout_optional1.setVisibility(View.GONE);
            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Closes the card, sets edit_mode and switches to the record screen directly; the
                // chip bar's selection is not changed here.
                dlgCard.dismiss();
                edit_mode = true;
                onItemSelected(R.id.navi_record);
            }
        });
        layoutbtnEdit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dlgCard.dismiss();
                edit_mode = true;
                onItemSelected(R.id.navi_record);
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Deletes by the card's date, the key both DeleteData and the server request use.
                DeleteData(card.getYear(), card.getMonth(), card.getDay());
            }
        });
        layoutbtnYes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DeleteData(card.getYear(), card.getMonth(), card.getDay());
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                layout_optional1.setVisibility(View.VISIBLE);
                layout_optional2.setVisibility(View.GONE);
            }
        });
        layoutbtnNo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                layout_optional1.setVisibility(View.VISIBLE);
                layout_optional2.setVisibility(View.GONE);
            }
        });
        if (!isFinishing()) {
            dlgCard.show();
        }
    }

    private void ShowRatingDialog() {
        // Full-height, untitled and non-cancelable, so the user must choose Later or Rate it.
        rateDialog = new Dialog(main_activity.this, R.style.FullHeightDialog);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(false);
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.setContentView(R.layout.rate_dialog_layout);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        smileRating = (SmileRating) rateDialog.findViewById(R.id.smile_rating);

        Button btnLater = (Button) rateDialog.findViewById(R.id.btnLater);
        RelativeLayout btnlayout_Later = (RelativeLayout) rateDialog.findViewById(R.id.btnlayout_Later);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Later resets the login counter without marking the app rated, so the prompt
                // returns once RATE_LOGINS again exceeds AppConfig.AUTO_RATE_LOGINS.
                ResetRatelogins();
                rateDialog.dismiss();
            }
        });
        btnlayout_Later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetRatelogins();
                rateDialog.dismiss();
            }
        });

        Button btnRateIt = (Button) rateDialog.findViewById(R.id.btnRateIt);
        RelativeLayout btnlayout_RateIt = (RelativeLayout) rateDialog.findViewById(R.id.btnlayout_RateIt);
        btnRateIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HandleRating();
            }
        });
        btnlayout_RateIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HandleRating();
            }
        });

        if (!isFinishing()) {
            rateDialog.show();
        }
    }

    private void HandleRating() {
        int rating = smileRating.getSelectedSmile();
        // GREAT or GOOD sends the user to the store listing, and any other selection opens the
        // feedback screen. Both paths mark the app rated, so onCreate stops prompting.
        if(rating == SmileRating.GREAT || rating == SmileRating.GOOD) {
            ShowToast(getResources().getString(R.string.rate_us), R.drawable.googleplay_black);
            Uri uri = Uri.parse("market://details?id=com.talbetix.weight.tracker");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY together with NEW_DOCUMENT and MULTIPLE_TASK opens the store in its own
            // task and keeps it out of this app's back stack.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // When no app handles the market scheme, the web listing opens instead.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.talbetix.weight.tracker")));
            }
            SetRated();
            rateDialog.dismiss();
        } else {
            SetRated();
            rateDialog.dismiss();
            startActivity(new Intent(main_activity.this, feedback_activity.class));
        }
    }

    private void SetRated()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // Any positive value satisfies GetRated; commit writes synchronously before the dialog
        // closes.
        editor.putInt("RATED", 1);
        editor.commit();
    }

    private void ResetRatelogins()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // commit is synchronous, so the reset is stored before the dialog is dismissed.
        editor.putInt("RATE_LOGINS", 0);
        editor.commit();
    }

    public void ShowGoalDialog() {
        // Resets the dialog state on every call: a fresh goal, the current user and the latest
        // record. newkg and newlbs start at that record, so Set stays disabled until the weight
        // moves and a date is picked.
        dlgGoal = new Dialog(main_activity.this);
        dlgGoal.setCancelable(true);
        dlgGoal.setCanceledOnTouchOutside(true);
        dlgGoal.setContentView(R.layout.dialog_goal);

        user = onGetUser();
        goal = new Goal();
        latestData = onGetLatestData();
        newkg = latestData.getKg();
        newlbs = latestData.getLbs();

        btnSet = (Button) dlgGoal.findViewById(R.id.btnSet);
        layoutbtnSet = (RelativeLayout) dlgGoal.findViewById(R.id.layoutbtnSet);
        // Starts disabled; only CheckButtonStatus enables it.
        SetButtonEnable(btnSet, layoutbtnSet, false);

        ImageButton imgbtnCalendar = (ImageButton) dlgGoal.findViewById(R.id.imgbtnCalendar);
        imgbtnCalendar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowDatePickerDialog();
            }
        });

        txtSelectDate = (TextView) dlgGoal.findViewById(R.id.txtSelectDate);
        txtSelectDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowDatePickerDialog();
            }
        });

        txtWeight = (TextView) dlgGoal.findViewById(R.id.txtWeight);
        chkIdealWeight = (CheckBox) dlgGoal.findViewById(R.id.chkIdealWeight);
        txtTargetDate = (TextView) dlgGoal.findViewById(R.id.txtTargetDate);
        txtdatediff = (TextView) dlgGoal.findViewById(R.id.txtdatediff);

        layout_weightlbs = (LinearLayout) dlgGoal.findViewById(R.id.layout_weightlbs);
        layout_weightkg = (LinearLayout) dlgGoal.findViewById(R.id.layout_weightkg);

        weightPickerkg = (RulerValuePicker) dlgGoal.findViewById(R.id.ruler_weightpickerkg);
        // On the final value, the listener updates the label and unchecks the ideal-weight box
        // unless the box caused the change. It then converts to the other unit and refreshes the
        // button state and goal text.
        weightPickerkg.setValuePickerListener(new RulerValuePickerListener() {
            public void onValueChange(int selectedValue, int remainValue, int remainValue2) {
                if(weightPickerkg.getUnit().equals("kg") || weightPickerkg.getUnit().equals("lbs"))
                {
                    // remainValue and remainValue2 together form the shown value: 72 and 5 read as
                    // "72.5 kg".
                    txtWeight.setText(String.valueOf(remainValue)+"."+String.valueOf(remainValue2)+" "+weightPickerkg.getUnit());
                }
                // bManual is false only for the change triggered by checking the ideal-weight box.
                // That change keeps the box checked, and the flag is then restored, so later drags
                // uncheck it.
                if(bManual) {
                    chkIdealWeight.setChecked(false);
                }
                bManual = true;

                // The picker's reported unit decides which value is primary: 72.5 read in kg gives
                // newkg 72.5 and newlbs 159.8.
                if(weightPickerkg.getUnit().equals("kg"))
                {
                    newkg = OnGetFloatValue(String.valueOf(remainValue)+"."+String.valueOf(remainValue2));
                    newlbs = onConvertKgToLbs(newkg);
                }
                else if(weightPickerkg.getUnit().equals("lbs"))
                {
                    newlbs = OnGetFloatValue(String.valueOf(remainValue)+"."+String.valueOf(remainValue2));
                    newkg = onConvertLbsTokg(newlbs);
                }

                CheckButtonStatus();
                SetGoal();
            }

            // Same update while dragging, except that it never touches the checkbox or bManual, so
            // only a final value can uncheck the box.
            public void onIntermediateValueChange(int selectedValue, int remainValue, int remainValue2) {
                if(weightPickerkg.getUnit().equals("kg") || weightPickerkg.getUnit().equals("lbs"))
                {
                    txtWeight.setText(String.valueOf(remainValue)+"."+String.valueOf(remainValue2)+" "+weightPickerkg.getUnit());
                }

                if(weightPickerkg.getUnit().equals("kg"))
                {
                    newkg = OnGetFloatValue(String.valueOf(remainValue)+"."+String.valueOf(remainValue2));
                    newlbs = onConvertKgToLbs(newkg);
                }
                else if(weightPickerkg.getUnit().equals("lbs"))
                {
                    newlbs = OnGetFloatValue(String.valueOf(remainValue)+"."+String.valueOf(remainValue2));
                    newkg = onConvertLbsTokg(newlbs);
                }
                CheckButtonStatus();
                SetGoal();
            }
        });

        weightPickerlbs = (RulerValuePicker) dlgGoal.findViewById(R.id.ruler_weightpickerlbs);
        // Same handling for the lbs picker; which of the two is visible depends on wUnit below.
        weightPickerlbs.setValuePickerListener(new RulerValuePickerListener() {
            public void onValueChange(int selectedValue, int remainValue, int remainValue2) {
                if(weightPickerlbs.getUnit().equals("kg") || weightPickerlbs.getUnit().equals("lbs"))
                {
                    txtWeight.setText(String.valueOf(remainValue)+"."+String.valueOf(remainValue2)+" "+weightPickerlbs.getUnit());
                }

                if(bManual) {
                    chkIdealWeight.setChecked(false);
                }
                bManual = true;

                if(weightPickerlbs.getUnit().equals("kg"))
                {
                    newkg = OnGetFloatValue(String.valueOf(remainValue)+"."+String.valueOf(remainValue2));
                    newlbs = onConvertKgToLbs(newkg);
                }
                else if(weightPickerlbs.getUnit().equals("lbs"))
                {
                    newlbs = OnGetFloatValue(String.valueOf(remainValue)+"."+String.valueOf(remainValue2));
                    newkg = onConvertLbsTokg(newlbs);
                }

                CheckButtonStatus();
                SetGoal();
            }

            public void onIntermediateValueChange(int selectedValue, int remainValue, int remainValue2) {
                if(weightPickerlbs.getUnit().equals("kg") || weightPickerlbs.getUnit().equals("lbs"))
                {
                    txtWeight.setText(String.valueOf(remainValue)+"."+String.valueOf(remainValue2)+" "+weightPickerlbs.getUnit());
                }

                if(weightPickerlbs.getUnit().equals("kg"))
                {
                    newkg = OnGetFloatValue(String.valueOf(remainValue)+"."+String.valueOf(remainValue2));
                    newlbs = onConvertKgToLbs(newkg);
                }
                else if(weightPickerlbs.getUnit().equals("lbs"))
                {
                    newlbs = OnGetFloatValue(String.valueOf(remainValue)+"."+String.valueOf(remainValue2));
                    newkg = onConvertLbsTokg(newlbs);
                }
                CheckButtonStatus();
                SetGoal();
            }
        });

        // Shows the picker for the user's unit and starts it at the latest record's weight.
        if(user.getwUnit() == 0) // kg
        {
            layout_weightkg.setVisibility(View.VISIBLE);
            layout_weightlbs.setVisibility(View.GONE);
            weightPickerkg.setValue(latestData.getKg());
        } else {
            layout_weightkg.setVisibility(View.GONE);
            layout_weightlbs.setVisibility(View.VISIBLE);
            weightPickerlbs.setValue(latestData.getLbs());
        }

        chkIdealWeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking the box acts: it clears bManual and moves the visible picker to
                // the ideal weight. Unchecking leaves the picker where it is.
                if(buttonView.getId() == R.id.chkIdealWeight)
                {
                    if(isChecked)
                    {
                        bManual = false;
                        if(user.getwUnit() == 0) // kg
                        {
                            weightPickerkg.setValue(OnGetIdealWeightKg());
                        } else {
                            weightPickerlbs.setValue(OnGetIdealWeightLbs());
                        }
                    }
                }
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set saves the goal as SetGoal last filled it.
                SaveGoal();
            }
        });
        layoutbtnSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SaveGoal();
            }
        });

        if (!isFinishing()) {
            dlgGoal.show();
        }
    }

    private void SaveGoal()
    {
        // Stores goal through appdao, then closes the dialog and reloads the current screen. It
        // relies on Set being enabled only after onDateSet filled the dates and SetGoal the target
        // weights.
        appdao.SetGoal(goal);
        ShowToast(getResources().getString(R.string.goal_created), R.drawable.success_black);
        dlgGoal.dismiss();
        LoadHomeFragment();
    }

    private void SetButtonEnable(Button btn, RelativeLayout layout, boolean status)
    {
        // The button and its wrapping layout are toggled together so neither stays tappable; blue
        // backgrounds mark enabled and gray disabled.
        btn.setEnabled(status);
        layout.setEnabled(status);
        if(status)
        {
            btn.setBackgroundColor(ContextCompat.getColor(this, (R.color.light_blue)));
            layout.setBackground(ContextCompat.getDrawable(this, R.drawable.roundedbutton_blue));
        } else {
            btn.setBackgroundColor(ContextCompat.getColor(this, (R.color.gray)));
            layout.setBackground(ContextCompat.getDrawable(this, R.drawable.roundedbutton_gray));
        }
    }

    private void CheckButtonStatus()
    {
        // Set is enabled only when the weight in the user's unit differs from the latest record
        // and a target date has been picked. The comparison is exact, so a picker value equal to
        // the stored weight keeps it off.
        if((user.getwUnit() == 0 && newkg != latestData.getKg()) || (user.getwUnit() == 1 && newlbs != latestData.getLbs())) {
            if(txtTargetDate.length() > 0)
                SetButtonEnable(btnSet, layoutbtnSet, true);
            else
                SetButtonEnable(btnSet, layoutbtnSet, false);
        }
        else
        {
            SetButtonEnable(btnSet, layoutbtnSet, false);
        }
    }

    private void SetGoal()
    {
        // Recomputes the summary text and the goal's weights under the same conditions as
        // CheckButtonStatus. Otherwise it only clears the text and leaves goal as it was.
        if((user.getwUnit() == 0 && newkg != latestData.getKg()) || (user.getwUnit() == 1 && newlbs != latestData.getLbs())) {
            if(txtTargetDate.length() > 0) {
                if(user.getwUnit() == 0) { // kg
                    // Going from 80.0 kg to 75.0 kg with a goal 30 days ahead puts "-5.0 kg" and
                    // 30 into the text. The target in the other unit is converted from the chosen
                    // one.
                    txtdatediff.setText(getResources().getString(R.string.dialog_target_desc, String.valueOf(OnGetRoundedFloatValue(newkg - latestData.getKg()))+" kg", OnGetDaysDiff(goal_date, today)));
                    goal.setKg(latestData.getKg());
                    goal.setTargetKg(newkg);
                    goal.setLbs(latestData.getLbs());
                    goal.setTargetLbs(onConvertKgToLbs(newkg));
                }
                else {
                    txtdatediff.setText(getResources().getString(R.string.dialog_target_desc, String.valueOf(OnGetRoundedFloatValue(newlbs - latestData.getLbs()))+" lbs", OnGetDaysDiff(goal_date, today)));
                    goal.setKg(latestData.getKg());
                    goal.setTargetKg(onConvertLbsTokg(newlbs));
                    goal.setLbs(latestData.getLbs());
                    goal.setTargetLbs(newlbs);
                }
            }
            else
                txtdatediff.setText("");
        }
        else
            txtdatediff.setText("");
    }

    private void ShowDatePickerDialog() {
        // Starts one day ahead, and the same instant becomes the minimum date, so a target date is
        // always tomorrow or later.
        final Calendar c = Calendar.getInstance();

        c.add(Calendar.DATE, 1);

        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dlgDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based. The pre-increment makes them one-based for the
                // label and goal fields, and goal_date converts back with goal_month-1.
                txtTargetDate.setText(onFormatDate(year, ++monthOfYear, dayOfMonth));
                goal_year = year;
                goal_month = monthOfYear;
                goal_day = dayOfMonth;
                goal_date = new GregorianCalendar(goal_year, goal_month-1, goal_day);

                Calendar c1 = new GregorianCalendar();
                // today is rebuilt at local midnight so OnGetDaysDiff compares whole dates; the
                // goal's start date is today with a one-based month.
                today = new GregorianCalendar(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DATE));
                goal.setYear(today.get(Calendar.YEAR));
                goal.setMonth(today.get(Calendar.MONTH)+1);
                goal.setDay(today.get(Calendar.DATE));
                goal.setTargetYear(goal_year);
                goal.setTargetMonth(goal_month);
                goal.setTargetDay(goal_day);

                txtSelectDate.setVisibility(View.GONE);
                txtTargetDate.setVisibility(View.VISIBLE);
                // Picking a date can enable Set and fill the goal's weights if the weight was
                // already changed.
                CheckButtonStatus();
                SetGoal();
            }
        }, mYear, mMonth, mDay);

        dlgDatePicker.getDatePicker().setMinDate(c.getTimeInMillis());

        dlgDatePicker.show();
    }

    private String FormatNumber(int num)
    {
        // %02d pads to two digits, and wider numbers print in full.
        return String.format("%02d", num);
    }

    // Loading interstitial ads.
    private void LoadInterstitialAd() {
        // Requests an interstitial only when the app is not purchased, AD_TIME has been set by
        // leaving the dashboard, and ADMOB_FULL is true; the listener shows the ad as soon as it
        // loads.
        if(!onGetPurchased()) {
            if (AppConfig.AD_TIME)
            {
                if (GetAdmobFullScreenADz()) {
                    adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);
                }
            }
        }

    }

    private void HandleAdMob()
    {

        // Preparing InterstitialAd
        mInterstitialAd = new InterstitialAd(this);
        // The interstitial is built whether or not the app is purchased, so LoadInterstitialAd
        // always finds an instance.
        mInterstitialAd.setAdUnitId(getString(R.string.full_screen_ad));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad at once, then increments LOADED in default preferences; the banner
                // listener below increments the same counters, so the counts combine both ad
                // types.
                showInterstitial();

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("LOADED", sharedPref.getInt("LOADED", 0) + 1);
                editor.commit();
            }

            @Override
            public void onAdClosed() {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("CLOSED", sharedPref.getInt("CLOSED", 0) + 1);
                editor.commit();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPref.edit();
                // FAIL_0 to FAIL_3 follow the four AdRequest error codes checked; any other code
                // adds nothing, though commit still runs.
                if(errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    editor.putInt("FAIL_0", sharedPref.getInt("FAIL_0", 0) + 1);
                } else if(errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    editor.putInt("FAIL_1", sharedPref.getInt("FAIL_1", 0) + 1);
                } else if(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    editor.putInt("FAIL_2", sharedPref.getInt("FAIL_2", 0) + 1);
                } else if(errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    editor.putInt("FAIL_3", sharedPref.getInt("FAIL_3", 0) + 1);
                }
                editor.commit();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("OPENED", sharedPref.getInt("OPENED", 0) + 1);
                editor.commit();
            }
        });
        
        //no ad if user is a premium user.
        if (!onGetPurchased()) {
            // When a custom bottom ad image is configured it takes the place of the AdMob banner;
            // otherwise the AdMob banner loads. A purchased app gets neither.
            if(RERAdZAvailable())
            {
                //banner ad
                if(isNetworkAvailable())
                {
                    if (AppConfig.BOTTOM_AD_IMAGE_URL == null || AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") || AppConfig.BOTTOM_AD_IMAGE_URL.length() <= 0) {

                    } else {
                        try {
                            String url = AppConfig.BOTTOM_AD_IMAGE_URL;
                            // URLs of five characters or fewer are ignored; otherwise the
                            // impression is reported with ad unit 3 before the image loads.
                            if(url.length() > 5) {
                                onAdLoading("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL);
                                // With no disk cache the image is fetched again on each load, and
                                // the bottom_bar drawable shows until it arrives.
                                Glide.with(getApplicationContext()).load(url)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .placeholder(R.drawable.bottom_bar)
                                        .into(imageView);
                            }
                        }
                        catch (Exception e) {
                            Log.e("error", e.getMessage());
                        }
                    }
                }
            } else {
                //banner ad
                mAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt("LOADED", sharedPref.getInt("LOADED", 0) + 1);
                        editor.commit();
                    }

                    @Override
                    public void onAdClosed() {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt("CLOSED", sharedPref.getInt("CLOSED", 0) + 1);
                        editor.commit();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        if(errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                            editor.putInt("FAIL_0", sharedPref.getInt("FAIL_0", 0) + 1);
                        } else if(errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                            editor.putInt("FAIL_1", sharedPref.getInt("FAIL_1", 0) + 1);
                        } else if(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                            editor.putInt("FAIL_2", sharedPref.getInt("FAIL_2", 0) + 1);
                        } else if(errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                            editor.putInt("FAIL_3", sharedPref.getInt("FAIL_3", 0) + 1);
                        }
                        editor.commit();
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt("OPENED", sharedPref.getInt("OPENED", 0) + 1);
                        editor.commit();
                    }
                });
            }
        }
    }

    private boolean RERAdZAvailable()
    {
        // A custom ad exists when the image URL is non-null, not "NA" and not empty.
        if (AppConfig.BOTTOM_AD_IMAGE_URL == null || AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") || AppConfig.BOTTOM_AD_IMAGE_URL.length() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    private void showInterstitial() {
        // The isLoaded check keeps show from running before a load has finished.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private Boolean GetAdmobFullScreenADz()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to false, so interstitials stay off until ADMOB_FULL is stored as true.
        return sharedPref.getBoolean("ADMOB_FULL", false);
    }

    /* ================================== RER AD ===============================================*/

    @Override
    public void onClick(View view) {
        // Only the bottom ad image is routed here.
        if (view == imageView) {
            Navigate();
        }
    }

    private void Navigate()
    {
        // Opens the custom ad's link after reporting a click. This needs a network, a configured
        // image and a navigation URL longer than five characters; any exception, such as no app to
        // open the link, is caught and logged.
        try {
            if(isNetworkAvailable())
            {
                if (AppConfig.BOTTOM_AD_IMAGE_URL == null || AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") || AppConfig.BOTTOM_AD_IMAGE_URL.length() <= 0 || AppConfig.BOTTOM_AD_NAV_URL.length() <= 5) {

                } else {
                    onAdLoading("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                    startActivity(browserIntent);
                }
            }
        }
        catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    /* ================================== RER AD ===============================================*/
}
