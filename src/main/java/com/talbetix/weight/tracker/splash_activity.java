/*
 * Decides where the app goes at launch. onCreate applies the saved language, then LoadData checks
 * for a network. With a network it POSTs to the service-availability endpoint and opens login or
 * maintenance from the reply; without one it shows a blocking dialog. While resumed, the activity
 * is ConnectivityReceiver's listener, so a connection change dismisses or reshows that dialog and
 * reruns LoadData. Before login, LogAppAccess counts the launch in shared preferences.
 */
package com.talbetix.weight.tracker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talbetix.weight.tracker.app.AppConfig;
import com.talbetix.weight.tracker.app.AppController;
import com.talbetix.weight.tracker.app.LocaleHelper;
import com.talbetix.weight.tracker.receivers.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class splash_activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private static final String TAG = splash_activity.class.getSimpleName();
    Thread background;
    Dialog noConnection;

    /**
     * Last values written by LogAppAccess.
     */
    private int nooflogs;
    private int ratelogins;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // attachBaseContext has already run with the earlier static value. This reads the saved
        // code and applies it to this activity, and the static field is what later activities pass
        // in their own attachBaseContext.
        AppConfig.LANGUAGE_CODE = GetDefaultLanguage();
        LocaleHelper.setLocale(this, AppConfig.LANGUAGE_CODE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        getSupportActionBar().hide();

        // The thread only posts LoadData back to the UI thread, so LoadData runs on the main
        // thread after onCreate returns. The catch covers the posting, not errors inside LoadData.
        background = new Thread() {
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadData();
                        }
                    });

                } catch (Exception e) {
                    Log.e("ERROR", e.getMessage());
                }
            }
        };

        background.start();

    }

    private void LoadData() {

        // Check Network Connection
        if (isNetworkAvailable()) {

            CheckServerAvailable();

        } else
            showNoConnectionDialog();

    }

    /**
     * True only when an active network exists and is connected; a null NetworkInfo means there is
     * no active network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNoConnectionDialog() {

        // A dialog from an earlier report goes, so that reconnecting dismisses the only one.
        if (noConnection != null)
            noConnection.dismiss();
        noConnection = new Dialog(this, R.style.FullHeightDialog);
        noConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches cannot close the dialog, so it stays until a button or a
        // reconnection closes it.
        noConnection.setCancelable(false);
        noConnection.setCanceledOnTouchOutside(false);
        noConnection.setContentView(R.layout.dialog_no_internet);

        Button btnCancel = (Button) noConnection.findViewById(R.id.btnCancel);
        Button btnOK = (Button) noConnection.findViewById(R.id.btnOK);
        RelativeLayout layoutCancel = (RelativeLayout) noConnection.findViewById(R.id.layoutbtnCancel);
        RelativeLayout layoutOK = (RelativeLayout) noConnection.findViewById(R.id.layoutbtnOK);

        // Cancel, on the button or on its surrounding layout, closes both the dialog and the
        // splash screen.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnection.dismiss();
                finish();
            }
        });

        // OK opens the wireless settings and leaves the dialog up; it stays until
        // onNetworkConnectionChanged sees a network and dismisses it.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDataIntent();
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnection.dismiss();
                finish();
            }
        });

        layoutOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDataIntent();
            }
        });

        // Skips showing when the activity is already closing, for example after Cancel, since a
        // dialog needs a live activity window.
        if (!this.isFinishing()) {
            noConnection.show();
        }

    }

    public void ShowDataIntent() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivity(intent);
    }

    /**
     * Sends tag=SERVER_UP as form parameters and expects JSON with a boolean success. True opens
     * login; false, a missing key or unparsable text opens maintenance.
     */
    private void CheckServerAvailable() {

        StringRequest request = new StringRequest(Request.Method.POST,
                AppConfig.URL_SERVICE_AVAILABLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "Response: " + response.toString());

                try {

                    JSONObject jObj = new JSONObject(response);
                    boolean isAvailable = jObj.getBoolean("success");

                    if (isAvailable) {

                        LoadLoginActivity();

                    } else {

                        LoadMaintainanceActivity();

                    }

                } catch (JSONException jsonExp) {

                    LoadMaintainanceActivity();

                } catch (Exception ex) {

                    LoadMaintainanceActivity();

                }

            }
        }, new Response.ErrorListener() {

            // A network error or timeout leads to the maintenance screen, the same as a bad reply.
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                LoadMaintainanceActivity();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "SERVER_UP");
                return params;
            }

        };

        // Each attempt waits 8000 ms. With Volley's default of one retry and a backoff multiplier
        // of 1, the retry waits 8000 + 8000 * 1 = 16000 ms before the error listener runs.
        int socketTimeout = 8000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(request, "CheckServiceAvailable");

    }

    /**
     * Both exits finish the splash screen, so back does not return to it.
     */
    public void LoadMaintainanceActivity() {
        Intent intent = new Intent(getBaseContext(), maintainance_activity.class);
        startActivity(intent);
        finish();
    }

    public void LoadLoginActivity() {

        LogAppAccess();

        Intent intent = new Intent(getBaseContext(), login_activity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Reads LANG_CODE from the default preferences, or en when nothing has been saved.
     */
    private String GetDefaultLanguage() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return defaultSharedPreferences.getString("LANG_CODE", "en");

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // The flag is ignored and the network is checked again. On success the dialog is dismissed
        // and LoadData sends a fresh server check.
        if (isNetworkAvailable()) {
            if (noConnection != null)
                noConnection.dismiss();
            LoadData();
        } else
            showNoConnectionDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static listener points here only between onResume and onPause, so this activity does
        // not handle connection changes while paused or stopped.
        ConnectivityReceiver.connectivityReceiverListener = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConnectivityReceiver.connectivityReceiverListener = null;
    }

    /**
     * Adds one to both NO_OF_LOGS and RATE_LOGINS, starting from 0 when a key is absent: stored 4
     * and 2 become 5 and 3. commit writes synchronously, before login opens.
     */
    private void LogAppAccess() {

        Context context = getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = sharedPref.edit();

        nooflogs = sharedPref.getInt("NO_OF_LOGS", 0);
        nooflogs += 1;

        ratelogins = sharedPref.getInt("RATE_LOGINS", 0);
        ratelogins += 1;

        prefsEditor.putInt("NO_OF_LOGS", nooflogs);
        prefsEditor.putInt("RATE_LOGINS", ratelogins);
        prefsEditor.commit();


    }
}
